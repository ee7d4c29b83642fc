/*
 * Initializes the SDK from server settings. init creates an instance and starts an InitRequest to
 * the server URL plus "/init", with this object as its listener. On success, the response and app
 * key are stored and the stored GDPR consent is reconciled with the server flag. Each
 * SDK-integrated partner is then initialized once, the ad formats named in the settings are
 * collected, and with auto load interstitial and rewarded loads are started. The activity is held
 * only until the request succeeds, fails or is cancelled. Static helpers check manifest entries
 * and dependencies, and read and write the consent in SharedPreferences.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.braleno.sdk.exceptions.ResponseReadException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetwork;
import com.braleno.sdk.models.InitResponse;
import com.braleno.sdk.models.Integration;
import com.braleno.sdk.network.NetworkFactory;
import com.braleno.sdk.request.InitRequest;
import com.braleno.sdk.request.RequestBuilder;
import com.braleno.sdk.request.ResponseListener;
import com.braleno.sdk.utils.ActivityUtils;
import com.braleno.sdk.utils.DeviceInfo;
import com.braleno.sdk.utils.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles SDK and ad network initialization.
 */
public class SdkInitializer implements ResponseListener<InitResponse> {

    private static final String TAG = SdkInitializer.class.getSimpleName();

    /**
     * The current settings request; requestSettings cancels any earlier one before replacing it.
     */
    private InitRequest settingsTask;

    /**
     * Set on success; isSettingsLoaded needs it non-null while error stays null.
     */
    private InitResponse response;
    /**
     * Set by onError, including cancellations routed through it; once set, isSettingsLoaded
     * returns false.
     */
    private Throwable error;

    /**
     * Needed by partner initialization and auto load; released in every result callback.
     */
    private Activity activity;

    /**
     * Null until a successful response supplies appKey.
     */
    public String appId;

    /**
     * Initializes the SDK and requests the publisher settings from the server.
     *
     * @param activity activity used for the initialization
     * @return SdkInitializer instance
     */
    public static SdkInitializer init(Activity activity) {
        // The line labelled APP_ID prints the package name, and the one labelled APP_KEY prints
        // RequestBuilder.getAppId().
        Logger.debug(String.format("Initializing braleno SDK [v%s]\nAPP_ID = %s\nAPP_KEY = %s",
                AMSDK.getVersion(),
                DeviceInfo.getPackageInfo(activity).packageName,
                RequestBuilder.getAppId()));
        Logger.logWarning(TAG, String.format("Publisher package name '%s'",
                DeviceInfo.getPackageInfo(activity).packageName));

        SdkInitializer instance = new SdkInitializer(activity);
        // The request is already started when the caller receives the instance.
        instance.requestSettings();
        return instance;
    }

    public SdkInitializer(Activity activity) {
        this.activity = activity;
    }

    private void requestSettings() {
        if (settingsTask != null) {
            // Any earlier request is cancelled before a new one takes its place.
            settingsTask.cancel(true);
        }
        settingsTask = new InitRequest(activity);
        settingsTask.setListener(this);
        settingsTask.execute(serverUrl() + "/init");
    }

    /**
     * The ad server's address, for both the init and the ad requests: the "braleno.server" system
     * property, else the production server.
     */
    static String serverUrl() {
        // Read on every call, so setting the property changes the server for later requests.
        return System.getProperty("braleno.server", "https://ads.example");
    }

    @Override
    public void onSuccess(InitResponse response) {
        // Stored before the network check, so the app key is kept even when no networks arrive.
        this.response = response;
        this.appId = response.appKey;
        try {
            // Returning here still runs the finally block, but consent is not reconciled and
            // nothing is auto loaded.
            if (response.networks == null || response.networks.length < 1) {
                Logger.error("No ad network received from server. Please check your ad networks settings");
                return;
            }
            List<AdNetwork> initedNetworks = new ArrayList<>();
            List<AdFormat> networkTypes = new ArrayList<>();

            AMSDK.GdprConsent consent = AMSDK.getGdprConsent(activity);
            if (consent == AMSDK.GdprConsent.UNKNOWN ||
                    consent == AMSDK.GdprConsent.NOT_REQUIRED) {
                // A stored consent of UNKNOWN or NOT_REQUIRED is replaced by the server's
                // gdpr flag. Other stored values are kept.
                consent = response.gdpr ? AMSDK.GdprConsent.UNKNOWN : AMSDK.GdprConsent.NOT_REQUIRED;
                // For example, a stored UNKNOWN with the server's gdpr flag false becomes
                // NOT_REQUIRED and is saved.
                AMSDK.setGdprConsent(activity, consent);
            }

            for (InitResponse.PartnerConfig network : response.networks) {
                // Null or unnamed entries are logged and skipped, placements included.
                if (network == null || network.networkName == null) {
                    Logger.logDebug(TAG, network == null ? "NULL" : network.describe());
                    continue;
                }
                // A repeated SDK network skips the whole entry, placements included. Only SDK
                // integrations are recorded, so repeated non-SDK entries are not skipped.
                if (initedNetworks.contains(AdNetwork.fromKey(network.networkName))) {
                    continue;
                }
                if (network.intType == Integration.Type.SDK) {
                    Logger.logWarning(TAG, "Initializing " + network.networkName);
                    try {
                        // A false return only means no init logic exists for this network. The
                        // consent passed in is read after the reconciliation above.
                        if (!NetworkFactory.initializeNetwork(activity, network,
                                DeviceInfo.hasGdprConsent(activity))) {
                            Logger.logDebug(TAG, "No initialization logic found for network - " + network.networkName);
                        }
                    } catch (Throwable ex) {
                        Logger.error("Error initializing partner SDK (" + network.networkName + ")\n"
                                + Logger.formatThrowable(ex));
                    }
                    // Recorded even after a failed init, so a later entry with the same name is
                    // not tried again in this pass.
                    initedNetworks.add(AdNetwork.fromKey(network.networkName));
                }
                // Formats are gathered from every named entry, whether or not it is
                // SDK-integrated.
                for (InitResponse.PlacementConfig placement : network.formats) {
                    if (placement == null || placement.adType == null) {
                        Logger.logDebug(TAG, network.networkName + " has no ad format or unknown format name");
                        continue;
                    }
                    // Keeps each format once, in first-seen order.
                    if (!networkTypes.contains(placement.adType)) {
                        if (!networkTypes.contains(placement.adType)) {
                            networkTypes.add(placement.adType);
                        }
                    }
                }
            }

            if (AMSDK.isAutoLoad()) {
                // Both INTERSTITIAL and VIDEO go to AMInterstitial; formats without a case, such
                // as BANNER, are not loaded here.
                for (AdFormat type : networkTypes) {
                    switch (type) {
                        case INTERSTITIAL:
                        case VIDEO:
                            AMInterstitial.load(activity);
                            break;
                        case REWARDED_VIDEO:
                            AMRewardedVideo.load(activity);
                            break;
                    }
                }
            }
        } finally {
            // Clears the activity after an early return or an exception too.
            activity = null;
        }
    }

    @Override
    public void onError(Throwable t) {
        this.error = t;
        activity = null;
        Logger.error("Error loading settings: " + Logger.formatThrowable(t));
    }

    @Override
    public void onCancelled(boolean noInternet) {
        activity = null;
        // Cancellation is turned into an error so that it is recorded the same way as a failure.
        if (noInternet) {
            onError(new ResponseReadException("No internet connection"));
        } else {
            onError(new IllegalStateException("Publisher settings download canceled"));
        }
    }

    boolean isSettingsLoaded() {
        return response != null && error == null;
    }

    boolean isSettingsTaskFinished() {
        // False before a request exists; true once the task has finished, whatever its outcome.
        return settingsTask != null && settingsTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    InitResponse.PartnerConfig[] getNetworks() {
        // Null before a successful response.
        return response == null ? null : response.networks;
    }

    /**
     * Checks that the manifest entries and the required dependencies are present.
     *
     * @param context context used for the checks
     * @throws SdkException if a requirement is not met
     */
    public static void checkRequirements(Context context) throws SdkException {
        // Checks run in order, and the first unmet requirement throws.
        if (context == null) {
            throw new SdkException("Context can't be null");
        }

        if (!ActivityUtils.isActivityRegistered(context, AMActivity.class)) {
            throw new SdkException("The activity " +
                    AMActivity.class.getName() +
                    " not present in AndroidManifest. SDK could not be initialized.");
        }

        if (!ActivityUtils.isActivityRegistered(context, AMBrowser.class)) {
            throw new SdkException("The activity " +
                    AMBrowser.class.getName() +
                    " not present in AndroidManifest. SDK could not be initialized.");
        }

        if (!DeviceInfo.hasPermission(context, "android.permission.INTERNET")) {
            throw new SdkException("Manifest is missing INTERNET permissions. SDK could not be initialized.");
        }
        if (!DeviceInfo.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            throw new SdkException("Manifest is missing ACCESS_NETWORK_STATE permissions. SDK could not be initialized.");
        }

        try {
            // Touching the class literal throws NoClassDefFoundError when the library is absent at
            // runtime, which is turned into an SdkException.
            AdvertisingIdClient.class.getName();
        } catch (NoClassDefFoundError e) {
            throw new SdkException("Missing base Play Services dependency. SDK could not be initialized.");
        }
        try {
            AppCompatActivity.class.getName();
        } catch (NoClassDefFoundError e) {
            throw new SdkException("Missing appcompat-v7 dependency. SDK could not be initialized.");
        }


        // Missing partner libraries are only logged; they do not stop initialization.
        List<AdNetwork> availableNetworks = NetworkFactory.getAvailableNetworks();

        // UNKNOWN is skipped because it names no library.
        for (AdNetwork network : AdNetwork.values()) {
            if (network == AdNetwork.UNKNOWN) continue;
            if (!availableNetworks.contains(network)) {
                Logger.error("Missing " + network.networkKey + " dependency");
            }
        }
    }

    public boolean hasNetwork(String networkName){
        // Returns false before a successful response or for a null name.
        if (networkName == null || response == null || response.networks == null){
            return false;
        }
        for (int i = 0; i < response.networks.length; i++){
            // Entries skipped during init (null, or without networkName) are still present in the
            // array, and never match.
            if (response.networks[i] != null && networkName.equals(response.networks[i].networkName))return true;
        }
        return false;
    }

    static AMSDK.GdprConsent getSavedGdprConsent(Context context) {
        // An absent key gives UNKNOWN. Otherwise the stored int is mapped with getByValue; the
        // default 0 is never used, because the key is known to exist.
        return !context.getApplicationContext()
                .getSharedPreferences(AMSDK.class.getName(), Context.MODE_PRIVATE)
                .contains(AMSDK.GdprConsent.class.getName()) ?
                AMSDK.GdprConsent.UNKNOWN :
                AMSDK.GdprConsent.getByValue(
                        context.getApplicationContext()
                                .getSharedPreferences(AMSDK.class.getName(), Context.MODE_PRIVATE)
                                .getInt(AMSDK.GdprConsent.class.getName(), 0));
    }

    static void saveGdprConsent(Context context, AMSDK.GdprConsent consent) {
        // apply writes in the background, so the value is readable at once but reaches disk later.
        context.getApplicationContext()
                .getSharedPreferences(AMSDK.class.getName(), Context.MODE_PRIVATE)
                .edit()
                .putInt(AMSDK.GdprConsent.class.getName(), consent.value)
                .apply();
    }
}
