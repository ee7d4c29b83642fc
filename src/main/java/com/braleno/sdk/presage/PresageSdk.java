/*
 * Starts the Presage SDK with a token, giving it the activity's base context before start is
 * called.
 */
package com.braleno.sdk.presage;

import android.app.Activity;

import io.presage.Presage;

public class PresageSdk {

    public static void start(Activity activity, String token) {
        Presage.getInstance().setContext(activity.getBaseContext());
        Presage.getInstance().start(token);
    }
}
