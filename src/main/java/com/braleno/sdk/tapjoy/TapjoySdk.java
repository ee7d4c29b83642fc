/*
 * Connects Tapjoy with an SDK key, an empty flags table and no connect listener, after setting
 * consent, which is sent as "1" for true and "0" for false.
 */
package com.braleno.sdk.tapjoy;

import android.content.Context;

import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoySdk {

    public static void initialize(Context context, String sdkKey, boolean consent) {
        setUserConsent(consent);
        Tapjoy.connect(context, sdkKey, new Hashtable(), null);
    }

    public static void setUserConsent(boolean consent) {
        Tapjoy.setUserConsent(consent ? "1" : "0");
    }
}
