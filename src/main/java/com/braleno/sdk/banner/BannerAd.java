/*
 * Banner format of the ad loader. show records the activity and container id, resumes any existing
 * view and adapter, and starts a refresh timer. Loads come from show when auto load is off, and
 * from the timer when it is on. When the server list arrives, networks are tried in order: each is
 * checked, an adapter and its view are created, the view is placed in the layout, and the adapter
 * is shown. A synchronous throw or an adapter failure moves on to the next network, and an
 * exhausted list is reported as NO_ADS. Results are held as pending while the banner listener
 * lacks the matching callback, and resume delivers them later. Views, adapter and activity are
 * referenced weakly.
 */
package com.braleno.sdk.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.AdLoader;
import com.braleno.sdk.R;
import com.braleno.sdk.exceptions.ActivityDestroyedException;
import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.OnFailedToLoad;
import com.braleno.sdk.listeners.OnLoadedListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetwork;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.BaseAdapter;
import com.braleno.sdk.network.NetworkFactory;
import com.braleno.sdk.network.ViewAdNetwork;
import com.braleno.sdk.utils.ActivityUtils;
import com.braleno.sdk.utils.DeviceInfo;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.MainThread;
import com.braleno.sdk.utils.RefreshTimer;

import java.lang.ref.WeakReference;

public class BannerAd extends AdLoader {

    private static final String TAG = BannerAd.class.getSimpleName();

    /**
     * Pixel width cached at the first placement while 1 or less; used for layout and for the
     * visibility threshold.
     */
    private int screenWidth;
    /**
     * Read from R.dimen.banner_height at the first placement while 1 or less.
     */
    private int bannerHeight;

    /**
     * Overlay FrameLayout created by getContainer and reused while it is alive.
     */
    private WeakReference<ViewGroup> containerRef;
    private WeakReference<View> viewRef;
    private WeakReference<ViewAdNetwork> bannerRef;
    private WeakReference<Activity> activityRef;
    /**
     * A positive value is a view id in the activity; 0 or less means the overlay, with gravity
     * flags stored negated.
     */
    private Integer containerId;

    /**
     * Set when a result arrives but the listener lacks the matching callback; resume redelivers
     * it.
     */
    private boolean hasPendingResult = false;
    /**
     * With hasPendingResult set, a non-null value is an undelivered error and null means a loaded
     * banner.
     */
    private Exception pendingError;

    private RefreshTimer refreshTimer;

    private RefreshTimer.RefreshListener refreshListener = new RefreshTimer.RefreshListener() {
        @Override
        public void onRefresh() {
            // Ends refreshing through destroy once the activity is gone.
            Activity activity = activityRef == null ? null : activityRef.get();
            if (ActivityUtils.isActivityDestroyed(activity)) {
                Logger.logDebug(TAG, "Activity is null or destroyed, exiting auto refresh");
                destroy();
                return;
            }
            if (AMSDK.isAutoLoad() && ActivityUtils.isContentVisible(activity)) {
                View view = viewRef == null ? null : viewRef.get();
                // Reloads when there is no banner view yet, or when at least half of it is on
                // screen.
                if (view == null || isViewVisible(view)) {
                    // Clears any held error so it is not redelivered after the new load.
                    pendingError = null;
                    load(activity);
                }
            }
        }
    };

    private AdapterListener bannerAdListener = new AdapterListener() {
        @Override
        public void onAdLoaded(BaseAdapter adapter) {
            Logger.logWarning(TAG, "New banner ad loaded by " + adapter.getClass().getSimpleName());
            Activity activity = activityRef == null ? null : activityRef.get();
            if (ActivityUtils.isActivityDestroyed(activity)) {
                Logger.logDebug(TAG, "Banner activity is already destroyed - aborting. ");
                return;
            }
            // requestFromNetwork only creates ViewAdNetwork adapters, so this cast holds. The
            // reference is replaced only once a load succeeds.
            bannerRef = new WeakReference<>((ViewAdNetwork) adapter);
            adapter.trackComplete();
            notifyLoaded();
        }

        @Override
        public void onAdFailed(BaseAdapter adapter, SdkException ex) {
            Logger.logDebug(TAG, String.format("New banner ad failed to load by %s", adapter.getClass().getSimpleName()) +
                    "\n" + Logger.formatThrowable(ex));
            // A failure destroys the failed adapter and moves on to the next network in the list.
            // Once the list is used up, the error reaches the listener as NO_ADS.
            adapter.destroy();
            loadNextNetwork();
        }

        @Override
        public void onAdShown(BaseAdapter adapter) {
            // The listener call and the view refresh below happen only when trackImpression
            // returns true.
            if (adapter.trackImpression()) {
                Logger.logWarning(TAG, "Banner ad is shown by " + adapter.getClass().getSimpleName());
                AMBannerListener listener = (AMBannerListener) AMSDK.getListener(AdFormat.BANNER);
                if (listener != null) {
                    listener.onShowed();
                }
                final View bannerView = viewRef == null ? null : viewRef.get();
                if (bannerView != null) {
                    // The view is hidden and made visible again 200 ms later on the main thread.
                    bannerView.setVisibility(View.GONE);
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onAdClicked(BaseAdapter adapter) {
            Logger.logWarning(TAG, "Banner ad clicked by " + adapter.getClass().getSimpleName());
            adapter.trackClick();
            AMBannerListener listener = (AMBannerListener) AMSDK.getListener(AdFormat.BANNER);
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onAdClosed(BaseAdapter adapter) {
            Logger.logWarning(TAG, "Banner ad is closed by " + adapter.getClass().getSimpleName());
        }

        // Banners have no reward, so nothing is done.
        @Override
        public void onAdRewarded(BaseAdapter adapter) {

        }
    };

    public BannerAd() {
        super(AdFormat.BANNER);
    }

    public void show(Activity activity, int containerId) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            Logger.error("Activity is null or destroyed. Aborting...");
            return;
        }
        // Each call replaces the activity and container used by later loads.
        this.activityRef = new WeakReference<>(activity);
        this.containerId = containerId;
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        ViewAdNetwork network = bannerRef == null ? null : bannerRef.get();
        if (network != null) {
            network.resume();
        }
        // Created once and reused across hide and show; only destroy drops it.
        if (refreshTimer == null) {
            refreshTimer = new RefreshTimer(refreshListener, 20000, 0);
        }
        refreshTimer.start();
        // Without auto load this is the only path that loads; with auto load the refresh timer
        // does it.
        if (!AMSDK.isAutoLoad()) {
            pendingError = null;
            load(activity);
        }
    }

    /**
     * Pauses the adapter, hides the view and stops refreshing, but keeps both references so show
     * can resume them.
     */
    public void hide(Activity activity) {
        ViewAdNetwork adNetwork = bannerRef == null ? null : bannerRef.get();
        if (adNetwork != null) {
            adNetwork.pause();
        }
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    @Override
    protected void onResponseReady() {
        if (!hasNetworks()) {
            notifyError(new NoAdsException());
            return;
        }
        // The old adapter is destroyed before mediation starts; its view stays until addBannerView
        // removes it.
        ViewAdNetwork adNetwork = bannerRef == null ? null : bannerRef.get();
        if (adNetwork != null) {
            adNetwork.destroy();
        }

        loadNextNetwork();
    }

    /**
     * A synchronous throw tries the next entry at once, and adapter failures return through
     * onAdFailed. With three entries where the first throws and the second fails later, the third
     * is requested; if it fails too, NO_ADS follows.
     */
    private void loadNextNetwork() {
        AdResponse.MediationNetwork next;
        if (!hasNextNetwork()) {
            notifyError(new NoAdsException());
        } else {
            next = nextNetwork();
            try {
                Logger.logWarning(TAG, "Requesting ad from " +
                        next.networkName);
                requestFromNetwork(next);
            } catch (Throwable e) {
                Logger.logDebug(TAG, "Error load banner: " + (next == null ? null : next.describe()) +
                        "\n" + Logger.formatThrowable(e));
                loadNextNetwork();
            }
        }
    }

    @Override
    protected void onLoadFailed(SdkException exception) {
        notifyError(exception);
    }

    private synchronized void requestFromNetwork(AdResponse.MediationNetwork network)
            throws
            Throwable {
        if (network == null) {
            throw new IllegalStateException("Invalid arguments can't find or even create banner ad");
        }
        Logger.debug("Requesting banner from " + network.networkName);

        // A non-banner entry throws, so loadNextNetwork skips to the next one.
        if (network.adType != AdFormat.BANNER) {
            throw new IllegalStateException("Wrong ad type, expected " +
                    AdFormat.BANNER.name());
        }

        // A known network must have been part of this run's settings; UNKNOWN names skip this
        // check.
        if (AdNetwork.fromKey(network.networkName) != AdNetwork.UNKNOWN &&
                !AMSDK.hasNetworkName(network.networkName)) {
            throw new RuntimeException("Network is not setup in this run, check publisher panel and restart the app");
        }

        BaseAdapter adapterInstance = NetworkFactory.createAdInstance(
                bannerAdListener,
                network);

        if (adapterInstance == null || !(adapterInstance instanceof ViewAdNetwork)) {
            throw new RuntimeException("No adapter found for " + network.networkName);
        }

        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            // A lost activity is reported and stops the walk, unlike the thrown cases, which move
            // on to the next network.
            notifyError(new ActivityDestroyedException("Activity/Context is null"));
            return;
        }

        // Tracking starts before the view is created.
        adapterInstance.trackStart();

        View bannerView = ((ViewAdNetwork) adapterInstance).createView(activity);
        if (bannerView == null) {
            throw new IllegalStateException("Ad network bannerView == null");
        }
        Logger.debug("Trying to show banner from " + network.networkName);
        // The view is in the layout before the adapter is asked to show.
        addBannerView(bannerView, activity);
        ((ViewAdNetwork) adapterInstance).show(activity);
    }

    private synchronized void addBannerView(View bannerView, Activity activity)
            throws
            SdkException {
        // Removing the previous view keeps one banner view per instance.
        View oldBannerView = viewRef == null ? null : viewRef.get();
        if (oldBannerView != null) {
            removeFromParent(oldBannerView);
        }
        if (screenWidth <= 1) {
            screenWidth = DeviceInfo.getScreenSize(activity).x;
        }

        if (bannerHeight <= 1) {
            bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        }

        ViewGroup container;
        ViewGroup.LayoutParams layoutParams;
        // A non-positive id carries negated gravity flags for the overlay container
        if (containerId <= 0) {
            // The overlay is added full screen once and reused.
            container = getContainer(activity);
            layoutParams = new FrameLayout.LayoutParams(screenWidth, bannerHeight);
            ((FrameLayout.LayoutParams) layoutParams).gravity = -containerId | Gravity.CENTER_HORIZONTAL;
        } else {
            View holderView = activity.findViewById(containerId);
            if (holderView == null) {
                Logger.error("Banner view holder with ID " + containerId + " not found");
                throw new SdkException("Banner view holder with ID " + containerId + " not found");
            } else if (!(holderView instanceof ViewGroup)) {
                Logger.error("Banner view holder with ID " + containerId + " is not of ViewGroup type");
                throw new SdkException("Banner view holder with ID " + containerId + " is not of ViewGroup type");
            }
            container = (ViewGroup) holderView;
            layoutParams = new ViewGroup.LayoutParams(screenWidth, bannerHeight);
        }
        // Both container kinds use the cached screenWidth by bannerHeight size.
        container.addView(bannerView, layoutParams);
        viewRef = new WeakReference<>(bannerView);
    }

    private void notifyError(Exception exception) {
        Logger.logDebug(TAG, Logger.formatThrowable(exception));
        AdListener listener = AMSDK.getListener(AdFormat.BANNER);
        // A listener with the callback gets the error now and clears pending state; otherwise the
        // error waits for resume.
        if ((listener instanceof OnFailedToLoad)) {
            pendingError = null;
            hasPendingResult = false;
            AMError error = toErrorCode(exception);
            ((OnFailedToLoad) listener).onFailed(error);
        } else {
            pendingError = exception;
            hasPendingResult = true;
        }
    }

    private void notifyLoaded() {
        AdListener listener = AMSDK.getListener(AdFormat.BANNER);
        // Sets only the pending flag; pendingError is left as it is.
        if (listener instanceof OnLoadedListener) {
            hasPendingResult = false;
            ((OnLoadedListener) listener).onLoaded();
        } else {
            hasPendingResult = true;
        }
    }

    /**
     * Destroys the adapter, resets and drops the timer, removes the view, and clears the
     * references; the overlay container reference is kept.
     */
    public void destroy() {
        ViewAdNetwork adNetwork = bannerRef == null ? null : bannerRef.get();
        if (adNetwork != null) {
            adNetwork.destroy();
        }
        if (refreshTimer != null) {
            // Dropped after reset, so a later show builds a new timer.
            refreshTimer.reset();
            refreshTimer = null;
        }
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            removeFromParent(view);
        }
        viewRef = null;
        bannerRef = null;
        activityRef = null;
        Logger.logWarning(TAG, "Instance destroyed");
    }

    public void resume() {
        ViewAdNetwork adNetwork = bannerRef == null ? null : bannerRef.get();
        // An error is redelivered first; a loaded result only while the adapter is still
        // referenced.
        if (hasPendingResult) {
            if (pendingError != null) {
                notifyError(pendingError);
            } else if (adNetwork instanceof BaseAdapter) {
                notifyLoaded();
            }
        }
    }

    private ViewGroup getContainer(Activity activity) {
        // Returns null for a null activity; otherwise the cached overlay, or a new one added to
        // the activity.
        if (activity != null) {
            ViewGroup container = containerRef == null ? null : containerRef.get();
            if (container == null) {
                container = new FrameLayout(activity);
                ActivityUtils.addFullScreenView(activity, container);
                containerRef = new WeakReference<>(container);
            }
            return container;
        }
        return null;
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private boolean isViewVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Needs half of each cached dimension on screen; for example, 1080 by 150 requires 540
            // by 75.
            return isViewOnScreen(view, (int) (screenWidth * 0.5), (int) (bannerHeight * 0.5));
        }
        return false;
    }

    // Checks up the parent chain that the given part of the view stays inside each parent's bounds
    private boolean isViewOnScreen(View view, float visiblePartW, float visiblePartH) {
        // The view must be at least as large as the required part and not shifted past it to the
        // left or top.
        if (view.getWidth() < visiblePartW) {
            return false;
        } else if (view.getHeight() < visiblePartH) {
            return false;
        } else if (view.getX() < -visiblePartW) {
            return false;
        } else if (view.getY() < -visiblePartH) {
            return false;
        } else {
            ViewParent parent = view.getParent();
            if (parent == null) {
                return false;
            } else if (!(parent instanceof View)) {
                // A parent that is not a View means the top of the hierarchy was reached, so the
                // check passes.
                return true;
            } else {
                View parentView = (View) parent;
                // Position in the parent is x minus the parent's scroll; the required part must
                // fit within the parent's width and height.
                if (view.getX() - parentView.getScrollX() > parentView.getWidth() - visiblePartW) {
                    return false;
                } else if (view.getY() - parentView.getScrollY() > parentView.getHeight() - visiblePartH) {
                    return false;
                } else if (view.getX() - parentView.getScrollX() < -visiblePartW) {
                    return false;
                } else if (view.getY() - parentView.getScrollY() < -visiblePartH) {
                    return false;
                } else {
                    // The offset is added to the requirement for the parent; for example, x 100
                    // with no scroll and 540 required asks the parent for 640.
                    return isViewOnScreen(parentView, view.getX() - parentView.getScrollX() + visiblePartW, view.getY() - parentView.getScrollY() + visiblePartH);
                }
            }
        }
    }
}
