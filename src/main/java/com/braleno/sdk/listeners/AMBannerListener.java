/*
 * Groups the banner callbacks: click, load failure, load and shown, with no close callback.
 */
package com.braleno.sdk.listeners;

@SuppressWarnings("unused")
public interface AMBannerListener extends AdListener, OnClickedListener, OnFailedToLoad, OnLoadedListener, OnShowedListener {
}
