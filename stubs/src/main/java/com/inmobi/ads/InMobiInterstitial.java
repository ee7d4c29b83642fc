/* Stand-in, not the real InMobi SDK: only the members the Braleno adapters call. */
package com.inmobi.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

import java.util.HashMap;
import java.util.Map;

/** Serves interstitial and rewarded placements alike: watching to the end reports the reward action. */
public class InMobiInterstitial {
    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    /**
     * The context is ignored in this stub.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        Viewer.post(new Runnable() {
            public void run() {
                // Any positive placement id fills here; InMobi can also fail for no fill.
                InMobiAdRequestStatus status = InMobiAdRequestStatus.check(placementId);
                ready = status == null;
                if (listener == null) return;
                if (!ready) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, status);
                    return;
                }
                listener.onAdReceived(InMobiInterstitial.this);
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            if (listener != null) listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        if (listener == null) return;
        final InMobiInterstitial ad = this;
        Viewer.show("inmobi", new Viewer.Ad() {
            public void click() {
                listener.onAdInteraction(ad, new HashMap<Object, Object>());
                listener.onUserLeftApplication(ad);
            }

            public void close() {
                listener.onAdDismissed(ad);
            }

            public void finish() {
                // The rewards map is always empty in this stub; InMobi's holds the reward set for
                // the placement.
                listener.onAdRewardActionCompleted(ad, new HashMap<Object, Object>());
            }
        });
        Viewer.post(new Runnable() {
            public void run() {
                listener.onAdWillDisplay(ad);
                listener.onAdDisplayed(ad);
            }
        });
    }
}
