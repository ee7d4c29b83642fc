/*
 * Adapts a MobVista interstitial video to the prepare, isReady and show flow. prepare creates the
 * handler once and starts a load on every call. A successful load sets the ready flag, which
 * isReady combines with the handler's presence, and a show, a show failure or a load failure
 * clears it. Every callback goes through instance, which the constructor sets and destroy clears,
 * so events that arrive after destroy are dropped.
 */
package com.braleno.sdk.mobvista;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.mobvista.msdk.interstitialvideo.out.InterstitialVideoListenr;
import com.mobvista.msdk.interstitialvideo.out.MVInterstitialVideoHandler;

/**
 * Each adapter sets its own listener on its own handler, so callbacks reach the adapter whose ad
 * they are about.
 */
public class MobVistaInterstitialVideoAdapter extends ActivityAdapter {

    /**
     * Set to this in the constructor and to null by destroy; every callback checks it before
     * forwarding.
     */
    private MobVistaInterstitialVideoAdapter instance;
    private final InterstitialVideoListenr interstitialVideoListener = new InterstitialVideoListenr() {
        public void onVideoLoadSuccess(String unitId) {
            if (instance != null) {
                // ready is set before onLoaded, so a listener that calls isReady from onLoaded
                // sees true.
                instance.ready = true;
                instance.onLoaded();
            }
        }

        public void onVideoLoadFail(String errorMsg) {
            if (instance != null) {
                instance.ready = false;
                instance.reportError(new SdkException(errorMsg));
            }
        }

        public void onAdShow() {
            if (instance != null) {
                // Once shown, the ad is not ready again until another load succeeds.
                instance.ready = false;
                instance.onShown();
            }
        }

        public void onShowFail(String errorMsg) {
            if (instance != null) {
                instance.ready = false;
                instance.reportError(new SdkException(errorMsg));
            }
        }

        public void onAdClose(boolean isCompleteView) {
            if (instance != null) {
                // onRewarded fires only for a fully watched video; onClosed fires on every close.
                if (isCompleteView) {
                    instance.onRewarded();
                }
                instance.onClosed();
            }
        }

        public void onVideoAdClicked(String unitId) {
            if (instance != null) {
                instance.onClicked();
            }
        }
    };
    private MVInterstitialVideoHandler handler;
    /**
     * Local readiness flag; the handler itself is not asked whether it holds an ad.
     */
    private boolean ready = false;

    public MobVistaInterstitialVideoAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
        instance = this;
    }

    @Override
    public synchronized boolean isReady() {
        return handler != null && ready;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        instance = null;
        // A later prepare builds a new handler, but its callbacks are dropped because instance
        // stays null.
        handler = null;
        ready = false;
    }

    @Override
    public synchronized void prepare(Activity activity) {
        if (handler == null) {
            handler = new MVInterstitialVideoHandler(activity, getNetwork().placementId);
            handler.setRewardVideoListener(interstitialVideoListener);
        }
        // load runs on every prepare, including when the handler is reused.
        handler.load();
    }

    @Override
    public synchronized void show(Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Not ready yet"));
        } else {
            handler.show();
        }
    }
}
