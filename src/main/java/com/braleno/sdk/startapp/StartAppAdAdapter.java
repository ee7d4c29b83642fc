/*
 * Adapts StartApp full-screen ads, picking rewarded-video or automatic mode from the network's ad
 * type at construction. prepare lazily creates one StartAppAd and loads it in that mode, with
 * results arriving through adListener. showAd receives displayListener for shown, hidden, clicked
 * and not-displayed events, while videoListener reports completed rewarded videos. pause and
 * resume are forwarded to the ad once it exists.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.exceptions.UnknownCauseException;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAdAdapter extends ActivityAdapter {
    /**
     * Fixed for the adapter's lifetime: an adType of REWARDED_VIDEO selects REWARDED_VIDEO mode,
     * and any other value selects AUTOMATIC.
     */
    protected final StartAppAd.AdMode adMode;

    public StartAppAdAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
        if (network.adType == AdFormat.REWARDED_VIDEO)
            adMode = StartAppAd.AdMode.REWARDED_VIDEO;
        else
            adMode = StartAppAd.AdMode.AUTOMATIC;
    }

    protected StartAppAd ad;

    protected VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoCompleted() {
            StartAppAdAdapter.this.onRewarded();
        }
    };

    protected AdEventListener adListener = new AdEventListener() {
        @Override
        public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            StartAppAdAdapter.this.onLoaded();
        }

        @Override
        public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            // The ad passed back may be null, in which case an empty message is reported.
            reportError(new UnknownCauseException(ad == null ? "" : ad.getErrorMessage()));
        }
    };

    protected AdDisplayListener displayListener = new AdDisplayListener() {
        @Override
        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
            StartAppAdAdapter.this.onClosed();
        }

        @Override
        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
            StartAppAdAdapter.this.onShown();
        }

        @Override
        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
            StartAppAdAdapter.this.onClicked();
        }

        @Override
        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
            reportError(new UnknownCauseException(ad == null ? "" : ad.getErrorMessage()));
        }
    };

    @Override
    public void prepare(Activity activity) {
        if (ad == null) {
            // Created only on the first call, so later prepare calls reload the same StartAppAd
            // instance.
            ad = new com.startapp.android.publish.adsCommon.StartAppAd(activity);
        }
        // The completion listener is set only for rewarded video, since only that mode reports
        // onRewarded.
        if (adMode == StartAppAd.AdMode.REWARDED_VIDEO) {
            ad.setVideoListener(videoListener);
        }
        ad.loadAd(adMode, adListener);
    }

    @Override
    public void show(Activity activity) {
        // Requires both a created ad and the SDK reporting it ready; otherwise an error is
        // reported instead of showing.
        if (!isReady())
            reportError(new SdkException("Not ready yet"));
        else {
            ad.showAd(displayListener);
        }
    }

    @Override
    public void pause() {
        if (ad != null)
            ad.onPause();
    }

    @Override
    public void resume() {
        if (ad != null)
            ad.onResume();
    }

    @Override
    public void destroy() {
        super.destroy();
        adListener = null;
        displayListener = null;
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.isReady();
    }
}
