package com.braleno.sdk.listeners;

/**
 * Rewarded counterpart of OnLoadedListener; the reward details arrive together with the load.
 */
@SuppressWarnings("unused")
public interface OnLoadedRewardListener {
    /**
     * This will be called when ad request succeeded for rewarded ads.
     * @param rewardName name of virtual currency provided
     * @param rewardAmount amount of virtual currency provided
     */
    void onLoaded(String rewardName, String rewardAmount);
}
