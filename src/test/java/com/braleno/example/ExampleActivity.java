/*
 * Each of the three ad listeners is set before AMSDK.init, so no early result is missed. Every
 * callback goes through print into the shared heard list, which both records the run and decides
 * the next step. The interstitial shows itself on its first load. The rewarded video then starts
 * on whichever comes last: the interstitial's close, if the video is already ready, or the video's
 * load, once the close has been recorded.
 */
package com.braleno.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMInterstitial;
import com.braleno.sdk.AMRewardedVideo;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AMError;

import java.util.ArrayList;
import java.util.List;

/**
 * An app using the SDK: starts it, answers the GDPR notice, shows an interstitial as soon as it has loaded, then a
 * rewarded video, and a banner at the bottom. It prints every callback it hears.
 */
public class ExampleActivity extends Activity {

	static final String APP_KEY = "app-gdpr";
	/**
	 * Static so ExampleRun can clear and poll it. Entries read "ad: callback", the same form
	 * Rewarded.onLoaded searches for.
	 */
	static final List<String> heard = new ArrayList<>();

	/**
	 * Set on the first onLoaded, so any later load only prints instead of showing the interstitial
	 * again.
	 */
	private boolean interstitialShown;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		AMInterstitial.setListener( new Interstitial() );
		AMRewardedVideo.setListener( new Rewarded() );
		// For the banner, setting the listener also delivers a result that arrived while none was
		// set.
		AMBanner.setListener( new Banner() );
		AMSDK.init( this, APP_KEY );
		// The app's own notice appears only while no consent answer is stored, and its answer is
		// only printed.
		if ( !AMSDK.wasConsentSet( this ) ) {
			AMSDK.showGdprNotice( this, new GdprDialogListener() {
				@Override
				public void onOptionSelected( boolean agree ) {
					print( "gdpr", "onOptionSelected(" + agree + ")" );
				}

				@Override
				public void onCancelled() {
					print( "gdpr", "onCancelled" );
				}
			} );
		}
		// A negative id places the banner over the content at the bottom, not in a container of
		// the layout.
		AMBanner.show( this, -Gravity.BOTTOM );
	}

	static void print( String ad, String callback ) {
		// The stored text is exactly what later checks compare. For example, print("interstitial",
		// "onClosed") stores "interstitial: onClosed".
		heard.add( ad + ": " + callback );
		System.out.println( "[example] " + ad + ": " + callback );
	}

	private class Interstitial implements AMListener {
		@Override
		public void onLoaded() {
			print( "interstitial", "onLoaded" );
			if ( !interstitialShown ) {
				interstitialShown = true;
				AMInterstitial.show( ExampleActivity.this );
			}
		}

		@Override
		public void onShowed() {
			print( "interstitial", "onShowed" );
		}

		@Override
		public void onClicked() {
			print( "interstitial", "onClicked" );
		}

		@Override
		public void onClosed() {
			print( "interstitial", "onClosed" );
			// Shows the video only if it has already loaded. Otherwise Rewarded.onLoaded shows it,
			// because heard then holds this close.
			if ( AMRewardedVideo.isReady() ) {
				AMRewardedVideo.show( ExampleActivity.this );
			}
		}

		@Override
		public void onFailed( AMError error ) {
			print( "interstitial", "onFailed(" + error + ")" );
		}
	}

	private class Rewarded implements AMRewardedListener {
		@Override
		public void onLoaded( String rewardName, String rewardAmount ) {
			print( "rewarded video", "onLoaded(" + rewardName + ", " + rewardAmount + ")" );
			// Before the interstitial has closed, a loaded video waits for Interstitial.onClosed
			// to show it.
			if ( heard.contains( "interstitial: onClosed" ) ) {
				AMRewardedVideo.show( ExampleActivity.this );
			}
		}

		@Override
		public void onShowed() {
			print( "rewarded video", "onShowed" );
		}

		@Override
		public void onClicked() {
			print( "rewarded video", "onClicked" );
		}

		@Override
		public void onCompleted( String rewardName, String rewardAmount ) {
			print( "rewarded video", "onCompleted(" + rewardName + ", " + rewardAmount + ")" );
		}

		@Override
		public void onClosed() {
			print( "rewarded video", "onClosed" );
		}

		@Override
		public void onFailed( AMError error ) {
			print( "rewarded video", "onFailed(" + error + ")" );
		}
	}

	private class Banner implements AMBannerListener {
		@Override
		public void onLoaded() {
			print( "banner", "onLoaded" );
		}

		@Override
		public void onShowed() {
			print( "banner", "onShowed" );
		}

		@Override
		public void onClicked() {
			print( "banner", "onClicked" );
		}

		@Override
		public void onFailed( AMError error ) {
			print( "banner", "onFailed(" + error + ")" );
		}
	}
}
