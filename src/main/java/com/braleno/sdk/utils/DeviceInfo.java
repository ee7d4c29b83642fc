/*
 * Static helpers that read device and app facts from a Context: package info, an advertising
 * identifier with fallbacks, screen size and density, network and telephony services, the tablet
 * flag, orientation, permission checks, installed ad networks and GDPR consent. The methods are
 * independent and keep no state. Most return platform values directly, while the identifier and
 * package lookups absorb failures and return a fallback or null.
 */
package com.braleno.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.braleno.sdk.AMSDK;
import com.braleno.sdk.R;
import com.braleno.sdk.models.AdNetwork;
import com.braleno.sdk.models.KeyValueFlag;
import com.braleno.sdk.network.NetworkFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("WeakerAccess")
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        // A failed lookup is passed to a logger whose error method does nothing, and null is
        // returned, so callers must handle null.
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "Error retrieving package name", e);
        }
        return info;
    }


    public static KeyValueFlag getAdvertisingInfo(Context context) {
        // Three sources are tried in order: the Play Services advertising id with its
        // limit-ad-tracking flag under the label GPID, then ANDROID_ID under HEX with flag true,
        // and finally a null value with an empty label and true. Catching Throwable also covers a
        // missing Play Services library and the IllegalStateException thrown when this runs on the
        // main thread.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            return new KeyValueFlag(adInfo.getId(), "GPID", adInfo.isLimitAdTrackingEnabled());
        } catch (Throwable ignored) {
        }

        try {
            return new KeyValueFlag(getAndroidId(context), "HEX", true);
        } catch (Throwable ignored) {
        }

        return new KeyValueFlag(null, "", true);
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; earlier releases use the deprecated getWidth and
        // getHeight, and both give pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceType(Context context) {
        String deviceType;
        // The answer comes entirely from the isTablet boolean resource, not from any screen
        // measurement.
        if (context.getResources().getBoolean(R.bool.isTablet))
            deviceType = "tablet";
        else
            deviceType = "smartphone";
        return deviceType;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the permission as granted when this process
        // holds it, not only when an IPC caller does.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * @return Device latest orientation (Configuration.ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE)
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * @return The code corresponding to the device orientation
     * <p><b>p</b> for portrait</p>
     * <p><b>l</b> for landscape</p>
     * <p><b>u</b> for unknown</p>
     */
    public static String getOrientationCode(Context context) {
        String orientation;
        // Portrait maps to "p" and landscape to "l"; ORIENTATION_UNDEFINED and any other value map
        // to "u".
        switch (getOrientation(context)) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "p";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "l";
                break;
            default:
                orientation = "u";
                break;
        }
        return orientation;
    }

    public static JSONArray getInstalledNetworksJson() {
        List<AdNetwork> installedNetworks = NetworkFactory.getAvailableNetworks();
        JSONArray jsonArray = new JSONArray();
        // A null network list yields an empty array; otherwise the array holds each network's key
        // in list order.
        if (installedNetworks != null) {
            for (AdNetwork adNetwork : installedNetworks) {
                jsonArray.put(adNetwork.networkKey);
            }
        }
        return jsonArray;
    }

    public static boolean hasGdprConsent(Context context) {
        AMSDK.GdprConsent gdprConsent = AMSDK.getGdprConsent(context);
        // Only AGREE and NOT_REQUIRED count as consent; any other state, null included, returns
        // false.
        return gdprConsent == AMSDK.GdprConsent.AGREE || gdprConsent == AMSDK.GdprConsent.NOT_REQUIRED;
    }

}
