package com.braleno.sdk.admob;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdEventListener2;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideo extends ActivityAdapter {

    private RewardedVideoAd rewardedVideoAd;

    public AdMobRewardedVideo(final AdEventListener2 listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {/* ignore */}

    @Override
    public void resume() {/* ignore */}

    @Override
    public void prepare(final Activity activity) {
        // The rewarded instance comes from MobileAds for this activity, and prepare replaces
        // whatever the field held before.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
        // The ad unit id goes in with the load call itself, not onto the ad object.
        rewardedVideoAd.loadAd(getNetwork().adUnitId, AdMobHelper.getAdRequest());
    }

    @Override
    public void show(final Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            rewardedVideoAd.show();
        }
    }

    @Override
    public boolean isReady() {
        // Null after destroy or before prepare, so both cases count as not ready.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        rewardedVideoAd = null;
        rewardedVideoListener = null;
    }

    /**
     * Callbacks map started to onClicked2, closed to onShown and left-application to onClosed2.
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
            onClicked2();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onShown();
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            // onExpired can fire twice in one viewing, once on reward and once on completion.
            onExpired();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            onClosed2();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Also reached through onRewarded, so whatever handles onExpired has to accept a
            // second call.
            onExpired();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(final int errorCode) {
            reportError(new SdkException(AdMobHelper.describeError(errorCode)));
        }
    };
}
