/* Stand-in, not the real Unity Ads SDK: only the members the Braleno SDK calls. */
package com.unity3d.ads;

import android.app.Activity;

import com.braleno.stubs.Viewer;

import java.util.HashMap;
import java.util.Map;

/**
 * Once initialized, a valid placement id starts filling the first time its state is asked for (WAITING, then
 * READY and onUnityAdsReady on the main looper); an invalid one is NOT_AVAILABLE. A shown ad is used up.
 */
public final class UnityAds {

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NOT_INITIALIZED }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static String gameId;
    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static final Map<String, PlacementState> placements = new HashMap<>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getGameId() {
        return gameId;
    }

    public static PlacementState getPlacementState(String placementId) {
        if (!initialized) {
            return PlacementState.NOT_INITIALIZED;
        }
        if (!Viewer.isValidPlacement(placementId)) {
            return PlacementState.NOT_AVAILABLE;
        }
        PlacementState state = placements.get(placementId);
        if (state == null) {
            placements.put(placementId, state = PlacementState.WAITING);
            Viewer.post(() -> {
                placements.put(placementId, PlacementState.READY);
                listener.onUnityAdsReady(placementId);
            });
        }
        return state;
    }

    public static boolean isReady(String placementId) {
        return placements.get(placementId) == PlacementState.READY;
    }

    /** The ad has no click event of its own: click() on the viewer reports nothing. */
    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            Viewer.post(() -> listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId));
            return;
        }
        placements.remove(placementId);
        Viewer.post(() -> {
            Viewer.show("unityads", new Viewer.Ad() {
                boolean completed;

                public void click() {
                }

                public void close() {
                    listener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED);
                }

                public void finish() {
                    completed = true;
                }
            });
            listener.onUnityAdsStart(placementId);
        });
    }
}
