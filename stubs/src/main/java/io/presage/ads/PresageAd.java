/* Stand-in, not the real Presage SDK: what its interstitial and opt-in video stand-ins share. */
package io.presage.ads;

import com.braleno.stubs.Viewer;

/** An invalid ad unit id fails through onAdError(ERROR_INVALID_AD_UNIT). The ad has no click event. */
abstract class PresageAd<C extends PresageInterstitial.PresageInterstitialCallback> {
    static final int ERROR_INVALID_AD_UNIT = 1;

    private final String adUnitId;
    C callback;
    private boolean loaded;

    PresageAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        Viewer.post(() -> {
            if (callback == null) {
                return;
            }
            if (!Viewer.isValidPlacement(adUnitId)) {
                callback.onAdError(ERROR_INVALID_AD_UNIT);
                return;
            }
            callback.onAdAvailable();
            loaded = true;
            callback.onAdLoaded();
        });
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Viewer.post(() -> {
            if (callback == null) {
                return;
            }
            Viewer.show("ogury", new Viewer.Ad() {
                public void click() {
                }

                public void close() {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }

                public void finish() {
                    if (callback != null) {
                        watched(callback);
                    }
                }
            });
            callback.onAdDisplayed();
        });
    }

    /** The ad was watched to its end. */
    void watched(C callback) {
    }

    public void destroy() {
        callback = null;
        loaded = false;
    }
}
