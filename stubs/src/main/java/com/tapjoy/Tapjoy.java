/* Stand-in, not the real Tapjoy SDK: only the members the Braleno SDK calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import com.braleno.stubs.Viewer;

import java.util.Hashtable;

/** connect succeeds with any non-empty SDK key and fails with a missing or empty one. */
public final class Tapjoy {
    private static String sdkKey;
    private static String userConsent;
    private static boolean connected;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Tapjoy.sdkKey = sdkKey;
        boolean ok = sdkKey != null && !sdkKey.isEmpty();
        connected = ok;
        if (listener != null) {
            Viewer.post(() -> {
                if (ok) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            });
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }

    /** "1" or "0" as last set, or null. */
    public static String getUserConsent() {
        return userConsent;
    }

    /** Session tracking only; the stand-in has no sessions. */
    public static void onActivityStart(Activity activity) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
