/* Stand-in, not the real Presage SDK: only the members the Braleno SDK calls. */
package io.presage.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

/** An invalid ad unit id fails through onAdError(ERROR_INVALID_AD_UNIT). The ad has no click event. */
public class PresageInterstitial {
    public static final int ERROR_INVALID_AD_UNIT = 1;

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int code);
    }

    private final String adUnitId;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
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
                }
            });
            callback.onAdDisplayed();
        });
    }

    public void destroy() {
        callback = null;
        loaded = false;
    }
}
