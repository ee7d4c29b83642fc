/*
 * Wraps a Presage interstitial as an activity-based mediation adapter. prepare builds the
 * interstitial for the network's placement id, attaches the callback and starts loading. The
 * callback turns SDK events into the base class's onLoaded, onShown, onClosed and reportError
 * notifications. show and isReady depend on the interstitial that prepare created, so prepare must
 * run first; destroy releases it and clears the field, after which isReady returns false.
 */
package com.braleno.sdk.presage;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;

import io.presage.ads.PresageInterstitial;

public class PresageInterstitialAdapter extends ActivityAdapter {

    public PresageInterstitialAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * onAdAvailable does nothing, so readiness is reported only through onAdLoaded; unavailability
     * and numbered SDK errors both become SdkException reports.
     */
    private PresageInterstitial.PresageInterstitialCallback callback = new PresageInterstitial.PresageInterstitialCallback() {
        @Override
        public void onAdAvailable() {

        }

        @Override
        public void onAdNotAvailable() {
            reportError(new SdkException("AdNotAvailable"));
        }

        @Override
        public void onAdLoaded() {
            PresageInterstitialAdapter.this.onLoaded();
        }

        @Override
        public void onAdDisplayed() {
            PresageInterstitialAdapter.this.onShown();

        }

        @Override
        public void onAdClosed() {
            PresageInterstitialAdapter.this.onClosed();
        }

        @Override
        public void onAdError(int codeError) {
            reportError(new SdkException("Error code " + codeError));
        }
    };

    private PresageInterstitial interstitial;

    @Override
    public void prepare(Activity activity) {
        // Each call builds a new interstitial and overwrites the field, so a repeated prepare
        // starts a fresh load.
        interstitial = new PresageInterstitial(activity, getNetwork().placementId);
        interstitial.setPresageInterstitialCallback(callback);
        interstitial.load();
    }

    @Override
    public void show(Activity activity) {
        // Calling show before prepare, or before the SDK can show, reports an error instead of
        // dereferencing a null field.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else
            interstitial.show();
    }

    @Override
    public boolean isReady() {
        // The null check makes this false both before prepare and after destroy.
        return interstitial != null && interstitial.canShow();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
}
