package com.braleno.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.network.NetworkFactory;
import com.braleno.sdk.request.RequestBuilder;
import com.braleno.sdk.utils.LocationHelper;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.views.GdprDialog;

/**
 * Braleno SDK class.
 * <p/>
 * All API for SDK located here
 */
@SuppressWarnings( { "WeakerAccess", "unused" } )
public final class AMSDK {

	/**
	 * Enum for GDPR consent flag
	 */
	public enum GdprConsent {

		NOT_REQUIRED( -1 ),
		UNKNOWN( 0 ),
		AGREE( 1 ),
		DISAGREE( 2 );

		public final int value;

		GdprConsent( final int value ) {
			this.value = value;
		}

		/**
		 * Any int that matches no constant maps to UNKNOWN, for example 5 gives UNKNOWN.
		 */
		public static GdprConsent getByValue( int gdpr ) {

			GdprConsent consent = UNKNOWN;

			for ( GdprConsent value : values() ) {
				if ( gdpr == value.value ) {
					consent = value;
					break;
				}
			}

			return consent;
		}
	}

	// These two are volatile, but every accessor is also synchronized on the class.
	private static volatile boolean testMode = false;
	private static volatile boolean autoLoad = true;
	private static Context appContext;
	private static SdkInitializer sdkCore;
	private static GdprConsent gdprConsent;
	private static boolean consentAutomatic = true;
	private static String userIdentifier;

	/**
	 * AMSDK instance initialization.
	 * Initialize the AMSDK to be ready for banner / interstitial / rewarded video loading and showing
	 * This method MUST be called prior to loading ads.
	 * You don't need to call this method every time when you need to load ad. Just call once on startup, e.g. from main Activity.
	 *
	 * @param activity Activity instance
	 * @param appKey   app key
	 */
	public static synchronized void init( Activity activity, String appKey ) {

		// Null and "" are rejected here, so the appKey.equals call below never sees null.
		if ( !isValidAppKey( appKey ) ) {
			Logger.error( "Invalid app key." );
			return;
		}

		// Init is one-shot: a repeated call returns early, and logs an error only when the key
		// differs.
		if ( sdkCore != null && sdkCore.appId != null ) {
			if ( !appKey.equals( sdkCore.appId ) ) {
				Logger.error( "BraleNo SDK app key can be setup only once" );
			}
			return;
		}

		try {
			// When the requirements check fails, nothing is stored, so a later init call can try
			// again.
			SdkInitializer.checkRequirements( activity.getApplicationContext() );
		} catch ( SdkException e ) {
			if ( !TextUtils.isEmpty( e.getMessage() ) ) {
				Logger.error( e.getMessage() );
			} else {
				Logger.error( "Unknown error. SDK not init.\n" + Logger.formatThrowable( e ) );
			}
			return;
		}

		RequestBuilder.setAppId( appKey );
		LocationHelper.startLocationUpdates( activity.getApplicationContext() );
		appContext = activity.getApplicationContext();
		// sdkCore is assigned last; isInitSuccess stays false until this point and until the
		// settings load.
		sdkCore = SdkInitializer.init( activity );
	}

	private static synchronized boolean isValidAppKey( final String appKey ) {
		return ( appKey != null && appKey.length() > 0 );
	}

	/**
	 * Enables / disables SDK test mode
	 *
	 * @param value True if enabled, false otherwise
	 */
	public static synchronized void setTestMode( boolean value ) {
		testMode = value;
	}

	/**
	 * Checks if test mode enabled for SDK
	 *
	 * @return True if enabled, false otherwise
	 */
	public static synchronized boolean isTestMode() {
		return testMode;
	}

	/**
	 * Returns application context available after init
	 *
	 * @return application context object
	 */
	public static synchronized Context getContext() {
		return appContext;
	}

	/**
	 * Returns current initialized app key
	 *
	 * @return app key
	 */
	public static synchronized String getAppKey() {
		return sdkCore == null ? null : sdkCore.appId;
	}

	/**
	 * Checks if init task finished executing.
	 *
	 * @return True if task is finished, false otherwise.
	 */
	public static synchronized boolean isInitFinished() {
		// Returns true when init was never called, so the answer does not mean init succeeded.
		return sdkCore == null || sdkCore.isSettingsTaskFinished();
	}

	/**
	 * Return true if app key is valid and initialization proceeded without exceptions
	 */
	public static synchronized boolean isInitSuccess() {
		return appContext != null && sdkCore != null && sdkCore.isSettingsLoaded();
	}

	public static synchronized AdListener getListener( AdFormat adType ) {

		switch ( adType ) {

			case BANNER:
				return AMBanner.getListener();

			case INTERSTITIAL:
			// VIDEO shares the interstitial listener.
			case VIDEO:
				return AMInterstitial.getListener();

			case REWARDED_VIDEO:
				return AMRewardedVideo.getListener();
		}

		// Reached only for AdFormat values not listed above. A null adType throws on the switch.
		return null;
	}

	public static synchronized String getVersion() {
		return "1.11.4";
	}

	public static synchronized boolean isAutoLoad() {
		return autoLoad;
	}

	public static synchronized void setAutoLoad( final boolean autoLoad ) {
		AMSDK.autoLoad = autoLoad;
	}

	public static synchronized boolean hasNetworkName( String networkName ) {
		return ( sdkCore == null || !sdkCore.isSettingsLoaded() ) ? false : sdkCore.hasNetwork( networkName );
	}

	public static synchronized void showGdprNotice( final Activity activity, final GdprDialogListener listener ) {

		GdprDialog dialog = new GdprDialog( activity, R.style.AMDialog );

		Window window = dialog.getWindow();
		if ( window != null ) {
			window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
			window.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		}

		dialog.setListener( new GdprDialogListener() {
			@Override
			public void onOptionSelected( boolean agree ) {
				// Consent is saved before the caller's listener runs, so the caller already sees
				// the new value. Cancel saves nothing.
				setGdprConsent( activity, agree ? GdprConsent.AGREE : GdprConsent.DISAGREE );

				if ( listener != null ) {
					listener.onOptionSelected( agree );
				}
			}

			@Override
			public void onCancelled() {
				if ( listener != null ) {
					listener.onCancelled();
				}
			}
		} );

		dialog.show();
	}

	public static synchronized void showConsentAutomatically( boolean value ) {
		consentAutomatic = value;
	}

	public static synchronized boolean isAutoConsent() {
		return consentAutomatic;
	}

	/**
	 * Sets and stores the user consent for EU GDPR mode.
	 * If the SDK is initialized, the ad networks are initialized again with the new consent.
	 */
	public static synchronized void setGdprConsent( Activity activity, GdprConsent consent ) {

		// The in-memory value is stored even when init has not run; the networks get it only after
		// a successful init.
		gdprConsent = consent;
		SdkInitializer.saveGdprConsent( activity, consent );

		// after a successful init the networks get the new consent
		if ( isInitSuccess() ) {
			// NOT_REQUIRED initializes the networks the same way as AGREE. UNKNOWN and DISAGREE
			// pass false.
			if ( consent == GdprConsent.AGREE || consent == GdprConsent.NOT_REQUIRED ) {
				NetworkFactory.applyConsentToAll( activity, sdkCore.getNetworks(), true );
			} else {
				NetworkFactory.applyConsentToAll( activity, sdkCore.getNetworks(), false );
			}
		}
	}

	/**
	 * Gets the user consent for EU GDPR mode.
	 * Returns the saved consent, or UNKNOWN if it can't be read.
	 */
	public static synchronized GdprConsent getGdprConsent( Context context ) {

		try {
			// The saved value is read once and then cached. When reading fails, UNKNOWN is
			// returned but not cached, so the next call reads again.
			if ( gdprConsent == null ) {
				gdprConsent = SdkInitializer.getSavedGdprConsent( context );
			}

			return gdprConsent;
		} catch ( Throwable err ) {
			Logger.error( Logger.formatThrowable( err ) );
			return GdprConsent.UNKNOWN;
		}
	}

	public static synchronized boolean wasConsentSet( Context context ) {
		try {
			if ( gdprConsent == null ) {
				gdprConsent = SdkInitializer.getSavedGdprConsent( context );
			}

			// Only an explicit choice counts; NOT_REQUIRED and UNKNOWN give false.
			return gdprConsent == GdprConsent.AGREE || gdprConsent == GdprConsent.DISAGREE;

		} catch ( Throwable err ) {
			Logger.error( Logger.formatThrowable( err ) );
			return false;
		}
	}

	public static synchronized void setUserIdentifier( String userId ) {
		userIdentifier = userId;
	}

	public static synchronized String getUserIdentifier() {
		return userIdentifier;
	}
}
