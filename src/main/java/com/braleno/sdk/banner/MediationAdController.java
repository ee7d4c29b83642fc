/*
 * Drives one full-screen ad format through load, mediation waterfall, show and close, and passes
 * each outcome to the app listener registered for that format. loadAd starts a request through the
 * inherited load. onResponseReady then tries the mediated networks in order through
 * requestAdFromNetwork and loadWithNetwork, and the adapter reports back through adapterListener.
 * An adapter failure moves on to the next network; running out of networks, or any load or show
 * error, ends in handleLoadError, which may retry when auto-load is on. adState, adapter and
 * activityRef are shared by every path, and a result with no listener yet is kept for
 * notifyPendingResult.
 */
package com.braleno.sdk.banner;

import android.app.Activity;
import android.os.Looper;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.AdLoader;
import com.braleno.sdk.exceptions.ActivityDestroyedException;
import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.exceptions.UnknownCauseException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnClickedListener;
import com.braleno.sdk.listeners.OnClosedListener;
import com.braleno.sdk.listeners.OnCompletedListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.listeners.OnLoadedRewardListener;
import com.braleno.sdk.listeners.OnShowedListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetwork;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.BaseAdapter;
import com.braleno.sdk.network.NetworkFactory;
import com.braleno.sdk.utils.Logger;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class MediationAdController extends AdLoader {

    /**
     * Built in the constructor as the class simple name followed by the format type in
     * parentheses, so log lines from different formats can be told apart.
     */
    private final String logTag;
    private final AdFormat adType;
    /**
     * Adapter of the network currently being loaded or shown; it is destroyed and cleared before a
     * new request, after a network failure and after close.
     */
    private ActivityAdapter adapter;
    /**
     * Moves through WAITING_RESPONSE_FROM_SERVER, then WAITING_RESPONSE_FROM_PARTNER, then
     * READY_TO_DISPLAY or ERROR, then AD_IS_DISPLAYED on show, and back to NOT_DEFINED on close.
     */
    private AdState adState = AdState.NOT_DEFINED;
    /**
     * Weak, so the controller does not keep an activity alive; each load, show and callback reads
     * it again and may get null.
     */
    private volatile WeakReference<Activity> activityRef;
    /**
     * Set when a load result arrived but no matching listener was registered, so
     * notifyPendingResult can deliver it later; volatile so a write on one thread is seen by
     * others.
     */
    private volatile boolean listenerPending = false;
    /**
     * Holds the error behind the last retry, or a failure not yet delivered; handleLoadError
     * compares against it, so an equal error is reported instead of retried.
     */
    private Exception lastError;
    /**
     * Start of the current server request; isAdLoading uses it to expire a load after 45 seconds.
     */
    private long adLoadStartTime;
    /**
     * Set when a show was asked for before an ad was ready, so onAdLoaded shows the ad as soon as
     * it arrives.
     */
    private boolean showWhenLoaded = false;
    /**
     * Marks that the last attempt ended in a reported failure or a show error; while set, loadAd
     * does not reuse the current adapter and makes a fresh request.
     */
    private boolean loadFailed = false;

    public MediationAdController(AdFormat adType) {
        super(adType);
        this.adType = adType;
        logTag = MediationAdController.class.getSimpleName() + " (" + adType.type + ")";
    }

    @Override
    protected void onResponseReady() {
        // The state change keeps isAdLoading true while the networks are tried. A null activity
        // from the weak reference is still passed on, and loadWithNetwork then rejects it for each
        // network in turn.
        adState = AdState.WAITING_RESPONSE_FROM_PARTNER;
        requestAdFromNetwork(activityRef == null ? null : activityRef.get());
    }

    @Override
    protected void onLoadFailed(SdkException e) {
        // Failures of the server request take the same retry-or-report path as adapter and show
        // errors.
        handleLoadError(e);
    }

    private synchronized void handleAdLoaded(BaseAdapter baseAdapter) {
        adState = AdState.READY_TO_DISPLAY;
        lastError = null;
        String rewardName = baseAdapter.getNetwork().currency;
        String rewardAmount = baseAdapter.getNetwork().rewardAmount;
        Logger.logWarning(logTag, OnLoadedListener.class.getSimpleName() + " fired. " + rewardAmount + " " + rewardName);
        AdListener listener = AMSDK.getListener(adType);

        // The reward listener is checked first, so a listener implementing both interfaces gets
        // the reward name and amount. With no listener, listenerPending keeps the result and
        // notifyPendingResult later calls this again with the same adapter.
        if (listener instanceof OnLoadedRewardListener) {
            listenerPending = false;
            ((OnLoadedRewardListener) listener).onLoaded(rewardName, rewardAmount);
        } else if (listener instanceof OnLoadedListener) {
            listenerPending = false;
            ((OnLoadedListener) listener).onLoaded();
        } else {
            listenerPending = true; // we don't have listener
        }
    }

    private synchronized void handleLoadError(Exception exception) {
        adState = AdState.ERROR;
        // A retry happens only with auto-load on and when the error does not equal the stored one.
        // Example: notifyPendingResult passes lastError itself, which equals the stored value, so
        // it goes straight to reporting without another load.
        if ((lastError == null || !lastError.equals(exception)) && AMSDK.isAutoLoad()) {
            lastError = exception;
            Logger.logDebug(logTag, Logger.formatThrowable(exception) + "\nError loading/displaying ad, will make second attempt...");
            loadAd(activityRef == null ? null : activityRef.get());
        } else {
            // loadFailed makes the next loadAd request a fresh ad instead of reusing the current
            // adapter.
            loadFailed = true;
            Logger.error(Logger.formatThrowable(exception));
            AMError errorInfo = toErrorCode(exception);
            Logger.logWarning(logTag, OnFailedToLoad.class.getSimpleName() + " fired. " + errorInfo);
            AdListener listener = AMSDK.getListener(adType);

            if (listener instanceof OnFailedToLoad) {
                // Cleared once delivered, so a later error is compared against null and can
                // trigger a retry again.
                lastError = null;
                listenerPending = false;
                ((OnFailedToLoad) listener).onFailed(errorInfo);
            } else {
                // Kept together with listenerPending so notifyPendingResult can deliver this same
                // error once a listener is set.
                lastError = exception;
                listenerPending = true;// we don't have listener
            }
        }
    }

    public void loadAd(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Calls made while the base loader is busy are ignored unless its load began at least 2000
        // ms ago. Example: after a load started at t=0, a call at t=1500 only updates activityRef,
        // while a call at t=2500 goes on to the checks below.
        if (!isLoading() || System.currentTimeMillis() - getLoadStartTime() >= 2000) {
            // A ready ad is reused only if its impression has not fired and the last attempt did
            // not fail; adapter.onLoaded() is called instead of a new request. isAdAvailable
            // already ensures adapter is non-null here.
            if (isAdAvailable() && !adapter.isImpressionFired() && !loadFailed) {
                Logger.debug(adType.type + " ad is already available.");
                adapter.onLoaded();
            } else if (isAdLoading()) {
                Logger.debug(adType.type + " ad is already loading please wait.");
            } else if(activity == null){
                Logger.debug(adType.type + " ad can't be loaded on null context.");
                handleLoadError(new ActivityDestroyedException());
            }else{
                // State and timestamp are set before load so isAdLoading reports true while the
                // request is out. The old adapter is destroyed and cleared, so its late callbacks
                // no longer match the field and are dropped.
                adState = AdState.WAITING_RESPONSE_FROM_SERVER;
                adLoadStartTime = System.currentTimeMillis();
                if (adapter != null) {
                    adapter.destroy();
                    adapter = null;
                }
                loadFailed = false;
                load(activity);
            }
        }
    }

    public void showAd(Activity activity) {
        activityRef = new WeakReference<>(activity);

        // Without a ready ad and with auto-load on, the show is deferred: showWhenLoaded makes
        // onAdLoaded call showAd again once loading succeeds.
        if (!isAdAvailable()) {
            if (AMSDK.isAutoLoad()) {
                showWhenLoaded = true;
                loadAd(activityRef == null ? null : activityRef.get());
            } else {
                handleLoadError(new UnknownCauseException("Ad is not ready"));
            }
        } else if (isAdDisplayed()) {
            Logger.error(adType.type + " ad is already being displayed");
        } else {
            try {
                Logger.debug("Trying to show " + adType.type + " from " + adapter.getNetworkName());
                adapter.show(activity);
                // Cleared only after show returns without throwing, so a later load does not
                // repeat a show that already happened.
                showWhenLoaded = false;
            } catch (Exception e) {
                // Marks the ad to be shown again once a retry after this display error loads a new
                // ad; the failed one is not replayed.
                showWhenLoaded = true;
                loadFailed = true;
                handleLoadError(new UnknownCauseException("Error displaying interstitial", e));
            }
        }
    }

    /**Load ad from the remaining mediated networks one by one until one accepts the request.
     * @see #hasNextNetwork()
     * @see #nextNetwork()
     */
    private void requestAdFromNetwork(Activity activity) {
        // Each call consumes one network from the response. An exception from loadWithNetwork
        // destroys any adapter it made and recurses to the next network, while an asynchronous
        // failure arrives in onAdFailed, which also calls back here. When the list runs out,
        // NoAdsException goes to handleLoadError.
        if (!hasNextNetwork()) {
            handleLoadError(new NoAdsException());
        } else {
            AdResponse.MediationNetwork network = nextNetwork();
            try {
                Logger.logWarning(logTag, "Requesting " + adType.type + " ad from " + network.networkName);
                loadWithNetwork(activity, network);
            } catch (Throwable e) {
                Logger.logDebug(logTag, "Error displaying ad: " + (network != null ? network.describe() : null) + "\n" + Logger.formatThrowable(e));
                if (adapter != null) {
                    adapter.destroy();
                    adapter = null;
                }
                requestAdFromNetwork(activity);
            }
        }
    }

    /**
     * Initialize the adapter and load ad from the network
     * @see NetworkFactory#createFullscreenAdapter(AdapterListener, AdResponse.MediationNetwork)
     */
    private void loadWithNetwork(Activity activity, AdResponse.MediationNetwork network) {
        // A null network or activity ends in NullPointerException, which requestAdFromNetwork
        // catches to skip to the next network.
        if (network != null && activity != null) {
            Logger.debug("Requesting " + adType.type + " from " + network.networkName);

            if (network.adType != adType) {
                throw new IllegalStateException("Wrong ad type, expected " + adType + " but received " + network.adType);
            }
            // check if requested network exists in app
            if (AdNetwork.fromKey(network.networkName) != AdNetwork.UNKNOWN && !AMSDK.hasNetworkName(network.networkName)) {
                throw new RuntimeException("Network is not setup in this run, check publisher panel and restart the app");
            }

            // Warn when not called on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Logger.error("Not main thread (" + adType + ")");
            }

            // Assigned to the field before prepare, so callbacks fired during or after prepare
            // match the identity check in adapterListener.
            adapter = NetworkFactory.createFullscreenAdapter(adapterListener, network);

            if (adapter != null) {
                adapter.trackStart();

                adapter.prepare(activity);
            } else if (network.networkName != null) {
                throw new RuntimeException("No adapter found for " + network.networkName);
            } else {
                throw new NullPointerException("Network name is missing");
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Exposes the listener that every adapter of this controller reports to, so outside code can
     * forward adapter events into it.
     */
    public AdapterListener getAdListener() {
        return adapterListener;
    }

    /**
     * Replays a result kept while no listener was registered: the stored error if there is one,
     * otherwise the loaded state of the current adapter. Does nothing when listenerPending is
     * false.
     */
    public void notifyPendingResult() {
        if (listenerPending) {
            if (lastError != null) {
                handleLoadError(lastError);
            } else if (adapter != null) {
                handleAdLoaded(adapter);
            }
        }
    }

    public boolean isAdAvailable() {
        // Readiness is decided by the adapter; with no adapter there is no ad.
        return adapter != null && adapter.isReady();
    }

    public boolean isAdLoading() {
        // Example: a request started at t=0 and still in a waiting state counts as loading until
        // t=44999 ms and stops counting at t=45000.
        return (adState == AdState.WAITING_RESPONSE_FROM_SERVER || adState == AdState.WAITING_RESPONSE_FROM_PARTNER) && adLoadStartTime + 45 * 1000 > System.currentTimeMillis();
    }

    public boolean isAdDisplayed() {
        return adState == AdState.AD_IS_DISPLAYED;
    }

    /**
     * Every callback logs first and then acts only when the reporting adapter is the current field
     * value, so events from replaced or destroyed adapters are dropped; onAdShown and onAdClosed
     * still change adState before that check.
     */
    private AdapterListener adapterListener = new AdapterListener() {

        @Override
        public void onAdLoaded(BaseAdapter baseAdapter) {
            Logger.logWarning(logTag, String.format("New %s ad loaded by %s", adType.type, baseAdapter.getClass().getSimpleName()) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            if (baseAdapter == adapter) {
                Logger.debug(adType.type + " ad loaded from " + baseAdapter.getNetworkName());

                baseAdapter.trackComplete();
                // handleAdLoaded runs first, so the app hears onLoaded before a deferred show
                // starts.
                handleAdLoaded(baseAdapter);

                if (showWhenLoaded) {
                    showAd(activityRef == null ? null : activityRef.get());
                }
            }
        }

        @Override
        public void onAdFailed(BaseAdapter baseAdapter, SdkException error) {
            Logger.logDebug(logTag, String.format("New %s ad failed to load by %s", adType.type, baseAdapter.getClass().getSimpleName()) + "\n" + Logger.formatThrowable(error) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            if (baseAdapter == adapter) {
                Logger.debug(adType.type + " ad failed from " + baseAdapter.getNetworkName());

                // The failed adapter is released before the next network is tried, as in the
                // synchronous failure path of requestAdFromNetwork.
                if (adapter != null) {
                    adapter.destroy();
                    adapter = null;
                }
                requestAdFromNetwork(activityRef == null ? null : activityRef.get());
            }
        }

        @Override
        public void onAdShown(BaseAdapter baseAdapter) {

            Logger.logWarning(logTag, String.format("%s ad is shown by %s", adType.type, baseAdapter.getClass().getSimpleName()) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            // Set before the identity check, so a show event from any adapter marks the ad as
            // displayed.
            adState = AdState.AD_IS_DISPLAYED;

            if (baseAdapter == adapter) {
                baseAdapter.trackImpression();
                Logger.logWarning(logTag, OnShowedListener.class.getSimpleName() + " fired");

                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnShowedListener) {
                    ((OnShowedListener) listener).onShowed();
                }
            }
        }

        @Override
        public void onAdClicked(BaseAdapter baseAdapter) {
            Logger.logWarning(logTag, String.format("%s ad is clicked by %s", adType.type, baseAdapter.getClass().getSimpleName()) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            if (baseAdapter == adapter) {
                baseAdapter.trackClick();
                Logger.logWarning(logTag, OnClickedListener.class.getSimpleName() + " fired");

                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnClickedListener) {
                    ((OnClickedListener) listener).onClicked();
                }
            }
        }

        @Override
        public void onAdRewarded(BaseAdapter baseAdapter) {
            Logger.logWarning(logTag, String.format("%s ad is completed by %s", adType.type, baseAdapter.getClass().getSimpleName()) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            if (baseAdapter == adapter) {
                String rewardName = baseAdapter.getNetwork().currency;
                String rewardAmount = baseAdapter.getNetwork().rewardAmount;
                Logger.logWarning(logTag, OnCompletedListener.class.getSimpleName() + " fired. " + rewardAmount + " " + rewardName);
                // Read again from the weak reference; install tracking below is skipped when the
                // activity is gone.
                Activity activity = activityRef == null ? null : activityRef.get();
                // only for rewarded video when a user identifier is set
                if (activity != null && adType == AdFormat.REWARDED_VIDEO && AMSDK.getUserIdentifier() != null) {
                    baseAdapter.trackInstall(activity.getApplicationContext());
                }

                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnCompletedListener) {
                    ((OnCompletedListener) listener).onCompleted(rewardName, rewardAmount);
                }
            }
        }

        @Override
        public void onAdClosed(BaseAdapter baseAdapter) {
            Logger.logWarning(logTag, String.format("%s ad is closed by %s", adType.type, baseAdapter.getClass().getSimpleName()) + (baseAdapter != adapter ? " callback from wrong interface" : ""));
            // Reset before the identity check, so a close from any adapter ends the displayed
            // state and lets isAdDisplayed and isAdLoading return false.
            adState = AdState.NOT_DEFINED;
            if (baseAdapter == adapter) {
                // The reload starts before the listener runs and before the closed adapter is
                // released, so loadAd still finds that adapter in the field.
                if (AMSDK.isAutoLoad()) {
                    loadAd(activityRef == null ? null : activityRef.get());
                }
                Logger.logWarning(logTag, OnClosedListener.class.getSimpleName() + " fired");

                AdListener listener = AMSDK.getListener(adType);
                if (listener instanceof OnClosedListener) {
                    ((OnClosedListener) listener).onClosed();
                }

                // baseAdapter is the closed one; clearing the field makes isAdAvailable report
                // false until a new adapter loads.
                baseAdapter.destroy();
                adapter = null;
            }
        }
    };
}
