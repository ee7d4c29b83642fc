/*
 * Keeps a cached device location fed by GPS and network provider updates. getLocation stores a
 * weak context, registers the shared listener on the main thread when no manager exists or a
 * provider event has asked for a refresh, and then seeds the cache from the best provider's last
 * known fix. The listener replaces the cached fix by age and accuracy, and after the first fix it
 * registers again with a ten-minute interval. All state is static and shared by every caller.
 */
package com.braleno.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;

@SuppressLint("ResourceType")
public class LocationHelper {

    private static LocationManager locationManager;
    private static WeakReference<Context> contextRef;
    private static Location lastLocation;
    /**
     * Starts true so that the first getLocation call registers for updates; provider callbacks set
     * it again.
     */
    private static boolean needsLocationRefresh = true;

    public static void startLocationUpdates(final Context context) {
        // Without either location permission nothing is registered and the manager stays unset.
        if (!DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                !DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Registration is posted to the main thread because requestLocationUpdates without a
        // Looper argument needs a Looper on the calling thread.
        MainThread.post(new Runnable() {
            @SuppressLint("ResourceType")
            @Override
            public void run() {
                // Each provider is registered only when its permission is granted and the provider
                // is enabled, so both may be registered at once.
                boolean isGpsProviderEnabled = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (isGpsProviderEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getUpdateInterval(), 0, locationListener);
                }

                boolean isNetworkProviderEnabled = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (isNetworkProviderEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getUpdateInterval(), 0, locationListener);
                }
            }
        });
    }

    public static Location getLocation(Context context) {
        if (!DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                !DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
            return null;

        contextRef = new WeakReference<>(context);
        if (!isManagerReady() || needsLocationRefresh) {
            needsLocationRefresh = false;
            startLocationUpdates(context);
        }

        if (lastLocation == null) {
            // With enabledOnly false the best provider may be a disabled one, and its last known
            // fix can be null, in which case null is returned.
            lastLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
        }
        return getCachedLocation();
    }

    private static Location getCachedLocation() {
        return lastLocation;
    }

    public static boolean isManagerReady() {
        return locationManager != null;
    }

    private static int getUpdateInterval() {
        // If cached data exists, then the update interval is hard-coded.
        // Otherwise, we want our first refresh immediately.
        return (lastLocation == null) ? 0 : 10 * 60 * 1000; // 10 minutes
    }

    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Example: a cached fix 60 s old is replaced by any update, while one 20 s old with 15
            // m accuracy is replaced by a 10 m update but kept against a 25 m one.
            if (location != null) {

                // First fix: store it and request updates again with the regular interval.
                if (lastLocation == null) {
                    lastLocation = location;
                    Context context = null;
                    if (contextRef != null)
                        context = contextRef.get();
                    // Calling startLocationUpdates now that lastLocation is set registers the same
                    // listener with the 600000 ms interval; if the context has been collected,
                    // this step is skipped.
                    if (context != null)
                        startLocationUpdates(context);
                }

                // Now we just compare the times of the last fix vs the update.
                if (System.currentTimeMillis() - lastLocation.getTime() > 40 * 1000 /* 40 seconds */) {
                    // If old location is older than 40 seconds, then just replace with the newer updated location.
                    lastLocation = location;
                } else {
                    // Otherwise replace it when the update's accuracy radius is not larger than the cached one's.
                    if (lastLocation.getAccuracy() >= location.getAccuracy())
                        lastLocation = location;
                }
                // logWarning does nothing, so this line produces no output.
                Logger.logWarning("onLocationChanged", location.toString());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Any status or provider change makes the next getLocation call register again.
            needsLocationRefresh = true;
        }

        @Override
        public void onProviderEnabled(String provider) {
            needsLocationRefresh = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            needsLocationRefresh = true;
        }
    };
}
