/* Stand-in, not the real AppLovin SDK: only the members the Braleno adapters call. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
