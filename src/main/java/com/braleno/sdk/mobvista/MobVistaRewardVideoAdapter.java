/*
 * Adapts a MobVista reward video to the prepare, isReady and show flow. Each prepare makes a new
 * handler with the adapter's listener and loads it, replacing any earlier handler. Readiness is
 * read from the handler itself. Callbacks reach the base class events through instance, which
 * destroy clears so later events are dropped. A close after a fully watched video reports rewarded
 * before closed.
 */
package com.braleno.sdk.mobvista;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;

/**
 * Each adapter sets its own listener on its own handler; callbacks go through instance, which
 * destroy clears.
 */
public class MobVistaRewardVideoAdapter extends ActivityAdapter {

    private final RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        public void onVideoLoadSuccess(String unitId) {
            if (instance != null) {
                // Loaded is reported only while the adapter has not been destroyed.
                instance.onLoaded();
            }
        }

        public void onVideoLoadFail(String errorMsg) {
            if (instance != null) {
                instance.reportError(new SdkException(errorMsg));
            }
        }

        public void onAdShow() {
            if (instance != null) {
                instance.onShown();
            }
        }

        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            if (instance != null) {
                // onRewarded fires only for a fully watched video; onClosed fires on every close.
                if (isCompleteView) {
                    instance.onRewarded();
                }
                instance.onClosed();
            }
        }

        public void onShowFail(String errorMsg) {
            if (instance != null) {
                instance.reportError(new SdkException(errorMsg));
            }
        }

        public void onVideoAdClicked(String unitId) {
            if (instance != null) {
                instance.onClicked();
            }
        }
    };
    private MVRewardVideoHandler handler;
    /**
     * Set to this in the constructor and cleared by destroy; every callback checks it first.
     */
    private MobVistaRewardVideoAdapter instance;

    public MobVistaRewardVideoAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
        instance = this;
    }

    @Override
    public boolean isReady() {
        // No local flag is kept; readiness comes straight from the SDK handler.
        return handler != null && handler.isReady();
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
        // The handler is kept, so isReady can still return true after destroy while every callback
        // is dropped.
        instance = null;
    }

    @Override
    public void prepare(Activity activity) {
        // Each call replaces the handler, so an ad loaded by an earlier prepare is no longer
        // reachable through show.
        handler = new MVRewardVideoHandler(activity, getNetwork().placementId);
        handler.setRewardVideoListener(rewardVideoListener);
        handler.load();

    }

    @Override
    public void show(Activity activity) {
        if (!isReady()) {
            // Calling show before the handler reports ready gives an error instead of calling into
            // the SDK.
            reportError(new SdkException("Not ready yet"));
        } else {
            handler.show(null);
        }
    }
}
