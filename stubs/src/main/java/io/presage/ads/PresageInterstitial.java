/* Stand-in, not the real Presage SDK: only the members the Braleno SDK calls. */
package io.presage.ads;

import android.content.Context;

public class PresageInterstitial extends PresageAd<PresageInterstitial.PresageInterstitialCallback> {

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int code);
    }

    public PresageInterstitial(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }
}
