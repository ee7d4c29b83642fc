/*
 * Builds the JSON bodies for the SDK's init, ad and reward requests from a process-wide app ID and
 * from device, app, network and location details. Until setAppId succeeds, buildInitRequest logs
 * and returns null, while buildAdRequest throws IllegalStateException. Each builder returns null
 * when org.json reports a JSONException.
 */
package com.braleno.sdk.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.KeyValueFlag;
import com.braleno.sdk.utils.DeviceInfo;
import com.braleno.sdk.utils.LocationHelper;
import com.braleno.sdk.utils.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    private static final String TAG = RequestBuilder.class.getSimpleName();
    /**
     * Static, so one app ID serves every request in the process, and it is set once through
     * setAppId.
     */
    private static String appId;

    public static void setAppId(String appId) {
        // A null or empty value is rejected, and the first non-empty value sticks. Example:
        // setAppId("a") then setAppId("b") logs an error and keeps "a", while repeating
        // setAppId("a") passes the check and reassigns the same value.
        if (TextUtils.isEmpty(appId)) {
            Logger.error("App ID can't be empty");
        } else if (RequestBuilder.appId != null && !RequestBuilder.appId.equals(appId)) {
            Logger.error("App ID can't be set up more then once");
        } else {
            RequestBuilder.appId = appId;
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static final String buildInitRequest(Context context) {
        String initJson = null;
        if (appId == null) {
            Logger.error("App ID hasn't been setup yet");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("app_key", appId);
                // Consent here comes from AMSDK.getGdprConsent, whereas the ad body reads
                // DeviceInfo.hasGdprConsent.
                json.put("gdpr_consent", AMSDK.getGdprConsent(context));
                initJson = json.toString();
            } catch (JSONException e) {
                Logger.logError(TAG, "Error creating init request JSON message", e);
            }
        }
        return initJson;
    }

    public static String buildAdRequest(Context context, AdFormat adFormat) {
        String adRequestJson = null;
        if (appId == null) {
            // Unlike buildInitRequest, a missing app ID here throws instead of returning null, so
            // the calling task's doInBackground reports it as an error.
            throw new IllegalStateException("App ID hasn't been setup yet");
        }
        try {
            PackageInfo pi = DeviceInfo.getPackageInfo(context);
            Point size = DeviceInfo.getScreenSize(context);

            NetworkInfo ni = DeviceInfo.getActiveNetworkInfo(context);
            TelephonyManager tm = DeviceInfo.getTelephonyManager(context);
            Location location = LocationHelper.getLocation(context);
            // advertisingInfo, size and tm are dereferenced below without null checks, so these
            // helpers must return non-null values for the body to build.
            KeyValueFlag advertisingInfo = DeviceInfo.getAdvertisingInfo(context);

            // Android's JSONObject.put removes the key when the value is null, so each "pi == null
            // ? null" or "location == null ? null" branch leaves that key out instead of writing a
            // JSON null; for example, with no location neither "lt" nor "lo" appears.
            adRequestJson = new JSONObject()
                    .put("app_key", appId)
                    .put("at", adFormat.type)
                    .put("t_mode", AMSDK.isTestMode())
                    .put("ast", String.valueOf(-1))
                    .put("nsl", DeviceInfo.getInstalledNetworksJson())
                    .put("gdpr_consent", DeviceInfo.hasGdprConsent(context))
                    .put("app", new JSONObject()
                            .put("appn", pi == null ? null : pi.packageName)
                            .put("appvc", pi == null ? null : pi.versionCode)
                            .put("appvn", pi == null ? null : pi.versionName)
                    )
                    .put("device", new JSONObject()
                            .put("id_type", advertisingInfo.value)
                            .put("device_id", advertisingInfo.key)
                            .put("lat", advertisingInfo.enabled)
                            .put("os_version", Build.VERSION.RELEASE)
                            .put("sw", size.x)
                            .put("sh", size.y)
                            .put("sd", DeviceInfo.getScreenDensity(context))
                            .put("nt", ni == null ? null : ni.getTypeName())
                            .put("nst", ni == null ? null : ni.getSubtypeName())
                            .put("no", tm.getNetworkOperator())
                            .put("non", tm.getNetworkOperatorName())
                            .put("sc", tm.getSimCountryIso())
                            .put("ll", Locale.getDefault().toString())
                            .put("ma", Build.MANUFACTURER)
                            .put("mo", Build.MODEL)
                            .put("p", Build.PRODUCT)
                            .put("ot", DeviceInfo.getOrientationCode(context))
                            .put("dt", DeviceInfo.getDeviceType(context))
                            .put("lt", location == null ? null : location.getLatitude())
                            .put("lo", location == null ? null : location.getLongitude())
                    )
                    .put("sdk", new JSONObject()
                            .put("v", "1.11.4")
                            .put("t", "sdk")
                    )
                    .put("user", new JSONObject())
                    .toString();

        } catch (JSONException e) {
            Logger.logError(TAG, "Error creating init request JSON message", e);
        }
        return adRequestJson;
    }


    public static String buildRewardRequest(Context context, AdFormat adFormat) {
        String rewardRequestJson = null;
        try {
            KeyValueFlag advertisingInfo = DeviceInfo.getAdvertisingInfo(context);
            JSONObject json = new JSONObject();
            // The reward body takes its app key and user identifier from AMSDK rather than from
            // the appId field, and the advertising ID from DeviceInfo.
            json.put("app_key", AMSDK.getAppKey());
            json.put("user_id", AMSDK.getUserIdentifier());
            json.put("idfa", advertisingInfo.key);
            rewardRequestJson = json.toString();
        } catch (JSONException e) {
            Logger.logError(TAG, "Error creating reward tracking request JSON message", e);
        }
        return rewardRequestJson;
    }

}
