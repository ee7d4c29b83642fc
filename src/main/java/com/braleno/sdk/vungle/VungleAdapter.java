/*
 * Connects Vungle ads to the SDK's ActivityAdapter lifecycle: prepare loads a placement, show
 * plays it, and Vungle's load and play callbacks become onLoaded, onShown, onRewarded, onClicked,
 * onClosed and reportError. The callbacks receive only a placement ID, so adapters register
 * themselves in a static map keyed by placement. Each callback then dispatches to whichever live
 * adapter is registered for that ID. The static initialize starts the Vungle SDK and applies GDPR
 * consent, and handleError may run it again after load or play errors.
 */
package com.braleno.sdk.vungle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.utils.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VungleAdapter extends ActivityAdapter {
    /**
     * Holds weak references, so a map entry doesn't keep a discarded adapter alive, and an entry
     * whose adapter was collected behaves like no entry.
     */
    private static Map<String, WeakReference<VungleAdapter>> instances = new HashMap<>();

    public static void initialize(Context context, String appId, Collection<String> placementReferenceIds, boolean gdprConsent) {
        Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.logError(Vungle.class.getSimpleName(), "Error on initializing Vungle", throwable);
                Logger.debug(Logger.formatThrowable(throwable));
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        });
        // Consent is applied right after Vungle.init is called, without waiting for onSuccess.
        updateConsent(gdprConsent);
    }

    public static void updateConsent(boolean gdprConsent) {
        // true maps to OPTED_IN and false maps to OPTED_OUT.
        Vungle.updateConsentStatus(gdprConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");
    }

    public VungleAdapter(AdapterListener listener, AdResponse.MediationNetwork mediationNetwork) {
        super(listener, mediationNetwork);
    }

    // Initializes Vungle again when the failure carries error code 9
    private void handleError(Throwable throwable) {
        try {
            // Throwables that aren't a VungleException fail this cast, and the ClassCastException
            // is caught and logged instead of propagating.
            VungleException vungleException = (VungleException) throwable;
            if (vungleException.getExceptionCode() == 9) {
                Context context = null;
                // contextRef stays null until prepare runs, so errors before then never
                // reinitialize.
                if (contextRef != null)
                    context = contextRef.get();
                if (context != null) {
                    // Reinitializing keeps the consent status Vungle currently reports and passes
                    // its valid placements.
                    boolean gdprConsent = Vungle.getConsentStatus() == Vungle.Consent.OPTED_IN;
                    initialize(context, getNetwork().externalAppId, Vungle.getValidPlacements(), gdprConsent);
                }
            }
        } catch (ClassCastException e) {
            Log.d("com.mobvista.msdk", e.getMessage());
        }
    }

    private static VungleAdapter getInstance(String placementId) {
        if (instances == null) return null;
        WeakReference<VungleAdapter> ref = instances.get(placementId);
        return ref == null ? null : ref.get();
    }

    private WeakReference<Context> contextRef;

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void prepare(Activity activity) {
        // Kept for handleError, which needs a context to reinitialize.
        contextRef = new WeakReference<>(activity.getApplicationContext());
        if (!Vungle.isInitialized()) {
            reportError(new SdkException("Not initialized"));
        } else {
            // Registering before loadAd lets the load callback, which looks adapters up by
            // placement ID, find this one; a later adapter for the same placement replaces it.
            instances.put(getNetwork().placementId, new WeakReference<>(this));
            // If Vungle can already play the placement, onLoaded is reported without a new load.
            if (isReady()) {
                onLoaded();
            } else {
                Vungle.loadAd(getNetwork().placementId, loadCallback);
            }
        }
    }

    @Override
    public void show(Activity activity) {
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else {
            Vungle.playAd(getNetwork().placementId, new AdConfig(), playCallback);
        }
    }

    @Override
    public boolean isReady() {
        return Vungle.isInitialized() && Vungle.canPlayAd(getNetwork().placementId);
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Unregistering means any callbacks for this placement that arrive later are dropped, unless
        // a newer adapter has registered the placement since.
        if (getInstance(getNetwork().placementId) == this)
            instances.remove(getNetwork().placementId);
    }

    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            // Dispatch goes through the map, so the adapter notified may differ from the one whose
            // callback object Vungle called.
            VungleAdapter adapter = getInstance(id);
            if (adapter != null) {
                adapter.onLoaded();
            }
        }

        @Override
        public void onError(String id, Throwable throwable) {
            VungleAdapter adapter = getInstance(id);
            if (adapter != null) {
                adapter.reportError(new SdkException(throwable));
            }
            // handleError runs on this adapter even when no adapter is registered for the ID, and
            // it uses this adapter's contextRef.
            handleError(throwable);
        }
    };

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            VungleAdapter adapter = getInstance(id);
            if (adapter != null) {
                adapter.onShown();
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            VungleAdapter adapter = getInstance(id);
            if (adapter != null) {
                // The completed and CTA flags are mapped to onRewarded and onClicked. onClosed is
                // always called after them, even when both flags are false.
                if (completed) adapter.onRewarded();
                if (isCTAClicked) adapter.onClicked();
                adapter.onClosed();
            }
        }

        @Override
        public void onError(String id, Throwable throwable) {
            VungleAdapter adapter = getInstance(id);
            if (adapter != null) {
                adapter.reportError(new SdkException(throwable));
                // Unlike in the load callback, handleError here runs only when a registered
                // adapter was found.
                handleError(throwable);
            }
        }
    };
}
