/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.out;

import android.app.Activity;

import com.braleno.stubs.Viewer;

public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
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
                    // The reward name is the id given to show and the amount 1 or 0; MobVista
                    // reports the unit's configured reward.
                    listener.onAdClose(completed, rewardId, completed ? 1 : 0);
                }

                public void finish() {
                    completed = true;
                }
            });
            listener.onAdShow();
        });
    }
}
