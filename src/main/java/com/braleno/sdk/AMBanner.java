package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.banner.BannerAd;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.utils.MainThread;

/**
 * Banner counterpart of AMInterstitial, with one BannerAd created on the first show.
 */
@SuppressWarnings( { "WeakerAccess", "unused" } )
public final class AMBanner {

	// Both fields are static, so one banner and one listener are shared by every activity.
	private static AMBannerListener listener;
	// Only read and written inside Runnables posted to the main thread.
	private static BannerAd bannerAd;

	private AMBanner() {

	}

	/**
	 * Shows the banner in the ViewGroup with the given id. A non-positive id puts it over the
	 * content at the negated Gravity instead, e.g. -Gravity.BOTTOM.
	 */
	public static synchronized void show( final Activity activity, final int containerId ) {
		// The synchronized methods only post to the main thread. Calls from any thread therefore
		// run there in the order they were made.
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if ( bannerAd == null ) {
					bannerAd = new BannerAd();
				}

				bannerAd.show( activity, containerId );
			}
		} );
	}

	public static synchronized void hide( final Activity activity ) {
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if ( bannerAd != null ) {
					bannerAd.hide( activity );
				}
			}
		} );
	}

	/**
	 * Removes the banner and stops refreshing; a later show starts a new one.
	 */
	public static synchronized void destroy() {
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if ( bannerAd != null ) {
					bannerAd.destroy();
					// Cleared only after destroy, so the next show builds a fresh BannerAd.
					bannerAd = null;
				}
			}
		} );
	}

	public static synchronized AMBannerListener getListener() {
		return listener;
	}

	/**
	 * Sets the listener for banner events; a result that arrived while none was set is delivered
	 * to it.
	 */
	public static synchronized void setListener( final AMBannerListener listener ) {
		AMBanner.listener = listener;
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if ( bannerAd != null ) {
					bannerAd.resume();
				}
			}
		} );
	}
}
