/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.braleno.stubs.Viewer;

/** A banner: logs its impression (and registers with Viewer) once loaded and attached. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded, destroyed;

    private final Viewer.Ad onScreen = new Viewer.Ad() {
        public void click() {
            if (listener != null) listener.onAdClicked(AdView.this);
        }

        public void close() {
        }

        public void finish() {
        }
    };

    /**
     * The ad size is ignored in this stub; the real view uses it for the banner height.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Viewer.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                // Any valid placement fills here; the real SDK may also answer no fill.
                AdError error = AdError.check(placementId);
                loaded = error == null;
                if (listener != null) {
                    if (loaded) listener.onAdLoaded(AdView.this);
                    else listener.onError(AdView.this, error);
                }
                if (loaded && isAttachedToWindow()) impression();
            }
        });
    }

    private void impression() {
        Viewer.showBanner("facebook", onScreen);
        if (listener != null) listener.onLoggingImpression(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed) impression();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Viewer.gone(onScreen);
    }

    public void destroy() {
        destroyed = true;
        Viewer.gone(onScreen);
    }
}
