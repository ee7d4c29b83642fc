package com.braleno.sdk.listeners;

/**
 * Only the fullscreen listeners include this callback; AMBannerListener does not.
 */
@SuppressWarnings("unused")
public interface OnClosedListener {
    /**
     * This will be called any time a fullscreen ad is closed
     */
    void onClosed();
}
