/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.stubs.Viewer;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }

    /** Puts a fullscreen ad on screen: displayed (and playback began) now, the rest through Viewer. */
    static void show(final AppLovinAd ad, final AppLovinAdDisplayListener display, final AppLovinAdClickListener click,
            final AppLovinAdVideoPlaybackListener playback) {
        Viewer.show("applovin", new Viewer.Ad() {
            public void click() {
                if (click != null) click.adClicked(ad);
            }

            public void close() {
                if (display != null) display.adHidden(ad);
            }

            public void finish() {
                // Always 100 percent and fully watched here; the AppLovin SDK reports how much was
                // actually viewed.
                if (playback != null) playback.videoPlaybackEnded(ad, 100, true);
            }
        });
        Viewer.post(new Runnable() {
            public void run() {
                if (display != null) display.adDisplayed(ad);
                if (playback != null) playback.videoPlaybackBegan(ad);
            }
        });
    }
}
