package com.braleno.sdk.listeners;

/**
 * For banners this arrives before the banner becomes visible.
 */
@SuppressWarnings("unused")
public interface OnLoadedListener {
    /**
     * This will be called when ad request succeeded.
     * For banners, this will be called BEFORE banner is shown to the user
     */
    void onLoaded();
}
