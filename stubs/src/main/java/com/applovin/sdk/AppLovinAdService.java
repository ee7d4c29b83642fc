/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.sdk;

import com.braleno.stubs.Viewer;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    /**
     * The size is ignored here; the AppLovin SDK loads an ad of that size.
     */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Viewer.post(new Runnable() {
            public void run() {
                if (AppLovinSdk.noFill) listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
                else listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }
}
