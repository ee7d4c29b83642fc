package com.braleno.sdk.listeners;

/**
 * Can fire several times for one ad, once per user click.
 */
@SuppressWarnings("unused")
public interface OnClickedListener {
    /**
     * This will be called any time user clicks on the ad
     */
    void onClicked();
}
