/* Stand-in, not the real Vungle SDK: only the members the Braleno SDK calls. */
package com.vungle.warren;

import android.content.Context;

import com.braleno.stubs.Viewer;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * init succeeds with any non-empty app id. loadAd fails through LoadAdCallback.onError with a VungleException:
 * NOT_INITIALIZED (9) before init, PLACEMENT_NOT_FOUND for an invalid placement id.
 */
public final class Vungle {

    public enum Consent { OPTED_IN, OPTED_OUT }

    private static String appId;
    private static boolean initialized;
    private static Consent consentStatus;
    private static final Set<String> validPlacements = new LinkedHashSet<>();
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.appId = appId;
        boolean ok = appId != null && !appId.isEmpty();
        initialized = ok;
        Viewer.post(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(new VungleException(VungleException.NOT_INITIALIZED));
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    /** The placement ids loaded so far. */
    public static Collection<String> getValidPlacements() {
        // This stub lists only the ids that have passed loadAd, unlike Vungle, which lists the
        // placements configured for the app once init succeeds.
        return new ArrayList<>(validPlacements);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        Viewer.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(VungleException.NOT_INITIALIZED));
            } else if (!Viewer.isValidPlacement(placementId)) {
                callback.onError(placementId, new VungleException(VungleException.PLACEMENT_NOT_FOUND));
            } else {
                validPlacements.add(placementId);
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** A click is reported as onAdEnd's isCTAClicked, a watch to the end as its completed. */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        // The config is ignored in this stub, unlike Vungle, which applies its settings, such as
        // sound, to the playback.
        if (!initialized || !loaded.remove(placementId)) {
            int code = initialized ? VungleException.AD_UNAVAILABLE : VungleException.NOT_INITIALIZED;
            Viewer.post(() -> callback.onError(placementId, new VungleException(code)));
            return;
        }
        Viewer.post(() -> {
            Viewer.show("vungle", new Viewer.Ad() {
                boolean completed;
                boolean clicked;

                public void click() {
                    clicked = true;
                }

                public void close() {
                    callback.onAdEnd(placementId, completed, clicked);
                }

                public void finish() {
                    completed = true;
                }
            });
            callback.onAdStart(placementId);
        });
    }
}
