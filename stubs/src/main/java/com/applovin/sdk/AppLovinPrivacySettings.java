/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    /** The last consent set, or null, for tests. */
    public static Boolean hasUserConsent() {
        return hasUserConsent;
    }
}
