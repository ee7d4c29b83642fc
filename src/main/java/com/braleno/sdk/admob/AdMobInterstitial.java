/*
 * Wraps an AdMob full-screen interstitial: prepare creates a fresh InterstitialAd for the
 * placement and starts loading it with AdMobHelper's shared request, show displays it only once
 * AdMob reports it loaded, and the listener forwards AdMob callbacks as base adapter events. Pause
 * and resume do nothing.
 */
package com.braleno.sdk.admob;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends ActivityAdapter {

    private InterstitialAd interstitialAd;

    public AdMobInterstitial(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {/* ignore */}

    @Override
    public void resume() {/* ignore */}

    @Override
    public void prepare(final Activity activity) {
        // Each prepare discards any earlier ad object, so readiness always refers to the latest
        // load.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(getNetwork().placementId);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(AdMobHelper.getAdRequest());
    }

    @Override
    public void show(final Activity activity) {
        // isReady is false before prepare, after destroy, and while loading is in progress or has
        // failed; all of these report an error instead of showing.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            interstitialAd.show();
        }
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Clearing the ad makes isReady false, so a later show reports an error until prepare runs
        // again.
        interstitialAd = null;
        adListener = null;
    }

    /**
     * Callbacks map closed to onClosed, left-application to onClicked and opened to onShown.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            onClosed();
        }

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            reportError(new SdkException(AdMobHelper.describeError(errorCode)));
        }

        @Override
        public void onAdLeftApplication() {
            onClicked();
        }

        @Override
        public void onAdOpened() {
            onShown();
        }

        @Override
        public void onAdLoaded() {
            onLoaded();
        }
    };
}
