/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        // Loads through the shared stub ad service, so a preload fails only while
        // AppLovinSdk.noFill is set; the real SDK's preload can also fail on the network.
        AppLovinSdk.getInstance(null).getAdService().loadNextAd(null, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) listener.adReceived(received);
            }

            public void failedToReceiveAd(int errorCode) {
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** rewardListener: the adapter passes null; the stand-in reports no reward through it. */
    public void show(Context context, Object rewardListener, AppLovinAdVideoPlaybackListener playback,
            AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        if (ad == null) return;
        AppLovinInterstitialAd.show(ad, display, click, playback);
        ad = null;
    }
}
