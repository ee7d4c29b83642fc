/* Stand-in, not the real StartApp SDK: only the members the Braleno adapters call. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

import com.braleno.stubs.Viewer;

public class StartAppSDK {
    private static String appId;
    private static Boolean userConsent;

    /**
     * returnAds is ignored; in StartApp it enables return ads.
     */
    public static void init(Activity activity, String id, boolean returnAds) {
        appId = id;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        userConsent = enabled;
    }

    public static String getAppId() {
        return appId;
    }

    /** The last consent given, or null, for tests. */
    public static Boolean getUserConsent() {
        return userConsent;
    }

    /** StartApp ads take no placement id: a load fails, with this message, unless init had a well-formed app id. */
    public static String loadError() {
        return Viewer.isValidPlacement(appId) ? null : "Invalid app id: " + appId;
    }
}
