/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.interstitialvideo.out;

import android.app.Activity;

import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;

/** Plays as the reward video stand-in does, without the reward: a close says only whether the view was complete. */
public class MVInterstitialVideoHandler {
    private final MVRewardVideoHandler video;

    public MVInterstitialVideoHandler(Activity activity, String unitId) {
        video = new MVRewardVideoHandler(activity, unitId);
    }

    public void setRewardVideoListener(final InterstitialVideoListenr listener) {
        video.setRewardVideoListener(new RewardVideoListener() {
            public void onVideoLoadSuccess(String unitId) {
                listener.onVideoLoadSuccess(unitId);
            }

            public void onVideoLoadFail(String errorMsg) {
                listener.onVideoLoadFail(errorMsg);
            }

            public void onAdShow() {
                listener.onAdShow();
            }

            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                listener.onAdClose(isCompleteView);
            }

            public void onShowFail(String errorMsg) {
                listener.onShowFail(errorMsg);
            }

            public void onVideoAdClicked(String unitId) {
                listener.onVideoAdClicked(unitId);
            }
        });
    }

    public void load() {
        video.load();
    }

    public void show() {
        video.show(null);
    }
}
