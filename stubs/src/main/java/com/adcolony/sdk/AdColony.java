/* Stand-in, not the real AdColony SDK: only the members the Braleno adapters call. */
package com.adcolony.sdk;

import android.app.Activity;

import com.braleno.stubs.Viewer;

public class AdColony {
    private static String appId;
    private static String[] zoneIds;
    private static AdColonyAppOptions appOptions;
    static AdColonyRewardListener rewardListener;

    /** Keeps the app id, zone ids and options (the consent) for tests; true when the app id is well formed. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String id, String... zones) {
        appId = id;
        zoneIds = zones;
        appOptions = options;
        // The activity is ignored in this stub, unlike AdColony, which needs it.
        return Viewer.isValidPlacement(id);
    }

    public static String getAppId() {
        return appId;
    }

    public static String[] getZoneIds() {
        return zoneIds;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    /** Fills unless the zone id is missing or malformed. */
    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        Viewer.post(new Runnable() {
            public void run() {
                if (Viewer.isValidPlacement(zoneId)) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                else listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }
}
