/*
 * Adapts a Facebook Audience Network interstitial to the ActivityAdapter contract. prepare creates
 * the ad once and loads it, isReady checks that it is loaded, and show displays it. The listener
 * turns the SDK's load, error, click, impression and dismiss events into the adapter callbacks.
 */
package com.braleno.sdk.facebook;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAdapter extends ActivityAdapter {
    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        // Display itself reports nothing, because onShown comes from onLoggingImpression.
        @Override public void onInterstitialDisplayed(Ad ad) {
        }

        @Override public void onInterstitialDismissed(Ad ad) {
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

        @Override public void onLoggingImpression(Ad ad) {
            onShown();
        }
    };

    public FacebookInterstitialAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override public boolean isReady() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override public void prepare(Activity activity) {
        // The ad object and its listener are created on the first prepare and reused after that.
        // Later calls only reload the ad.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, getNetwork().placementId);
            interstitialAd.setAdListener(interstitialListener);
        }
        interstitialAd.loadAd();
    }

    @Override public void show(Activity activity) {
        // Showing an ad that is not loaded reports "Ad not available" instead of calling the SDK.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            interstitialAd.show();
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
        // After destroy the ad is null, so isReady returns false and show reports an error.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialListener = null;
    }
}
