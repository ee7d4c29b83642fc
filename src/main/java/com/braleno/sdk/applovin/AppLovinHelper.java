/*
 * Starts the AppLovin SDK and forwards the user's consent to AppLovin's privacy settings;
 * initialize records consent before initializing the SDK so the setting is in place from the
 * start.
 */
package com.braleno.sdk.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinHelper {

    public static void initialize(final Context context, final String sdkKey, final boolean consent) {
        setConsent(context,consent);
        AppLovinSdk.initializeSdk(context);
    }

    public static void setConsent(final Context context, final boolean consent) {
        AppLovinPrivacySettings.setHasUserConsent(consent, context);
    }
}
