/*
 * Connects the AdColony SDK to the mediation layer for fullscreen and rewarded ads. Both SDK
 * listeners are static and shared by every adapter. Each callback finds its adapter by looking up
 * the zone id in a shared map of weak references. prepare registers the adapter under its
 * placement id and then requests an ad, the fill callback stores the interstitial on that adapter,
 * and show plays it. destroy removes the registration only while it still points at this adapter,
 * then releases the held interstitial.
 */
package com.braleno.sdk.adcolony;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.InitResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdColonyAdapter extends ActivityAdapter {

    /**
     * Set by the fill callback and cleared by prepare and destroy; isReady and show depend on it.
     */
    private AdColonyInterstitial interstitial;

    /**
     * Maps a zone id to an adapter. A later registration for the same zone replaces the earlier
     * one, so callbacks reach the newest adapter. An adapter that has been collected resolves to
     * null.
     */
    private static Map<String, WeakReference<AdColonyAdapter>> instances = new HashMap<>();

    private static AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            // A callback for a zone with no live registered adapter is dropped silently.
            AdColonyAdapter adapter = findInstance(adColonyInterstitial.getZoneID());
            if (adapter != null) {
                // The interstitial is stored before onLoaded, so isReady already returns true when
                // the load event is reported.
                adapter.interstitial = adColonyInterstitial;
                adapter.onLoaded();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            AdColonyAdapter adapter = findInstance(zone.getZoneID());
            if (adapter != null) {
                adapter.reportError(new SdkException("onRequestNotFilled, zoneId=" + zone.getZoneID() + " type=" + zone.getZoneType() + " valid=" + zone.isValid()));
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            AdColonyAdapter adapter = findInstance(ad.getZoneID());
            if (adapter != null) {
                adapter.onShown();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            AdColonyAdapter adapter = findInstance(ad.getZoneID());
            if (adapter != null) {
                adapter.onClosed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            AdColonyAdapter adapter = findInstance(ad.getZoneID());
            if (adapter != null) {
                adapter.onClicked();
            }
        }
    };

    private static AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            AdColonyAdapter adapter = findInstance(reward.getZoneID());
            if (adapter != null) {
                adapter.onRewarded();
            }
        }
    };

    /**
     * Returns null for a null zone id, an unregistered zone, or a collected adapter.
     */
    private synchronized static AdColonyAdapter findInstance(String zoneId) {
        AdColonyAdapter adapter;
        if (zoneId != null && instances != null) {
            WeakReference<AdColonyAdapter> ref = instances.get(zoneId);
            adapter = ref == null ? null : ref.get();
        } else {
            adapter = null;
        }
        return adapter;
    }

    public static void initialize(Activity activity, InitResponse.PartnerConfig partner, boolean gdprConsent) {
        // The configure result is only logged; nothing is returned to the caller.
        boolean success = configureSdk(activity, partner, gdprConsent);
        Logger.logWarning(AdColonyAdapter.class.getSimpleName(), "AdColony initialization " + (success ? "succeeded" : "failed"));
    }

    public static void configure(Activity activity, InitResponse.PartnerConfig partner, boolean gdprConsent) {
        configureSdk(activity, partner, gdprConsent);
    }

    /**
     * Placement ids are copied in format order; with null formats the array stays null and is
     * passed to AdColony.configure as is. Each privacy option is the inverse of consent:
     * gdprConsent true sets all three options to false.
     */
    private static boolean configureSdk(Activity activity, InitResponse.PartnerConfig partner, boolean gdprConsent) {
        String[] ids = null;
        if (partner.formats != null) {
            ids = new String[partner.formats.length];
            for (int i = 0; i < partner.formats.length; i++)
                ids[i] = partner.formats[i].placementId;
        }
        AdColonyAppOptions options = new AdColonyAppOptions();
        options.setOption("forget_device", !gdprConsent);
        options.setOption("disable_processing", !gdprConsent);
        options.setOption("disable_storage", !gdprConsent);
        return AdColony.configure(activity, options, partner.appId, ids);
    }

    public AdColonyAdapter(AdapterListener eventListener, AdResponse.MediationNetwork mediator) {
        super(eventListener, mediator);

        // Only rewarded adapters install the SDK-wide reward listener; it is one static object
        // that routes by zone, so installing it again changes nothing.
        if (mediator.adType == AdFormat.REWARDED_VIDEO) {
            AdColony.setRewardListener(rewardListener);
        }
    }

    @Override
    public void pause() {
        // Ignore
    }

    @Override
    public void resume() {
        // Ignore
    }

    @Override
    public void prepare(Activity activity) {
        // Releases any earlier interstitial so that a repeated prepare cannot leave a stale ad
        // that isReady would report.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }

        // Registration comes before the request so the fill or no-fill callback can find this
        // adapter.
        instances.put(getNetwork().placementId, new WeakReference<>(this));
        AdColony.requestInterstitial(getNetwork().placementId, interstitialListener);
    }

    @Override
    public void show(Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
            return;
        }

        interstitial.show();
    }

    @Override
    public boolean isReady() {
        return interstitial != null && !interstitial.isExpired();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();

        // Only this adapter's own registration is removed; a newer adapter that has since taken the
        // same zone keeps its entry.
        if (findInstance(getNetwork().placementId) == this)
            instances.remove(getNetwork().placementId);

        // Runs after deregistration, so a late callback for this zone no longer reaches this
        // adapter.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

}
