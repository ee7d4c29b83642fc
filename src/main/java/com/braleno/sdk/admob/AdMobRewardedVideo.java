/*
 * Wraps AdMob's rewarded video: prepare obtains the rewarded video instance from MobileAds,
 * attaches the listener and loads the placement with the shared consent request, show plays it
 * only when loaded, and the listener turns playback callbacks into the base adapter's loaded,
 * shown, closed, clicked, rewarded and error events. Shown is tied to the video starting, not to
 * the ad opening.
 */
package com.braleno.sdk.admob;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideo extends ActivityAdapter {

    private RewardedVideoAd rewardedVideoAd;

    public AdMobRewardedVideo(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {/* ignore */}

    @Override
    public void resume() {/* ignore */}

    @Override
    public void prepare(final Activity activity) {
        // The listener is set on every prepare so callbacks from this load reach this adapter.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
        rewardedVideoAd.loadAd(getNetwork().placementId, AdMobHelper.getAdRequest());
    }

    @Override
    public void show(final Activity activity) {
        // Reports an error instead of showing before prepare, after destroy, or while the video
        // has not finished loading.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            rewardedVideoAd.show();
        }
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // After this isReady is false, so show reports an error until prepare runs again.
        rewardedVideoAd = null;
        rewardedVideoListener = null;
    }

    /**
     * Callbacks map started to onShown, closed to onClosed and left-application to onClicked.
     */
    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            onLoaded();
        }

        @Override
        public void onRewardedVideoAdOpened() {/* ignore */}

        @Override
        public void onRewardedVideoStarted() {
            onShown();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onClosed();
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            // Qualified with the outer class because the inner onRewarded(RewardItem) would
            // otherwise be found first by name; the reward item's type and amount are not passed
            // on.
            AdMobRewardedVideo.this.onRewarded();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            onClicked();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // The reward is reported once, from onRewarded.
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(final int errorCode) {
            reportError(new SdkException(AdMobHelper.describeError(errorCode)));
        }
    };
}
