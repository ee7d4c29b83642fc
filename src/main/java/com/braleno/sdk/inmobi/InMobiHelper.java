/*
 * Builds one consent JSON object and passes it to the InMobi SDK, both at initialisation and on
 * later consent changes, so both paths send the same keys.
 */
package com.braleno.sdk.inmobi;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiHelper {

    public static void init(Context context, String accountId, boolean canCollectData) throws JSONException {
        InMobiSdk.init(context, accountId, buildConsentJson(canCollectData));
    }

    public static void updateGdprConsent(boolean canCollectData) throws JSONException {
        InMobiSdk.updateGDPRConsent(buildConsentJson(canCollectData));
    }

    public static JSONObject buildConsentJson(boolean canCollectData) throws JSONException {
        // For example, false gives {"gdpr_consent_available": false, "gdpr": "1"}; the "gdpr"
        // value is always the string "1".
        return new JSONObject()
                .put("gdpr_consent_available", canCollectData)
                .put("gdpr", "1");
    }
}
