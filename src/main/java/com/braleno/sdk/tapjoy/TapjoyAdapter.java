/*
 * Adapts a Tapjoy placement to the mediation adapter interface. prepare requires the Tapjoy
 * connection started by TapjoySdk.initialize, then fetches or reuses a placement for the network's
 * placement id and either reports it loaded at once or requests content. placementListener maps
 * failed requests, empty content, ready content, display and dismissal to the base notifications.
 * videoListener reports completed videos as rewards, and show displays content only while isReady
 * holds.
 */
package com.braleno.sdk.tapjoy;

import android.app.Activity;

import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyAdapter extends ActivityAdapter {

    public TapjoyAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    private TJPlacement placement;

    private TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {

        @Override
        public void onVideoError(TJPlacement videoPlacement, String message) {
        }

        @Override
        public void onVideoComplete(TJPlacement videoPlacement) {
            onRewarded();
        }

        @Override
        public void onVideoStart(TJPlacement videoPlacement) {

        }
    };

    private TJPlacementListener placementListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // A successful request with no content becomes NoAdsException; when content exists,
            // loading is reported later through onContentReady.
            if (!placement.isContentAvailable()) {
                reportError(new NoAdsException());
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError tjError) {
            reportError(new SdkException(tjError.message));
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            onLoaded();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            onShown();
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            onClosed();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String productId) {

        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String itemId, int quantity) {

        }
    };

    @Override
    public void prepare(Activity activity) {
        // Tapjoy is told the activity started before the connection is checked.
        Tapjoy.onActivityStart(activity);
        if (!Tapjoy.isConnected())
            reportError(new SdkException("Network is not init!"));
        else {
            // The existing placement is reused only if its name still matches the placement id;
            // e.g. if the id changes from "a" to "b", a new placement with fresh listeners
            // replaces the old one.
            if (placement == null || !placement.getName().equals(getNetwork().placementId)) {
                placement = Tapjoy.getPlacement(getNetwork().placementId, placementListener);
                placement.setMediationName("braleno");
                placement.setAdapterVersion("1.11.4");
                placement.setVideoListener(videoListener);
            }
            // If content is already ready or available, onLoaded fires at once and no new request
            // is sent.
            if (isReady())
                onLoaded();
            else
                placement.requestContent();
        }
    }

    @Override
    public void show(Activity activity) {
        if (!isReady())
            reportError(new SdkException("Not ready to show"));
        else
            placement.showContent();
    }

    @Override
    public void destroy() {
        super.destroy();
        videoListener = null;
        placementListener = null;
        placement = null;
    }

    @Override
    public boolean isReady() {
        // Counts content that is merely available as well as ready, so show may run before
        // onContentReady has arrived.
        return placement != null && (placement.isContentReady() || placement.isContentAvailable());
    }
}
