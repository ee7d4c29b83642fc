/*
 * Holds the network response and a listener, and gives subclasses two kinds of helpers: event
 * callbacks deferred through MainThread.post that forward to the listener, and tracking calls that
 * send each tracking URL at most once per adapter. Each callback reads the listener when it runs,
 * not when posted, so events posted shortly before destroy are dropped. The tracking flags change
 * under the adapter's lock, while volatile lets isImpressionFired read them without it.
 */
package com.braleno.sdk.network;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.request.JsonRequestTask;
import com.braleno.sdk.request.S2SLinkRequest;
import com.braleno.sdk.utils.MainThread;

/**
 * The common class for all network adapters handling common behaviour, such as network destroy,
 * already asked for an impression, a click, a video play event etc.
 */

public abstract class BaseAdapter implements AdNetwork {

    private final AdResponse.MediationNetwork network;
    /**
     * Not final because destroy clears it.
     */
    private AdapterListener listener;
    /**
     * One flag per tracked event; each goes from false to true at most once and is never reset, so
     * a second call to the matching track method sends nothing and returns false.
     */
    private volatile boolean impressionFired = false;
    private volatile boolean clickFired = false;
    private volatile boolean startFired = false;
    private volatile boolean completeFired = false;
    private volatile boolean installFired = false;

    public BaseAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        this.listener = listener;
        this.network = network;
    }

    public final AdResponse.MediationNetwork getNetwork() {
        return network;
    }

    public final String getNetworkName() {
        return network == null ? null : network.networkName;
    }

    /**
     * If overriding this method, please add '@CallSuper' and call super.destroy()
     * to provide network destruction
     */
    @CallSuper
    @Override
    public synchronized void destroy() {
        // Every runnable already posted by the callbacks below reads this field when it runs, so
        // clearing it turns those pending deliveries into no-ops.
        listener = null;
    }

    /**
     * The lock covers only the posting; delivery happens later through MainThread.post, when the
     * listener may already be null.
     */
    public final synchronized void reportError(final SdkException error) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null)
                    listener.onAdFailed(BaseAdapter.this, error);
            }
        });
    }

    /**
     * Same deferred pattern as reportError, with the listener read only when the runnable runs.
     */
    public final synchronized void onLoaded() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded(BaseAdapter.this);
            }
        });
    }

    public final synchronized void onShown() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdShown(BaseAdapter.this);
            }
        });
    }

    public final synchronized void onClicked() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClicked(BaseAdapter.this);
            }
        });
    }

    public final synchronized void onClosed() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClosed(BaseAdapter.this);
            }
        });
    }

    public final synchronized void onRewarded() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdRewarded(BaseAdapter.this);
            }
        });
    }

    /**
     * Returns true only on the first call, which also starts a request to the impression URL;
     * every later call returns false without a request.
     */
    public final synchronized boolean trackImpression() {
        if (impressionFired) {
            return false;
        } else {
            impressionFired = true;
            new JsonRequestTask<>(Void.class).execute(network.body.impressionUrl);
            return true;
        }
    }

    public final synchronized boolean trackClick() {
        if (clickFired) {
            return false;
        } else {
            clickFired = true;
            new JsonRequestTask<>(Void.class).execute(network.body.clickUrl);
            return true;
        }
    }

    /**
     * A null start URL returns false without setting the flag; otherwise the first call returns
     * true and sends the request, and the second returns false.
     */
    public final synchronized boolean trackStart() {
        if (startFired || network.body.startUrl == null) {
            return false;
        } else {
            startFired = true;
            new JsonRequestTask<>(Void.class).execute(network.body.startUrl);
            return true;
        }
    }

    /**
     * Same rule as trackStart, applied to the completion URL.
     */
    public final synchronized boolean trackComplete() {
        if (completeFired || network.body.completeUrl == null) {
            return false;
        } else {
            completeFired = true;
            new JsonRequestTask<>(Void.class).execute(network.body.completeUrl);
            return true;
        }
    }

    /**
     * Uses the network-level server-to-server URL rather than one from the body, and needs a
     * Context plus the ad type for that request.
     */
    public final synchronized boolean trackInstall(Context context) {
        if (installFired || network.s2sUrl == null) {
            return false;
        } else {
            installFired = true;
            new S2SLinkRequest(context, network.adType).execute(network.s2sUrl);
            return true;
        }
    }

    /**
     * Reads without the lock; the volatile field keeps the value current across threads.
     */
    public final boolean isImpressionFired() {
        return impressionFired;
    }
}
