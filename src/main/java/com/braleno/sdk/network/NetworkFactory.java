/*
 * Chooses and creates the adapter class for a mediated network and ad format, starts partner SDKs,
 * passes GDPR consent changes on to them, and reports which partner SDKs are on the classpath.
 * Adapter creation first checks for API integration, which gets an adapter from the webbrowser
 * package. Otherwise it maps the network name to an AdNetwork and picks a class by network and,
 * for some networks, by format. Any combination it does not handle yields null, so callers must
 * check the result. Initialization and consent updates also switch on the network and hand the
 * work to each network's helper or adapter.
 */
package com.braleno.sdk.network;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.adcolony.AdColonyAdapter;
import com.braleno.sdk.admob.AdMobBanner;
import com.braleno.sdk.admob.AdMobHelper;
import com.braleno.sdk.admob.AdMobInterstitial;
import com.braleno.sdk.admob.AdMobRewardedVideo;
import com.braleno.sdk.applovin.AppLovinBanner;
import com.braleno.sdk.applovin.AppLovinHelper;
import com.braleno.sdk.applovin.AppLovinIncentivized;
import com.braleno.sdk.applovin.AppLovinInterstitial;
import com.braleno.sdk.chartboost.ChartboostAdapter;
import com.braleno.sdk.facebook.FacebookBannerAdapter;
import com.braleno.sdk.facebook.FacebookInterstitialAdapter;
import com.braleno.sdk.facebook.FacebookRewardedVideoAdapter;
import com.braleno.sdk.inmobi.InMobiBannerAdapter;
import com.braleno.sdk.inmobi.InMobiHelper;
import com.braleno.sdk.inmobi.InMobiInterstitialAdapter;
import com.braleno.sdk.mobvista.MobVistaHelper;
import com.braleno.sdk.mobvista.MobVistaInterstitialVideoAdapter;
import com.braleno.sdk.mobvista.MobVistaNativeAdapter;
import com.braleno.sdk.mobvista.MobVistaRewardVideoAdapter;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetwork;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.InitResponse;
import com.braleno.sdk.models.Integration;
import com.braleno.sdk.mytarget.MyTargetBannerAdapter;
import com.braleno.sdk.mytarget.MyTargetFullscreenAdapter;
import com.braleno.sdk.mytarget.MyTargetInitializer;
import com.braleno.sdk.presage.PresageInterstitialAdapter;
import com.braleno.sdk.presage.PresageOptinVideoAdapter;
import com.braleno.sdk.presage.PresageSdk;
import com.braleno.sdk.startapp.StartAppAdAdapter;
import com.braleno.sdk.startapp.StartAppBannerAdapter;
import com.braleno.sdk.startapp.StartAppSdk;
import com.braleno.sdk.tapjoy.TapjoyAdapter;
import com.braleno.sdk.tapjoy.TapjoySdk;
import com.braleno.sdk.unityads.UnityAdsAdapter;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.vungle.VungleAdapter;
import com.braleno.sdk.webbrowser.WebViewBannerAdapter;
import com.braleno.sdk.webbrowser.AMActivityAdapter;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.BuildConfig;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.mobvista.msdk.MobVistaSDK;
import com.my.target.common.MyTargetVersion;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.Vungle;

import io.presage.Presage;

import java.util.ArrayList;
import java.util.List;

/**
 * Network instances factory
 */
public class NetworkFactory {

    /**
     * Instantiate fullscreen ad adapter
     *
     * @param eventListener Listener
     * @param mediator      {@link AdResponse.MediationNetwork} object
     * @return {@link ActivityAdapter} object
     */
    public static ActivityAdapter createFullscreenAdapter(final AdapterListener eventListener, final AdResponse.MediationNetwork mediator) {
        // Stays null unless a branch below assigns it, so a null mediator returns null.
        ActivityAdapter adapter = null;
        if (mediator != null) {
            // API integration is chosen before the network name is read, so such a mediator needs
            // no networkName.
            if (mediator.intType == Integration.Type.API) {
                adapter = new AMActivityAdapter(eventListener, mediator);
            } else if (mediator.networkName != null) {
                // Enum values with no case here fall through and leave the adapter null.
                switch (AdNetwork.fromKey(mediator.networkName)) {
                    case APPLOVIN:
                        // Networks with format-specific classes check adType; any other format
                        // leaves the adapter null. For example, an AppLovin banner mediator
                        // returns null here.
                        if (mediator.adType == AdFormat.INTERSTITIAL) {
                            adapter = new AppLovinInterstitial(eventListener, mediator);
                        } else if (mediator.adType == AdFormat.REWARDED_VIDEO) {
                            adapter = new AppLovinIncentivized(eventListener, mediator);
                        }
                        break;
                    case ADCOLONY:
                        // One class serves both AdColony formats; its constructor installs the
                        // reward listener itself when adType is rewarded video.
                        adapter = new AdColonyAdapter(eventListener, mediator);
                        break;
                    // Unity Ads, Vungle, Tapjoy, Chartboost, StartApp, InMobi and MyTarget each
                    // use a single class whatever the format.
                    case UNITY_ADS:
                        adapter = new UnityAdsAdapter(eventListener, mediator);
                        break;
                    case VUNGLE:
                        adapter = new VungleAdapter(eventListener, mediator);
                        break;
                    case TAPJOY:
                        adapter = new TapjoyAdapter(eventListener, mediator);
                        break;
                    case OGURY:
                        if (mediator.adType == AdFormat.INTERSTITIAL) {
                            adapter = new PresageInterstitialAdapter(eventListener, mediator);
                        } else if (mediator.adType == AdFormat.REWARDED_VIDEO) {
                            adapter = new PresageOptinVideoAdapter(eventListener, mediator);
                        }
                        break;
                    case ADMOB:
                        if (mediator.adType == AdFormat.INTERSTITIAL) {
                            adapter = new AdMobInterstitial(eventListener, mediator);
                        } else if (mediator.adType == AdFormat.REWARDED_VIDEO) {
                            adapter = new AdMobRewardedVideo(eventListener, mediator);
                        }
                        break;
                    case CHARTBOOST:
                        adapter = new ChartboostAdapter(eventListener, mediator);
                        break;
                    // Facebook is the only format-checked case with a final else, so it never
                    // leaves the adapter null.
                    case FACEBOOK:
                        if (mediator.adType == AdFormat.INTERSTITIAL) {
                            adapter = new FacebookInterstitialAdapter(eventListener, mediator);
                        } else if (mediator.adType == AdFormat.REWARDED_VIDEO) {
                            adapter = new FacebookRewardedVideoAdapter(eventListener, mediator);
                        } else {
                            // Other formats end up with the MyTarget adapter
                            adapter = new MyTargetFullscreenAdapter(eventListener, mediator);
                        }
                        break;
                    case MOBVISTA:
                        if (mediator.adType == AdFormat.INTERSTITIAL) {
                            adapter = new MobVistaInterstitialVideoAdapter(eventListener, mediator);
                        } else if (mediator.adType == AdFormat.REWARDED_VIDEO) {
                            adapter = new MobVistaRewardVideoAdapter(eventListener, mediator);
                        }
                        break;
                    case STARTAPP:
                        adapter = new StartAppAdAdapter(eventListener, mediator);
                        break;
                    case INMOBI:
                        adapter = new InMobiInterstitialAdapter(eventListener, mediator);
                        break;
                    case MYTARGET:
                        adapter = new MyTargetFullscreenAdapter(eventListener, mediator);
                        break;
                }
            }
        }

        return adapter;
    }

    /**
     * Instantiate banner {@link ViewAdapter}
     *
     * @param eventListener Listener
     * @param mediator      {@link AdResponse.MediationNetwork} object
     * @return {@link ViewAdapter} object, or null if the network has none
     */
    public static BaseAdapter createAdInstance(final AdapterListener eventListener, AdResponse.MediationNetwork mediator) {
        // Declared as ViewAdapter, so every branch must create a view-based adapter even though
        // the method returns BaseAdapter.
        ViewAdapter adapter = null;
        if (mediator != null) {
            // API-integrated banners get the web view adapter regardless of networkName.
            if (mediator.intType == Integration.Type.API) {
                adapter = new WebViewBannerAdapter(eventListener, mediator);
            } else if (mediator.networkName != null) {
                // Only seven networks have banner adapters and adType is not consulted; others
                // such as AdColony, Unity Ads or Vungle return null.
                switch (AdNetwork.fromKey(mediator.networkName)) {
                    case ADMOB:
                        adapter = new AdMobBanner(eventListener, mediator);
                        break;
                    case FACEBOOK:
                        adapter = new FacebookBannerAdapter(eventListener, mediator);
                        break;
                    case MOBVISTA:
                        adapter = new MobVistaNativeAdapter(eventListener, mediator);
                        break;
                    case APPLOVIN:
                        adapter = new AppLovinBanner(eventListener, mediator);
                        break;
                    case MYTARGET:
                        adapter = new MyTargetBannerAdapter(eventListener, mediator);
                        break;
                    case INMOBI:
                        adapter = new InMobiBannerAdapter(eventListener, mediator);
                        break;
                    case STARTAPP:
                        adapter = new StartAppBannerAdapter(eventListener, mediator);
                        break;
                }
            }
        }

        return adapter;
    }

    /**
     * Starts one partner's SDK and returns true once its helper returns without throwing. It
     * returns false for missing input or a network with no case. Helper exceptions are not caught
     * here and reach the caller through the throws clause.
     */
    public static boolean initializeNetwork(Activity activity, InitResponse.PartnerConfig partner, boolean gdprConsent) throws Throwable {
        if (activity == null || partner == null || partner.networkName == null)
            return false;
        // Only matched cases set success, so an unmatched network keeps false.
        boolean success = false;
        switch (AdNetwork.fromKey(partner.networkName)) {
            case STARTAPP:
                StartAppSdk.initialize(activity, partner.appId, gdprConsent);
                success = true;
                break;
            // MyTarget is not started here; only the consent flag is handed to
            // MyTargetInitializer.
            case MYTARGET:
                success = true;
                MyTargetInitializer.setConsent(gdprConsent);
                break;
            // Credentials passed differ by network: MobVista and Chartboost take key and appId,
            // Tapjoy and AppLovin only key, AdColony the whole partner config, and the rest only
            // appId.
            case MOBVISTA:
                MobVistaHelper.init(activity, partner.key, partner.appId, gdprConsent);
                success = true;
                break;
            case VUNGLE:
                // Placement ids are collected in array order. A null formats array throws a
                // NullPointerException here, and the exception is passed to the caller.
                List<String> ids = new ArrayList<>();
                // A Vungle partner with an empty formats array initializes with an empty id list.
                for (int i = 0; i < partner.formats.length; i++)
                    ids.add(partner.formats[i].placementId);
                VungleAdapter.initialize(activity, partner.appId, ids, gdprConsent);
                success = true;
                break;
            case TAPJOY:
                TapjoySdk.initialize(activity, partner.key, gdprConsent);
                success = true;
                break;
            case APPLOVIN:
                AppLovinHelper.initialize(activity, partner.key, gdprConsent);
                success = true;
                break;
            case CHARTBOOST:
                ChartboostAdapter.initialize(activity, partner.appId, partner.key, gdprConsent);
                success = true;
                break;
            case ADMOB:
                AdMobHelper.initialize(activity, partner.appId, gdprConsent);
                success = true;
                break;
            case ADCOLONY:
                // AdColonyAdapter.initialize only logs whether AdColony.configure succeeded, so
                // this case returns true whatever that result was.
                AdColonyAdapter.initialize(activity, partner, gdprConsent);
                success = true;
                break;
            // Facebook gets no setup call here and is still reported as initialized.
            case FACEBOOK:
                success = true;
                break;
            case INMOBI:
                InMobiHelper.init(activity, partner.appId, gdprConsent);
                success = true;
                break;
            case OGURY:
                // Ogury is started without the consent flag.
                PresageSdk.start(activity, partner.appId);
                success = true;
                break;
            case UNITY_ADS:
                UnityAdsAdapter.initialize(activity, partner.appId, gdprConsent);
                success = true;
                break;
        }
        return success;
    }

    /**
     * Re-applies consent to each partner; it does not call initializeNetwork. Null partners are
     * skipped.
     */
    public static void applyConsentToAll(Activity activity, InitResponse.PartnerConfig[] partners, boolean gdprConsent) {
        // A null array makes this a no-op.
        if (partners != null) {
            for (InitResponse.PartnerConfig partner : partners) {
                if (partner == null) {
                    continue;
                }

                // Each partner has its own try block, so an exception from one partner is logged
                // and the loop goes on to the rest.
                try {
                    applyConsent(activity, partner, gdprConsent);
                } catch (Throwable t) {
                    Logger.logDebug("Error initializing partner", partner.networkName + ": " + t);
                }
            }
        }
    }

    /**
     * Passes a changed consent flag on to a partner; invalid input returns without action.
     * Facebook and Ogury have no case, so nothing is sent to them.
     */
    public static void applyConsent(Activity activity, InitResponse.PartnerConfig partner, boolean gdprConsent) throws Throwable {
        if (activity == null || partner == null || partner.networkName == null)
            return;
        switch (AdNetwork.fromKey(partner.networkName)) {
            case APPLOVIN:
                AppLovinHelper.setConsent(activity, gdprConsent);
                break;
            case ADCOLONY:
                // For AdColony, consent is applied by running the whole configuration again with
                // the new privacy options and the partner's placement ids.
                AdColonyAdapter.configure(activity, partner, gdprConsent);
                break;
            case CHARTBOOST:
                ChartboostAdapter.setDataCollection(activity, gdprConsent);
                break;
            case ADMOB:
                AdMobHelper.updateConsent(gdprConsent);
                break;
            case INMOBI:
                InMobiHelper.updateGdprConsent(gdprConsent);
                break;
            case UNITY_ADS:
                UnityAdsAdapter.setGdprConsent(activity, gdprConsent);
                break;
            case STARTAPP:
                StartAppSdk.setUserConsent(activity, gdprConsent);
                break;
            case TAPJOY:
                TapjoySdk.setUserConsent(gdprConsent);
                break;
            case VUNGLE:
                VungleAdapter.updateConsent(gdprConsent);
                break;
            case MOBVISTA:
                MobVistaHelper.updatePrivacy(activity, gdprConsent);
                break;
            case MYTARGET:
                MyTargetInitializer.applyConsent(gdprConsent);
                break;
        }
    }

    /**
     * Get the list of networks whose SDKs are bundled with the app
     *
     * @return The networks list
     */
    public static List<AdNetwork> getAvailableNetworks() {
        // Networks are appended in probe order, which is the order of the returned list. The list
        // grows past its initial capacity when more than six SDKs are found.
        ArrayList<AdNetwork> list = new ArrayList<>(6);

        // Each probe throws NoClassDefFoundError when the network SDK is missing
        try {
            // Only NoClassDefFoundError is caught, so any other error from a probe propagates out
            // of the method.
            AppLovinSdk.class.getName();
            list.add(AdNetwork.APPLOVIN);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            InMobiSdk.class.getName();
            list.add(AdNetwork.INMOBI);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            MobVistaSDK.class.getName();
            list.add(AdNetwork.MOBVISTA);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            StartAppSDK.class.getName();
            list.add(AdNetwork.STARTAPP);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            Tapjoy.class.getName();
            list.add(AdNetwork.TAPJOY);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            UnityAds.class.getName();
            list.add(AdNetwork.UNITY_ADS);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            Chartboost.class.getName();
            list.add(AdNetwork.CHARTBOOST);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            AdColony.class.getName();
            list.add(AdNetwork.ADCOLONY);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            Vungle.class.getName();
            list.add(AdNetwork.VUNGLE);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            MobileAds.class.getName();
            list.add(AdNetwork.ADMOB);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            Presage.class.getName();
            list.add(AdNetwork.OGURY);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            // Facebook is probed through the BuildConfig class of the com.facebook.ads package.
            BuildConfig.class.getName();
            list.add(AdNetwork.FACEBOOK);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        try {
            MyTargetVersion.class.getName();
            list.add(AdNetwork.MYTARGET);
        } catch (NoClassDefFoundError e) {
            // Not included
        }

        // An empty list means none of the probed SDKs is present.
        return list;
    }
}
