/*
 * Base loader for one ad format. load fetches a mediation list from the ad server through an
 * AdRequestTask. The task's callback posts each outcome to the main thread: on success it stores
 * the list and calls onResponseReady, and on error or cancel it calls onLoadFailed with a wrapped
 * exception. Subclasses then walk the list one network at a time with hasNextNetwork and
 * nextNetwork, which share currentIndex as a cursor. A new load resets the list and the cursor,
 * and load is skipped while a request is still running.
 */
package com.braleno.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.braleno.sdk.exceptions.CommunicationCanceledException;
import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.ResponseReadException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.request.AdRequestTask;
import com.braleno.sdk.request.ResponseListener;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.MainThread;

public abstract class AdLoader {

    /**
     * Taken from the runtime class, so log lines name the subclass (for example "BannerAd") rather
     * than AdLoader.
     */
    private final String tag = getClass().getSimpleName();
    private final AdFormat adType;

    private AdResponse.MediationNetwork[] mediationNetworks;
    /**
     * Index of the network last handed out; -1 means none yet, so the first nextNetwork returns
     * element 0.
     */
    private int currentIndex = -1;

    private AdRequestTask loadTask;

    /**
     * Stays -1 until a load actually starts a request.
     */
    private long loadStartTime = -1;

    private ResponseListener<AdResponse> responseCallback = new ResponseListener<AdResponse>() {
        @Override
        public void onSuccess(AdResponse response) {
            synchronized (this) {
                // The list is stored before the post, so onResponseReady reads the new list when
                // it runs.
                mediationNetworks = response.mediationNetworks;
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponseReady();
                    }
                });
            }
        }

        @Override
        public void onError(final Throwable throwable) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // Every request error becomes a ResponseReadException, which toErrorCode maps
                    // to COMUNICATION_ERROR.
                    onLoadFailed(new ResponseReadException(throwable));
                }
            });
        }

        @Override
        public void onCancelled(final boolean noInternet) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (noInternet) {
                        onLoadFailed(new ResponseReadException("No internet connection"));
                    } else {
                        onLoadFailed(new CommunicationCanceledException());
                    }
                }
            });
        }
    };

    public AdLoader(AdFormat type) {
        adType = type;
    }

    protected synchronized void load(final Context context) {
        // NOT_INIT is reported only once init has finished without success; while init is still
        // running, the load goes ahead. A listener that does not implement OnFailedToLoad hears
        // nothing.
        if (!AMSDK.isInitSuccess() && AMSDK.isInitFinished()) {
            AdListener listener = AMSDK.getListener(adType);
            if (listener instanceof OnFailedToLoad) {
                ((OnFailedToLoad) listener).onFailed(AMError.NOT_INIT);
            }
        } else if (isLoading()) {
            Logger.logDebug(tag, "Ad is already loading!");
        } else {
            loadStartTime = System.currentTimeMillis();
            // Cleared so hasNextNetwork and hasNetworks report false until the new response
            // arrives.
            mediationNetworks = null;
            currentIndex = -1;
            Logger.logWarning(tag, "Loading new ad array... [" + adType.type + "]");
            loadTask = new AdRequestTask(context, adType);
            loadTask.setListener(responseCallback);
            // Ad requests go to the bare server URL, whereas the settings request appends "/init".
            loadTask.execute(SdkInitializer.serverUrl());
        }
    }

    protected abstract void onResponseReady();

    protected abstract void onLoadFailed(SdkException ex);

    protected synchronized boolean isLoading() {
        // A pending or running task counts as loading; with no task, or a FINISHED one, a new load
        // may start.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    protected synchronized boolean hasNextNetwork() {
        // With 3 networks, currentIndex 1 gives 2 < 3 (true) and currentIndex 2 gives 3 < 3
        // (false).
        return mediationNetworks != null && currentIndex + 1 < mediationNetworks.length;
    }

    /**
     * Returns null when there is no list or it is used up; otherwise advances the cursor and
     * returns that element.
     */
    protected synchronized AdResponse.MediationNetwork nextNetwork() {
        if (!hasNextNetwork()) {
            return null;
        } else {
            currentIndex++;
            return mediationNetworks[currentIndex];
        }
    }

    protected AMError toErrorCode(Exception ex) {
        if (ex instanceof NoAdsException) {
            return AMError.NO_ADS;
        } else if (ex instanceof ResponseReadException) {
            return AMError.COMUNICATION_ERROR;
        } else {
            return AMError.INTERNAL_ERROR;
        }
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    /**
     * True for a non-empty list even after every entry has been handed out, unlike hasNextNetwork.
     */
    protected synchronized boolean hasNetworks() {
        return mediationNetworks != null && mediationNetworks.length > 0;
    }

    public enum AdState {NOT_DEFINED, WAITING_RESPONSE_FROM_SERVER, WAITING_RESPONSE_FROM_PARTNER, READY_TO_DISPLAY, ERROR, AD_IS_DISPLAYED}
}
