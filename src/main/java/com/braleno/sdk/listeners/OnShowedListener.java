package com.braleno.sdk.listeners;

/**
 * Reported once the ad is on screen, which is after it has loaded.
 */
@SuppressWarnings("unused")
public interface OnShowedListener {
    /**
     * This will be called once ad is shown.
     */
    void onShowed();
}
