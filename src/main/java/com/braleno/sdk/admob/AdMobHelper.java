/*
 * Holds one process-wide AdMob request whose network extras reflect the user's ad-personalization
 * consent, and maps AdMob load error codes to readable names. initialize builds the request before
 * starting MobileAds, updateConsent rebuilds it, and every adapter reads it through getAdRequest,
 * so a consent change affects only loads started afterwards.
 */
package com.braleno.sdk.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdMobHelper {

    /**
     * Replaced, not mutated, on each consent change; null until initialize or updateConsent first
     * runs.
     */
    private static AdRequest adRequest;

    public static void initialize(final Activity activity, final String appId, final boolean consent) {
        buildAdRequest(consent);
        MobileAds.initialize(activity, appId);
    }

    private static void buildAdRequest(final boolean consent) {
        final Bundle extras = new Bundle();
        // "npa" = "1" requests non-personalized ads when the user has not given consent
        extras.putString("npa", consent ? "0" : "1");
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public static void updateConsent(final boolean consent) {
        buildAdRequest(consent);
    }

    /**
     * Any code outside the four listed constants yields UNKNOWN_ERROR.
     */
    static String describeError(final int code) {
        final String error;
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                error = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                error = "ERROR_CODE_INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                error = "ERROR_CODE_NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                error = "ERROR_CODE_NO_FILL";
                break;
            default:
                error = "UNKNOWN_ERROR";
        }
        return error;
    }

    public static AdRequest getAdRequest() {
        return adRequest;
    }
}
