/*
 * Adapts an AppLovin standard banner view to the view adapter contract: createView builds the view
 * and attaches four listeners, show asks it for the next ad, and the listeners translate load,
 * display, click and fullscreen events into the base adapter's callbacks. The view is held only
 * weakly, so once the caller releases it and it is collected, pause, resume, show and destroy do
 * nothing.
 */
package com.braleno.sdk.applovin;

import android.app.Activity;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;

import java.lang.ref.WeakReference;

public class AppLovinBanner extends ViewAdapter {

    /**
     * Held weakly so the adapter never keeps a detached view alive; a collected view reads as
     * null.
     */
    private WeakReference<AppLovinAdView> adViewRef;

    public AppLovinBanner(final AdapterListener listener, final AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {
        final AppLovinAdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void resume() {
        final AppLovinAdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null)
            adView.resume();
    }

    @Override
    public View createView(final Activity activity) {
        // Listeners are attached here, before show can call loadNextAd, so the first ad's load and
        // display events reach the adapter.
        final AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
        adView.setAdLoadListener(adLoadListener);
        adView.setAdDisplayListener(adDisplayListener);
        adView.setAdClickListener(adClickListener);
        adView.setAdViewEventListener(adViewEventListener);
        adViewRef = new WeakReference<>(adView);
        return adView;
    }

    @Override
    public void show(final Activity activity) {
        final AppLovinAdView adView = adViewRef == null ? null : adViewRef.get();
        if (adView != null) {
            // Every call requests a fresh ad; its result arrives through adLoadListener as
            // onLoaded or an error, and its display through adDisplayListener as onShown.
            adView.loadNextAd();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroys the view only if it is still reachable; super.destroy runs first either way.
        final AppLovinAdView view = adViewRef == null ? null : adViewRef.get();
        if (view != null)
            view.destroy();
    }

    private AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            // Only the numeric AppLovin code is passed on, so a code of 204 becomes the message
            // "Error code: 204".
            reportError(new SdkException("Error code: " + errorCode));
        }
    };

    /**
     * Showing the ad calls onShown; hiding it is ignored.
     */
    private AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd appLovinAd) {
            onShown();
        }

        @Override
        public void adHidden(final AppLovinAd appLovinAd) {/* ignore */}
    };

    /**
     * A click is reported as onClicked.
     */
    private AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(final AppLovinAd appLovinAd) {
            onClicked();
        }
    };

    /**
     * Closing the fullscreen view is reported as onClosed and a display failure as an error.
     */
    private AppLovinAdViewEventListener adViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {/* ignore */}

        @Override
        public void adClosedFullscreen(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {
            onClosed();
        }

        // Leaving the application is not reported as a click here; clicks come only from
        // adClickListener.
        @Override
        public void adLeftApplication(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView) {/* ignore */}

        @Override
        public void adFailedToDisplay(final AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView, final AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
            // The display error code is joined into the message by string concatenation, so the
            // message carries the code's string form.
            reportError(new SdkException("Failed to display: " + appLovinAdViewDisplayErrorCode));
        }
    };
}
