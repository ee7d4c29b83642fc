/* Stand-in, not the real Presage SDK: only the members the Braleno SDK calls. */
package io.presage.ads;

import android.content.Context;

import io.presage.ads.optinvideo.RewardItem;

/** Watching the video to its end rewards. */
public class PresageOptinVideo extends PresageAd<PresageOptinVideo.PresageOptinVideoCallback> {

    /** The interstitial's events and the reward. */
    public interface PresageOptinVideoCallback extends PresageInterstitial.PresageInterstitialCallback {
        void onAdRewarded(RewardItem reward);
    }

    public PresageOptinVideo(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setPresageOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    void watched(PresageOptinVideoCallback callback) {
        callback.onAdRewarded(new RewardItem());
    }
}
