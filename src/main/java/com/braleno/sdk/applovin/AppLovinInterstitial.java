/*
 * Drives an AppLovin interstitial by loading the ad through the SDK's ad service and showing it in
 * a separately created dialog. prepare builds the dialog with display and click listeners and
 * requests an interstitial-size ad; adLoadListener stores the received ad in loadedAd, and show
 * renders that ad once and clears it. Readiness needs both a stored ad and a dialog, so each shown
 * ad needs another prepare.
 */
package com.braleno.sdk.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;

public class AppLovinInterstitial extends ActivityAdapter {

    /**
     * Set only by a successful load and cleared on failure, display, show and destroy; its being
     * non-null is what makes the adapter ready.
     */
    private AppLovinAd loadedAd;

    private AppLovinInterstitialAdDialog interstitialDialog;

    public AppLovinInterstitial(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {/* ignore */}

    @Override
    public void resume() {/* ignore */}

    @Override
    public void prepare(final Activity activity) {
        // An unshown loaded ad is kept, and onLoaded fires again instead of a second request.
        if (isReady()) {
            onLoaded();
        } else {
            // Cleared first so isReady stays false while the new request is pending.
            loadedAd = null;
            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
            interstitialDialog.setAdDisplayListener(adDisplayListener);
            interstitialDialog.setAdClickListener(adClickListener);
            AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
        }
    }

    @Override
    public void show(final Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Not ready to display"));
        } else {
            interstitialDialog.showAndRender(loadedAd);
            // Cleared right away, so a second show before the next prepare and load reports an
            // error.
            loadedAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // The dialog alone is not enough: after a failed load the dialog exists but loadedAd is
        // null, so this returns false.
        return loadedAd != null && interstitialDialog != null;
    }

    @Override
    public void destroy() {
        super.destroy();
        loadedAd = null;
        interstitialDialog = null;
        adLoadListener = null;
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            loadedAd = appLovinAd;
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            loadedAd = null;
            reportError(new SdkException("Error code: " + errorCode));
        }
    };

    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd appLovinAd) {
            loadedAd = null;
            onShown();
        }

        @Override
        public void adHidden(final AppLovinAd appLovinAd) {
            onClosed();
        }
    };

    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(final AppLovinAd appLovinAd) {
            onClicked();
        }
    };
}
