/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.stubs.Viewer;

/** A banner: displayed (and registered with Viewer) once loaded and attached. */
public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAd ad;
    private boolean destroyed;

    private final Viewer.Ad onScreen = new Viewer.Ad() {
        public void click() {
            if (clickListener != null) clickListener.adClicked(ad);
            if (eventListener != null) eventListener.adOpenedFullscreen(ad, AppLovinAdView.this);
        }

        public void close() {
            if (eventListener != null) eventListener.adClosedFullscreen(ad, AppLovinAdView.this);
        }

        public void finish() {
        }
    };

    /**
     * The size argument is ignored here, so every view behaves the same; in the real SDK the size
     * sets the banner's dimensions.
     */
    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void loadNextAd() {
        Viewer.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                if (AppLovinSdk.noFill) {
                    if (loadListener != null) loadListener.failedToReceiveAd(AppLovinSdk.NO_FILL);
                    return;
                }
                ad = new AppLovinAd() {
                };
                if (loadListener != null) loadListener.adReceived(ad);
                if (isAttachedToWindow()) display();
            }
        });
    }

    private void display() {
        Viewer.showBanner("applovin", onScreen);
        if (displayListener != null) displayListener.adDisplayed(ad);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && !destroyed) display();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Viewer.gone(onScreen);
    }

    /**
     * pause and resume do nothing in this stub, and it never refreshes a banner by itself, while
     * the real view refreshes its ad and pauses or resumes that.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        Viewer.gone(onScreen);
    }
}
