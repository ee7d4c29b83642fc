/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.interstitialvideo.out;

import android.app.Activity;

import com.braleno.stubs.Viewer;

public class MVInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListenr listener;
    private boolean ready;

    public MVInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(InterstitialVideoListenr listener) {
        this.listener = listener;
    }

    public void load() {
        Viewer.post(() -> {
            if (Viewer.isValidPlacement(unitId)) {
                ready = true;
                listener.onVideoLoadSuccess(unitId);
            } else {
                listener.onVideoLoadFail("invalid unit id: " + unitId);
            }
        });
    }

    public void show() {
        if (!ready) {
            Viewer.post(() -> listener.onShowFail("no video loaded"));
            return;
        }
        ready = false;
        Viewer.post(() -> {
            Viewer.show("mobvista", new Viewer.Ad() {
                boolean completed;

                public void click() {
                    listener.onVideoAdClicked(unitId);
                }

                public void close() {
                    listener.onAdClose(completed);
                }

                public void finish() {
                    completed = true;
                }
            });
            listener.onAdShow();
        });
    }
}
