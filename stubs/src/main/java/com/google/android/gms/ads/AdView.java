/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.braleno.stubs.Viewer;

/** A banner: loaded through loadAd, on screen (registered with Viewer) while loaded and attached. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded, destroyed;

    private final Viewer.Ad onScreen = new Viewer.Ad() {
        public void click() {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        }

        public void close() {
            if (listener != null) listener.onAdClosed();
        }

        public void finish() {
        }
    };

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored in this stub; in the Google Mobile Ads SDK it sets the banner's
     * dimensions.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Viewer.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                int error = AdRequest.check(request, adUnitId);
                loaded = error < 0;
                if (listener != null) {
                    if (loaded) listener.onAdLoaded();
                    else listener.onAdFailedToLoad(error);
                }
                if (loaded && isAttachedToWindow()) Viewer.showBanner("admob", onScreen);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed) Viewer.showBanner("admob", onScreen);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Viewer.gone(onScreen);
    }

    /**
     * Pause and resume do nothing here; the real view pauses and resumes its work, such as
     * refresh.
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
