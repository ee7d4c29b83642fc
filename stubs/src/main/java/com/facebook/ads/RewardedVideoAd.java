/* Stand-in, not the real Facebook Audience Network SDK: only the members the Braleno adapters call. */
package com.facebook.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {
    /**
     * The context is ignored in this stub.
     */
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        final RewardedVideoAdListener l = listener;
        return show(l, new Viewer.Ad() {
            public void click() {
                l.onAdClicked(RewardedVideoAd.this);
            }

            public void close() {
                l.onRewardedVideoClosed();
            }

            public void finish() {
                l.onRewardedVideoCompleted();
            }
        });
    }

    void displayed(RewardedVideoAdListener l) {
    }
}
