/*
 * Bridges the Chartboost SDK to the ActivityAdapter contract for interstitial and rewarded video
 * ads. initialize starts the SDK once with the app credentials. Each adapter then calls prepare to
 * cache an ad at the "Default" location, isReady to ask whether one is cached, and show to display
 * it. Chartboost reports events to one static delegate. The delegate forwards each event through
 * static weak references to whichever adapter last prepared that ad type, so only one adapter per
 * type gets callbacks at a time. The activity passed to prepare is kept weakly and reused by
 * pause, resume and destroy.
 */
package com.braleno.sdk.chartboost;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.models.AdResponse;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.lang.ref.WeakReference;

public class ChartboostAdapter extends ActivityAdapter {

    /**
     * Set by prepare to the most recent adapter of each type, so a later prepare of the same type
     * replaces the earlier one. The references are weak, so a discarded adapter can be collected,
     * and after that its callbacks are dropped.
     */
    private static WeakReference<ChartboostAdapter> interstitialRef, rewardedVideoRef;
    /**
     * Holds the activity from the last prepare call. It is null until prepare runs, and until then
     * pause, resume and destroy skip the Chartboost lifecycle calls.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Shared by all instances and installed on the SDK by the constructor. Every callback first
     * calls super, then reads the matching weak reference and does nothing if it is unset or
     * cleared. The location argument is ignored, and every request in this class uses "Default".
     */
    private static ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

        @Override public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            if (adapter != null) adapter.onLoaded();
        }

        @Override public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onLoaded();
        }

        @Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            // The error's enum constant name becomes the exception message.
            if (adapter != null) adapter.reportError(new SdkException(error.name()));
        }

        @Override public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.reportError(new SdkException(error.name()));
        }

        // Dismiss and close both report onClosed, so a single display can trigger it twice.
        @Override public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            if (adapter != null) adapter.onClosed();
        }

        @Override public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onClosed();
        }

        @Override public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            if (adapter != null) adapter.onClosed();
        }

        @Override public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onClosed();
        }

        @Override public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            if (adapter != null) adapter.onClicked();
        }

        @Override public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onClicked();
        }

        @Override public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            ChartboostAdapter adapter = interstitialRef == null ? null : interstitialRef.get();
            if (adapter != null) adapter.onShown();
        }

        @Override public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onShown();
        }

        // In-play failures go only to the base delegate, and no adapter is told.
        @Override public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInPlay(location, error);
        }

        // Completing a rewarded video is reported through onRewarded.
        @Override public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);
            ChartboostAdapter adapter = rewardedVideoRef == null ? null : rewardedVideoRef.get();
            if (adapter != null) adapter.onRewarded();
        }
    };

    /**
     * The data-collection restriction is applied before startWithAppId. Auto-caching is then
     * turned off, so ads are fetched only when prepare calls cacheInterstitial or
     * cacheRewardedVideo.
     */
    public static void initialize(Activity activity, String appId, String appSignature, boolean allowPersonalData) {
        setDataCollection(activity, allowPersonalData);
        Chartboost.startWithAppId(activity, appId, appSignature);
        Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, "null");
        Chartboost.onCreate(activity);
        Chartboost.setAutoCacheAds(false);
    }

    /**
     * Restricts Chartboost data collection unless personal data may be used.
     *
     * @param activity          Activity reference.
     * @param allowPersonalData Boolean indicating whether personal data may be collected
     */
    public static void setDataCollection(Activity activity, boolean allowPersonalData) {
        // The flag is negated: allowPersonalData true passes false (no restriction), and false
        // passes true.
        Chartboost.restrictDataCollection(activity, !allowPersonalData);
    }

    public ChartboostAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
        // The delegate is installed only when none is set, so creating more adapters does not
        // replace it. If another delegate was set first, it keeps receiving the events.
        if (Chartboost.getDelegate() == null) {
            Chartboost.setDelegate(chartboostDelegate);
        }
    }

    @Override public void pause() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) Chartboost.onPause(activity);
    }

    @Override public void resume() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) Chartboost.onResume(activity);
    }

    @Override public void prepare(Activity activity) {
        // Stored weakly so this adapter does not keep the activity alive.
        activityRef = new WeakReference<>(activity);
        // Runs the SDK's start and pause lifecycle steps for this activity before caching. A later
        // resume call forwards onResume.
        Chartboost.onStart(activity);
        Chartboost.onPause(activity);
        // This adapter is registered as the callback target before caching starts, so the didCache
        // or didFailToLoad event for this request reaches it.
        switch (getNetwork().adType) {
            case INTERSTITIAL:
                interstitialRef = new WeakReference<>(this);
                Chartboost.cacheInterstitial("Default");
                break;
            case REWARDED_VIDEO:
                rewardedVideoRef = new WeakReference<>(this);
                Chartboost.cacheRewardedVideo("Default");
                break;
            default:
                // Any other format reports an error instead of caching. No reference is set, so no
                // callback will arrive for it.
                reportError(new SdkException("Unknown ad format: " + getNetwork().adType));
        }
    }

    /**
     * Shows whatever is cached at "Default" without checking isReady. Display, click, close and
     * reward events then arrive through the delegate.
     */
    @Override public void show(Activity activity) {
        switch (getNetwork().adType) {
            case INTERSTITIAL:
                Chartboost.showInterstitial("Default");
                break;
            case REWARDED_VIDEO:
                Chartboost.showRewardedVideo("Default");
                break;
            default:
                reportError(new SdkException("Unknown ad format: " + getNetwork().adType));
        }
    }

    /**
     * Asks the SDK whether an ad is cached at the same "Default" location that prepare used. Any
     * other ad type is never ready.
     */
    @Override public boolean isReady() {
        switch (getNetwork().adType) {
            case INTERSTITIAL:
                return Chartboost.hasInterstitial("Default");
            case REWARDED_VIDEO:
                return Chartboost.hasRewardedVideo("Default");
        }
        return false;
    }

    @Override public synchronized void destroy() {
        super.destroy();
        // onDestroy is forwarded only if the activity from prepare is still alive.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) Chartboost.onDestroy(activity);
    }
}
