/*
 * Wraps a Presage opt-in rewarded video as an activity-based mediation adapter. prepare creates
 * the video for the network's placement id, attaches the callback and loads it. The callback maps
 * loaded, displayed, rewarded and closed events to the base class notifications, and
 * unavailability or SDK error codes to SdkException reports. show and isReady rely on the object
 * created by prepare, and destroy releases it and clears the field.
 */
package com.braleno.sdk.presage;

import android.app.Activity;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;

import io.presage.ads.PresageOptinVideo;
import io.presage.ads.optinvideo.RewardItem;

public class PresageOptinVideoAdapter extends ActivityAdapter {

    public PresageOptinVideoAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * onAdAvailable does nothing, so only onAdLoaded marks the ad as loaded; onAdRewarded forwards
     * the event but ignores the RewardItem's contents.
     */
    private PresageOptinVideo.PresageOptinVideoCallback callback = new PresageOptinVideo.PresageOptinVideoCallback() {

        @Override
        public void onAdAvailable() {

        }

        @Override
        public void onAdNotAvailable() {
            reportError(new SdkException("AdNotAvailable"));

        }

        @Override
        public void onAdLoaded() {
            PresageOptinVideoAdapter.this.onLoaded();

        }

        @Override
        public void onAdDisplayed() {
            PresageOptinVideoAdapter.this.onShown();

        }

        @Override
        public void onAdRewarded(RewardItem reward) {
            // A granted reward is reported through onRewarded, the same path the other adapters use
            // for a completed video.
            PresageOptinVideoAdapter.this.onRewarded();

        }

        @Override
        public void onAdClosed() {
            PresageOptinVideoAdapter.this.onClosed();

        }

        @Override
        public void onAdError(int codeError) {
            reportError(new SdkException("Error code " + codeError));
        }
    };

    private PresageOptinVideo optinVideo;

    @Override
    public void prepare(Activity activity) {
        // A new video object is built on every call and replaces the previous reference,
        // restarting loading.
        optinVideo = new PresageOptinVideo(activity, getNetwork().placementId);
        optinVideo.setPresageOptinVideoCallback(callback);
        optinVideo.load();
    }

    @Override
    public void show(Activity activity) {
        // show needs prepare to have run and the SDK to report it can show; otherwise the failure
        // goes through reportError.
        if (!isReady()) {
            reportError(new SdkException("Ad not available"));
        } else
            optinVideo.show();
    }

    @Override
    public boolean isReady() {
        // False before prepare and after destroy, since destroy sets the field to null.
        return optinVideo != null && optinVideo.canShow();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        if (optinVideo != null) {
            optinVideo.destroy();
            optinVideo = null;
        }
    }
}
