/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {
    /**
     * The context is ignored in this stub.
     */
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        final InterstitialAdListener l = listener;
        return show(l, new Viewer.Ad() {
            public void click() {
                l.onAdClicked(InterstitialAd.this);
            }

            public void close() {
                l.onInterstitialDismissed(InterstitialAd.this);
            }

            public void finish() {
            }
        });
    }

    void displayed(InterstitialAdListener l) {
        l.onInterstitialDisplayed(this);
    }
}
