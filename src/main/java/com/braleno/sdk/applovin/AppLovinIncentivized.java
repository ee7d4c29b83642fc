/*
 * Wraps an AppLovin incentivized interstitial as an activity adapter: prepare preloads one unless
 * an ad is already ready, show plays it with playback, display and click listeners, and a reward
 * is reported only when the video is watched to the end. Load results go through adLoadListener,
 * while display-time listeners are passed on each show call rather than at creation.
 */
package com.braleno.sdk.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;

public class AppLovinIncentivized extends ActivityAdapter {

    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    public AppLovinIncentivized(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {/* ignore */}

    @Override
    public void resume() {/* ignore */}

    @Override
    public void prepare(final Activity activity) {
        // A still-ready ad from an earlier prepare is reused, and onLoaded is reported at once
        // without a new request.
        if (isReady()) {
            onLoaded();
        } else {
            // Otherwise a new interstitial replaces the old one, so isReady stays false until this
            // preload finishes.
            incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
            incentivizedInterstitial.preload(adLoadListener);
        }
    }

    @Override
    public void show(final Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Not ready to display"));
        } else {
            // The second argument, a reward listener, is passed as null; rewards come from
            // videoPlaybackListener instead.
            incentivizedInterstitial.show(activity, null, videoPlaybackListener, adDisplayListener, adClickListener);
        }
    }

    @Override
    public boolean isReady() {
        // False before the first prepare and until the preload succeeds.
        return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            // The AppLovin code is reported as is, inside an "Error code: " message.
            reportError(new SdkException("Error code: " + errorCode));
        }
    };

    /**
     * Display maps to onShown and hiding to onClosed, as in the interstitial.
     */
    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd appLovinAd) {
            onShown();
        }

        @Override
        public void adHidden(final AppLovinAd appLovinAd) {
            // Hiding the ad is the closed event, whether or not the video was completed.
            onClosed();
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(final AppLovinAd appLovinAd) {
            onClicked();
        }
    };

    private AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(final AppLovinAd appLovinAd) {/* ignore */}

        @Override
        public void videoPlaybackEnded(final AppLovinAd appLovinAd, final double percentViewed, final boolean fullyWatched) {
            // Partial views never reach onRewarded; percentViewed is not used.
            if (fullyWatched) {
                onRewarded();
            }
        }
    };
}
