/*
 * Adapts a Facebook Audience Network rewarded video to the ActivityAdapter contract. prepare
 * creates the ad once and loads it, isReady checks that it is loaded, and show plays it. The
 * listener maps the close, error, load, click, completion and impression events to onClosed,
 * reportError, onLoaded, onClicked, onRewarded and onShown.
 */
package com.braleno.sdk.facebook;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardedVideoAdapter extends ActivityAdapter {
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override public void onRewardedVideoClosed() {
            onClosed();
        }

        @Override public void onError(Ad ad, AdError adError) {
            reportError(new SdkException(adError.getErrorMessage()));
        }

        @Override public void onAdLoaded(Ad ad) {
            onLoaded();
        }

        @Override public void onAdClicked(Ad ad) {
            onClicked();
        }

        // Finishing the video is reported through onRewarded.
        @Override
        public void onRewardedVideoCompleted() {
            onRewarded();
        }

        // Shown is reported when the SDK logs the impression.
        @Override public void onLoggingImpression(Ad ad) {
            onShown();
        }
    };

    public FacebookRewardedVideoAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override public void prepare(Activity activity) {
        // Built once with the placement ID and the listener. Repeated prepare calls just call
        // loadAd again.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(activity, getNetwork().placementId);
            rewardedVideoAd.setAdListener(rewardedVideoListener);
        }
        rewardedVideoAd.loadAd();
    }

    @Override public void show(Activity activity) {
        // An ad that is unloaded or destroyed reports "Ad not available" instead of being shown.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            rewardedVideoAd.show();
        }
    }

    @Override public void pause() {
        //no implementation
    }

    @Override public void resume() {
        //no implementation
    }

    @Override public synchronized void destroy() {
        super.destroy();
        if (rewardedVideoAd != null) {
            // Clearing the field makes isReady return false from here on.
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        rewardedVideoListener = null;
    }
}
