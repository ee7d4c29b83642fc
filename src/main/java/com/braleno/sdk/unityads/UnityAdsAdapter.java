/*
 * Bridges Unity Ads, whose SDK reports events through one static listener keyed by placement id,
 * to per-placement adapters. initialize writes GDPR metadata and starts the SDK with
 * unityAdsListener. prepare registers the adapter in the static instances map under its placement
 * id, and the listener looks up that entry to forward ready, start, finish and error events.
 * Entries hold weak references, so an adapter no longer referenced elsewhere stops receiving
 * events, and destroy removes its own entry.
 */
package com.braleno.sdk.unityads;

import android.app.Activity;
import android.content.Context;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UnityAdsAdapter extends ActivityAdapter {

    public UnityAdsAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
    }

    public static void initialize(Activity activity, String gameId, boolean consent) {
        setGdprConsent(activity, consent);
        UnityAds.initialize(activity, gameId, unityAdsListener);
    }

    public static void setGdprConsent(Context context, boolean consent) {
        MetaData gdprMetaData = new MetaData(context);
        // The value is stored as SDK metadata and applied by commit; initialize calls this before
        // UnityAds.initialize.
        gdprMetaData.set("gdpr.consent", consent);
        gdprMetaData.commit();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters this adapter so callbacks for its placement are no longer routed to it. A newer
        // adapter registered for the same placement keeps its entry.
        if (findInstance(getNetwork().placementId) == this)
            instances.remove(getNetwork().placementId);
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady(getNetwork().placementId);
    }

    public static boolean isPlacementAvailable(String placementID) {
        final UnityAds.PlacementState placementState = UnityAds.getPlacementState(placementID);
        // Any other state counts as available, including ones where no ad is ready yet; readiness
        // itself is checked separately by isReady.
        return placementState != UnityAds.PlacementState.DISABLED && placementState != UnityAds.PlacementState.NOT_AVAILABLE;
    }

    @Override
    public void prepare(Activity activity) {
        // The placement check runs only once the SDK is initialized; before that the adapter is
        // registered unchecked and waits for onUnityAdsReady.
        if (UnityAds.isInitialized() && !isPlacementAvailable(getNetwork().placementId)) {
            reportError(new SdkException("Placement '" + getNetwork().placementId + "' not found or disabled"));
        } else {
            // Replaces any earlier adapter for the same placement id, so only the most recently
            // prepared adapter receives that placement's callbacks.
            instances.put(getNetwork().placementId, new WeakReference<>(this));
            // A placement that is already ready reports onLoaded here at once instead of waiting
            // for the listener.
            if (UnityAds.isInitialized() && isReady())
                onLoaded();
        }

    }

    @Override
    public void show(Activity activity) {
        if (!isReady())
            reportError(new SdkException("Not ready yet"));
        else
            UnityAds.show(activity, getNetwork().placementId);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    // Live adapters by placement id, so the shared SDK listener can route its callbacks
    private static Map<String, WeakReference<UnityAdsAdapter>> instances = new HashMap<>();

    /**
     * Returns null both when nothing is registered for the id and when the registered adapter has
     * been garbage collected.
     */
    private static UnityAdsAdapter findInstance(String id) {
        WeakReference<UnityAdsAdapter> ref = instances.get(id);
        return ref == null ? null : ref.get();
    }

    /**
     * Each callback does nothing when no live adapter is registered for the placement id.
     */
    public static IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        public void onUnityAdsReady(String placementId) {
            UnityAdsAdapter adapter = findInstance(placementId);
            if (adapter != null) {
                adapter.onLoaded();
            }
        }

        public void onUnityAdsStart(String placementId) {
            UnityAdsAdapter adapter = findInstance(placementId);
            if (adapter != null) {
                adapter.onShown();
            }
        }

        public void onUnityAdsFinish(final String placementId, UnityAds.FinishState state) {
            UnityAdsAdapter adapter = findInstance(placementId);
            if (adapter != null) {
                // onRewarded fires only for a completed view; skipped or errored views still report
                // onClosed.
                if (state == UnityAds.FinishState.COMPLETED) {
                    adapter.onRewarded();
                }
                adapter.onClosed();
            }
        }

        public void onUnityAdsError(UnityAds.UnityAdsError err, String placementId) {
            UnityAdsAdapter adapter = findInstance(placementId);
            if (adapter != null) {
                // The error kind is dropped; only the placement id is used as the exception
                // message.
                adapter.reportError(new SdkException(placementId));
            }
        }
    };
}
