/* Stand-in, not the real Chartboost SDK: only the members the Braleno adapters call. */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.braleno.stubs.Viewer;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/** Caches ads per location; all events go to the one delegate. */
public class Chartboost {
    public enum CBFramework {
        CBFrameworkUnity
    }

    private static String appId, appSignature;
    private static boolean dataCollectionRestricted;
    private static ChartboostDelegate delegate;
    private static final Set<String> interstitials = new HashSet<>(), rewardedVideos = new HashSet<>();

    /**
     * This stub only stores the id and signature, which cache later checks; the real SDK starts a
     * session here.
     */
    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSignature() {
        return appSignature;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    /** The consent as Chartboost holds it (restricted = no consent), for tests. */
    public static boolean isDataCollectionRestricted() {
        return dataCollectionRestricted;
    }

    public static void setFramework(CBFramework framework, String version) {
    }

    /**
     * Ignored in this stub: nothing is cached again after a show, so each show needs a new cache
     * call, whereas real Chartboost caches automatically while auto-cache is on.
     */
    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static ChartboostDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * These lifecycle calls do nothing in this stub; the real SDK follows the activity through
     * them.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(String location) {
        cache(location, false);
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showInterstitial(String location) {
        show(location, false);
    }

    public static void showRewardedVideo(String location) {
        show(location, true);
    }

    private static void cache(final String location, final boolean rewarded) {
        Viewer.post(new Runnable() {
            public void run() {
                CBImpressionError error = !Viewer.isValidPlacement(appId) || !Viewer.isValidPlacement(appSignature)
                        ? CBImpressionError.SESSION_NOT_STARTED
                        : Viewer.isValidPlacement(location) ? null : CBImpressionError.INVALID_LOCATION;
                if (error == null) (rewarded ? rewardedVideos : interstitials).add(location);
                if (delegate == null) return;
                if (error != null && rewarded) delegate.didFailToLoadRewardedVideo(location, error);
                else if (error != null) delegate.didFailToLoadInterstitial(location, error);
                else if (rewarded) delegate.didCacheRewardedVideo(location);
                else delegate.didCacheInterstitial(location);
            }
        });
    }

    private static void show(final String location, final boolean rewarded) {
        final boolean cached = (rewarded ? rewardedVideos : interstitials).remove(location);
        if (cached) {
            Viewer.show("chartboost", new Viewer.Ad() {
                public void click() {
                    if (delegate == null) return;
                    if (rewarded) delegate.didClickRewardedVideo(location);
                    else delegate.didClickInterstitial(location);
                }

                public void close() {
                    if (delegate == null) return;
                    if (rewarded) {
                        delegate.didCloseRewardedVideo(location);
                        delegate.didDismissRewardedVideo(location);
                    } else {
                        delegate.didCloseInterstitial(location);
                        delegate.didDismissInterstitial(location);
                    }
                }

                public void finish() {
                    if (rewarded && delegate != null) delegate.didCompleteRewardedVideo(location, 1);
                }
            });
        }
        Viewer.post(new Runnable() {
            public void run() {
                if (delegate == null) return;
                if (!cached && rewarded) delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND);
                else if (!cached) delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
                else if (rewarded) delegate.didDisplayRewardedVideo(location);
                else delegate.didDisplayInterstitial(location);
            }
        });
    }
}
