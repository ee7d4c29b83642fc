/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** The error code a load fails with while noFill is set. */
    public static final int NO_FILL = 204;
    /** Test switch: AppLovin loads take no placement id, so a test sets this to make them fail. */
    public static volatile boolean noFill;

    private static boolean initialized;
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    /** Whether initializeSdk has run, for tests. */
    public static boolean isInitialized() {
        return initialized;
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
