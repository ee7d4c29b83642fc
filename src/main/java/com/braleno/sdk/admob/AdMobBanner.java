/*
 * Adapts an AdMob smart-size banner to the SDK's view adapter contract: createView builds the
 * AdView for the network's placement and keeps it only through a weak reference, show then loads
 * it with the shared request from AdMobHelper, and the listener turns AdMob callbacks into the
 * base class's loaded, shown, clicked, closed and error events. createView has to run before show,
 * pause, resume or destroy can reach the view.
 */
package com.braleno.sdk.admob;

import android.app.Activity;
import android.view.View;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class AdMobBanner extends ViewAdapter {

    /**
     * Weak so the adapter does not keep the view alive; once the caller drops the view and it is
     * collected, every method below sees null.
     */
    private WeakReference<AdView> adViewRef;

    public AdMobBanner(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {
        final AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void resume() {
        final AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null)
            adView.resume();
    }

    @Override
    public View createView(final Activity activity) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getNetwork().placementId);
        adView.setAdListener(adListener);
        adViewRef = new WeakReference<>(adView);
        return adView;
    }

    @Override
    public void show(final Activity activity) {
        // Without a prior createView, or after the view has been collected, there is nothing to
        // load, so the failure goes through reportError instead of an exception.
        final AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView == null) {
            reportError(new SdkException("Ad not available"));
        } else {
            // The request carries the consent-dependent extras last built by AdMobHelper.
            adView.loadAd(AdMobHelper.getAdRequest());
        }
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        final AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null)
            adView.destroy();
    }

    /**
     * The AdMob callbacks map onto the base events in this order: closed to onClosed,
     * left-application to onClicked, loaded to onLoaded then onShown.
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
        public void onAdOpened() {}

        @Override
        public void onAdLoaded() {
            // onLoaded is reported before onShown, which fires on every successful load.
            onLoaded();
            onShown();
        }
    };
}
