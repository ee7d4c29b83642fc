/* Stand-in, not the real Presage SDK: only the members the Braleno SDK calls. */
package io.presage.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

import io.presage.ads.optinvideo.RewardItem;

/** An invalid ad unit id fails through onAdError(ERROR_INVALID_AD_UNIT). The video has no click event. */
public class PresageOptinVideo {
    public static final int ERROR_INVALID_AD_UNIT = 1;

    public interface PresageOptinVideoCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdRewarded(RewardItem reward);

        void onAdClosed();

        void onAdError(int code);
    }

    private final String adUnitId;
    private PresageOptinVideoCallback callback;
    private boolean loaded;

    public PresageOptinVideo(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPresageOptinVideoCallback(PresageOptinVideoCallback callback) {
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
                    if (callback != null) {
                        callback.onAdRewarded(new RewardItem());
                    }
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
