/*
 * Wraps a myTarget SDK interstitial for one mediation network entry. prepare creates the ad once,
 * reuses it and starts a load. The listener marks the ad loaded and forwards events through the
 * base class callbacks. show only works between a successful load and the next display. Otherwise
 * it reports an error instead of calling the SDK. Each listener callback checks that it concerns
 * the current ad, so events from an ad that has since been destroyed and cleared are ignored.
 */
package com.braleno.sdk.mytarget;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.CustomParams;

public class MyTargetFullscreenAdapter extends ActivityAdapter {

    private InterstitialAd ad;
    /**
     * True only between onLoad and onDisplay for the current ad. isReady combines it with a
     * non-null ad.
     */
    private boolean loaded = false;

    public MyTargetFullscreenAdapter(AdapterListener adListener, AdResponse.MediationNetwork network) {super(adListener, network);}

    @Override
    public boolean isReady() {
        return ad != null && loaded;
    }

    @Override
    public void prepare(Activity activity) {
        // Cleared before every load, so a stale result cannot make isReady true while a new load
        // is still pending.
        loaded = false;
        if (ad == null){
            // The placement ID must parse as an integer, or creation throws NumberFormatException.
            ad = new InterstitialAd(Integer.valueOf(getNetwork().placementId), activity);
            CustomParams customParams = ad.getCustomParams();
            if (customParams != null) {
                customParams.setCustomParam("mediation", "4");
            }
            ad.setListener(listener);
        }
        // Runs on every prepare, including reuse. For example, prepare after a display reloads the
        // same InterstitialAd.
        ad.load();
    }

    @Override
    public void show(Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else  {
            ad.show();
        }
    }

    @Override
    public void pause() {
        return;
    }

    @Override
    public void resume() {
        return;
    }

    @Override
    public synchronized void destroy() {
        // Clearing ad makes later SDK callbacks fail the identity checks, so no events are
        // forwarded after destroy.
        super.destroy();
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        listener = null;
    }

    private InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(@NonNull InterstitialAd interstitialAd) {
            // An identity check, so that only callbacks for the current ad instance count.
            if (interstitialAd == ad) {
                loaded = true;
                onLoaded();
            }
        }

        @Override
        public void onNoAd(@NonNull String reason, @NonNull InterstitialAd interstitialAd) {
            if (interstitialAd == ad) {
                reportError(new NoAdsException());
            }
        }

        @Override
        public void onClick(@NonNull InterstitialAd interstitialAd) {
            if (interstitialAd == ad) {
                onClicked();
            }
        }

        @Override
        public void onDismiss(@NonNull InterstitialAd interstitialAd) {
            if (interstitialAd == ad) {
                onClosed();
            }
        }

        @Override
        public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
            if (interstitialAd == ad) {
                // Video completion is reported as a reward.
                onRewarded();
            }
        }

        @Override
        public void onDisplay(@NonNull InterstitialAd interstitialAd) {
            if (interstitialAd == ad) {
                // A shown ad stops counting as ready, so a second show without another prepare
                // reports "Ad not available".
                loaded = false;
                onShown();
            }
        }
    };
}
