package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.banner.MediationAdController;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.utils.MainThread;

/**
 * Provides interface for BraleNo SDK
 */
@SuppressWarnings( { "WeakerAccess", "unused" } )
public final class AMInterstitial {

	private static AMListener listener;
	private static MediationAdController controller;

	private AMInterstitial() {

	}

	//GDPR
	public static synchronized void show( final Activity activity ) {

		// When automatic consent is on and consent is still UNKNOWN, the GDPR notice is shown
		// first. The ad is shown whatever the user picks, including cancel.
		if ( AMSDK.getGdprConsent( activity ) == AMSDK.GdprConsent.UNKNOWN && AMSDK.isAutoConsent() ) {
			AMSDK.showGdprNotice( activity, new GdprDialogListener() {
				@Override
				public void onOptionSelected( boolean agree ) {
					showAd( activity );
				}

				@Override
				public void onCancelled() {
					showAd( activity );
				}
			} );
		} else {
			showAd( activity );
		}
	}

	private static synchronized void showAd( final Activity activity ) {
		// The controller is created and used only inside main-thread runnables. The synchronized
		// lock does not cover the posted code.
		MainThread.post( new Runnable() {
			@Override
			public void run() {

				if (controller == null) {
					controller = new MediationAdController(AdFormat.INTERSTITIAL);
				}

				controller.showAd(activity);
			}
		} );
	}

	public static synchronized void load( final Activity activity ) {
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if (controller == null) {
					controller = new MediationAdController(AdFormat.INTERSTITIAL);
				}

				controller.loadAd(activity);
			}
		} );
	}

	/**
	 * Returns registered listener
	 */
	public static synchronized AMListener getListener() {
		return listener;
	}

	static synchronized AdapterListener getCurrentAd() {
		// Null until load or show has run at least once.
		return controller == null ? null : controller.getAdListener();
	}

	/**
	 * Sets listener to notify client apps about interstitial lifecycle events
	 *
	 * @param listener AMListener to listen interstitial's lifecycle events
	 */
	public static synchronized void setListener( final AMListener listener ) {
		AMInterstitial.listener = listener;
		// A result that arrived while no listener was set is delivered once one is registered.
		MainThread.post( new Runnable() {
			@Override
			public void run() {
				if ( controller != null ) {
					controller.notifyPendingResult();
				}
			}
		} );
	}

	/**
	 * Checks if interstitial is ready to be shown
	 *
	 * @return True if ready, false otherwise
	 */
	public static boolean isReady() {
		// Before the first load or show there is no controller, so this returns false without
		// going to the UI thread.
		return controller == null ? false : MainThread.runOnUiThread( new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdAvailable();
			}
		} );
	}

	/**
	 * Checks if ad is loading
	 *
	 * @return True if loading, false otherwise
	 */
	public static boolean isLoading() {
		return controller == null ? false : MainThread.runOnUiThread( new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdLoading();
			}
		} );
	}

	/**
	 * Checks if interstitial is currently displayed
	 *
	 * @return True if shown, false otherwise
	 */
	public static boolean isDisplayed() {
		return controller == null ? false : MainThread.runOnUiThread( new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdDisplayed();
			}
		} );
	}
}
