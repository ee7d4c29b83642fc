/*
 * Groups the fullscreen ad callbacks: click, close, load failure, load and shown.
 */
package com.braleno.sdk.listeners;

@SuppressWarnings("unused")
public interface AMListener extends AdListener, OnClickedListener, OnClosedListener, OnFailedToLoad, OnLoadedListener, OnShowedListener {
}
