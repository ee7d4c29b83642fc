package com.braleno.sdk.startapp;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class StartAppSdk {

    public static void initialize(Context c, String AppID, boolean gdpr) {
        // Consent is recorded before init, timestamped with the current time.
        setUserConsent(c, gdpr);
        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        StartAppSDK.init((Activity) c, AppID, false);
        StartAppAd.disableSplash();
    }

    public static void setUserConsent(Context c, boolean gdpr) {
        StartAppSDK.setUserConsent(c,
                "EULA",
                System.currentTimeMillis(),
                gdpr);
    }

}
