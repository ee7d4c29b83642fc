/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads.reward;

import com.braleno.stubs.Viewer;
import com.google.android.gms.ads.AdRequest;

/** Got from MobileAds.getRewardedVideoAdInstance. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, final AdRequest request) {
        Viewer.post(new Runnable() {
            public void run() {
                // Every failure here reports an invalid request, never no fill.
                loaded = request != null && Viewer.isValidPlacement(adUnitId);
                if (listener == null) return;
                if (loaded) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final RewardedVideoAdListener l = listener;
        if (l == null) return;
        Viewer.show("admob", new Viewer.Ad() {
            public void click() {
                l.onRewardedVideoAdLeftApplication();
            }

            public void close() {
                l.onRewardedVideoAdClosed();
            }

            public void finish() {
                l.onRewardedVideoCompleted();
                // This reward carries no type or amount, unlike the SDK's RewardItem.
                l.onRewarded(new RewardItem() {
                });
            }
        });
        Viewer.post(new Runnable() {
            public void run() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
            }
        });
    }
}
