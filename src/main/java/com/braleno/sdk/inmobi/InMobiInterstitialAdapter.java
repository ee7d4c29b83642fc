/*
 * Adapts an InMobi interstitial to the activity-based prepare, isReady and show flow. prepare
 * creates the interstitial once with the adapter's listener, then either reports loaded at once if
 * an ad is already ready or starts a load. show plays the ad only when it is ready and otherwise
 * reports an error. SDK callbacks map to base class events: load success to loaded, display to
 * shown, dismissal to closed, leaving the app to a click and a completed reward action to
 * rewarded; pause and resume do nothing.
 */
package com.braleno.sdk.inmobi;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.exceptions.UnknownCauseException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiInterstitialAdapter extends ActivityAdapter {
    private static final String LOG_TAG = InMobiInterstitialAdapter.class.getSimpleName();
    private InMobiInterstitial interstitial;
    private InMobiInterstitial.InterstitialAdListener2 interstitialListener = new InMobiInterstitial.InterstitialAdListener2() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
            // Only the SDK status message is carried into the error.
            reportError(new UnknownCauseException(status.getMessage()));
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial interstitialAd) {
            onLoaded();
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            onRewarded();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial interstitialAd) {
            // A display failure is reported through the same error path as a load failure.
            reportError(new UnknownCauseException("onAdDisplayFailed"));
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdDisplayed(InMobiInterstitial interstitialAd) {
            onShown();
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdDismissed(InMobiInterstitial interstitialAd) {
            onClosed();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            onClicked();
        }

    };

    public InMobiInterstitialAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * After this, a later prepare would build a new interstitial with a null listener, because
     * interstitialListener is no longer set.
     */
    @Override
    public void destroy() {
        super.destroy();
        // With the interstitial cleared, isReady returns false from here on.
        interstitial = null;
        interstitialListener = null;
    }

    @Override
    public boolean isReady() {
        // Ready only when an interstitial exists and the SDK says it holds an ad; before the first
        // prepare this is false.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void prepare(Activity activity) {
        // The listener is bound only at construction, so reusing the object keeps the original
        // interstitialListener.
        if (interstitial == null) {
            interstitial = new InMobiInterstitial(activity, Long.parseLong(getNetwork().placementId), interstitialListener);
        }
        if (isReady()) {
            // An ad that is already loaded is reported again without a new network load.
            onLoaded();
        } else {
            interstitial.load();
        }
    }

    @Override
    public void show(Activity activity) {
        if (!isReady()) {
            // Calling show before a load has finished reports an error instead of throwing.
            reportError(new SdkException("Not ready yet"));
        } else {
            interstitial.show();
        }
    }
}
