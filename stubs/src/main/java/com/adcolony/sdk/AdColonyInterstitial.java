/* Stand-in, not the real AdColony SDK: only the members the Braleno adapters call. */
package com.adcolony.sdk;

import com.braleno.stubs.Viewer;

/** A filled ad of a zone; expired once shown or destroyed. The reward goes to the listener set by AdColony.setRewardListener. */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) return false;
        expired = true;
        Viewer.show("adcolony", new Viewer.Ad() {
            public void click() {
                listener.onClicked(AdColonyInterstitial.this);
            }

            public void close() {
                listener.onClosed(AdColonyInterstitial.this);
            }

            public void finish() {
                if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
            }
        });
        Viewer.post(new Runnable() {
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        expired = true;
    }
}
