/*
 * Initializes StartApp by recording the consent choice first, then initializing with the app id
 * and disabling the splash ad. Consent is stored under the "EULA" type with the current time, so a
 * later setUserConsent call records a new timestamp.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class StartAppSdk {

    public static void initialize(Context context, String appId, boolean gdprConsent) {
        setUserConsent(context, gdprConsent);
        // The context is cast to Activity, so initialize expects an activity context.
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();
    }

    public static void setUserConsent(Context context, boolean gdprConsent) {
        StartAppSDK.setUserConsent(context,
                "EULA",
                System.currentTimeMillis(),
                gdprConsent);
    }

}
