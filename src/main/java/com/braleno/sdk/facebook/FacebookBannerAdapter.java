/*
 * Wraps a Facebook Audience Network AdView as a banner for the ViewAdapter contract. createView
 * builds the view, sized for phone or tablet, and show attaches the listener and starts the load.
 * Load, click and impression events then come back as onLoaded, onClicked and onShown, and errors
 * become an SdkException carrying the SDK's message.
 */
package com.braleno.sdk.facebook;

import android.app.Activity;
import android.view.View;

import com.braleno.sdk.R;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.braleno.sdk.models.AdResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

public class FacebookBannerAdapter extends ViewAdapter {

    /**
     * Weak so the adapter does not keep the view alive. If the view is collected before show, show
     * reports "AdView not found".
     */
    private WeakReference<AdView> adViewRef;

    private AdListener adListener = new AdListener() {
        @Override public void onError(Ad ad, AdError adError) {
            reportError(new SdkException(adError.getErrorMessage()));
        }

        @Override public void onAdLoaded(Ad ad) {
            onLoaded();
        }

        @Override public void onAdClicked(Ad ad) {
            onClicked();
        }

        // The logged impression, not the load, is what counts as shown.
        @Override public void onLoggingImpression(Ad ad) {
            onShown();
        }
    };

    public FacebookBannerAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override public View createView(Activity activity) {
        AdSize adSize;
        // The isTablet resource picks the 90-high banner on tablets and the 50-high banner
        // otherwise.
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }
        AdView adView = new AdView(activity, getNetwork().placementId, adSize);
        adViewRef = new WeakReference<>(adView);
        return adView;
    }

    @Override public void show(Activity activity) {
        AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView == null) {
            reportError(new SdkException("Error loading ad: AdView not found"));
        } else {
            // The listener is attached just before loadAd, so a view that is never shown sends no
            // events to this adapter.
            adView.setAdListener(this.adListener);
            adView.loadAd();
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
        AdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null) {
            adView.destroy();
            this.adListener = null;
        }
        adListener = null;
    }
}
