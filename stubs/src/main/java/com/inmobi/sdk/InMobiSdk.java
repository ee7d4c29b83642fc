/* Stand-in, not the real InMobi SDK: only the members the Braleno adapters call. */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    public static void init(Context context, String id, JSONObject gdprConsent) {
        accountId = id;
        consent = gdprConsent;
    }

    public static void updateGDPRConsent(JSONObject gdprConsent) {
        consent = gdprConsent;
    }

    public static String getAccountId() {
        return accountId;
    }

    /** The last consent object given, for tests. */
    public static JSONObject getConsent() {
        return consent;
    }
}
