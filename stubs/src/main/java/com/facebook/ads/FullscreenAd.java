/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

import com.braleno.stubs.Viewer;

/** What InterstitialAd and RewardedVideoAd share: load by placement id, readiness, show through Viewer. */
abstract class FullscreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded, destroyed;

    FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Viewer.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                AdError error = AdError.check(placementId);
                loaded = error == null;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(FullscreenAd.this);
                else listener.onError(FullscreenAd.this, error);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** Puts the ad on screen; displayed() runs on the main looper. */
    boolean show(final L l, Viewer.Ad onScreen) {
        if (!isAdLoaded()) return false;
        loaded = false;
        // With no listener this uses up the ad without showing it, unlike the real SDK, which
        // shows it anyway.
        if (l == null) return true;
        Viewer.show("facebook", onScreen);
        Viewer.post(new Runnable() {
            public void run() {
                displayed(l);
                l.onLoggingImpression(FullscreenAd.this);
            }
        });
        return true;
    }

    abstract void displayed(L l);

    public void destroy() {
        destroyed = true;
    }
}
