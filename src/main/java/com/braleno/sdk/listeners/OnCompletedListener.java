package com.braleno.sdk.listeners;

/**
 * Both reward values arrive as strings; the amount is not parsed into a number.
 */
@SuppressWarnings("unused")
public interface OnCompletedListener {
    /**
     * This will be called any time a video reward ad is completed
     * params: reward name, reward amount
     */
    void onCompleted(String rewardName, String rewardAmount);
}
