/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** The app id of the last initialize, for tests. */
    public static String getAppId() {
        return appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call gives a new instance here, while the real SDK returns a singleton.
        return new RewardedVideoAd();
    }
}
