package com.braleno.example;

import android.app.Dialog;
import android.os.Looper;

import com.braleno.sdk.AMBanner;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.R;
import com.braleno.sdk.SdkTestCase;
import com.braleno.stubs.AdServer;
import com.braleno.stubs.Viewer;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric against the ad server stand-in, and plays its user: answers the GDPR
 * notice, clicks and closes the interstitial, watches the rewarded video to the end and closes it.
 */
@RunWith( RobolectricTestRunner.class )
public class ExampleRun {

	@Test
	public void runExample() throws Exception {
		// a newly started app, whatever ran before in this process
		SdkTestCase.freshSdk();
		AdServer server = AdServer.start();
		// Set before the activity is built, so the init in its onCreate runs with it.
		System.setProperty( "braleno.server", server.url() );
		shadowOf( RuntimeEnvironment.getApplication() )
				.grantPermissions( "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" );
		// heard is static and outlives earlier runs in the same process.
		ExampleActivity.heard.clear();
		Robolectric.buildActivity( ExampleActivity.class ).setup();
		// the user says yes to the GDPR notice: the app's own, and the SDK's too where an ad was ready first
		for ( Dialog notice : ShadowDialog.getShownDialogs() ) {
			// getShownDialogs also lists dismissed dialogs, so only those still open are answered.
			if ( notice.isShowing() ) {
				notice.findViewById( R.id.btn_yes ).performClick();
			}
		}
		// AMSDK.init has no callback: the app asks once the settings request has finished
		waitFor( AMSDK::isInitFinished );
		ExampleActivity.print( "init", "isInitSuccess() " + AMSDK.isInitSuccess() );

		waitFor( () -> ExampleActivity.heard.contains( "interstitial: onShowed" ) );
		Viewer.click();
		Viewer.close();
		waitFor( () -> ExampleActivity.heard.contains( "rewarded video: onShowed" ) );
		Viewer.watchToEnd();
		Viewer.close();
		waitFor( () -> ExampleActivity.heard.contains( "rewarded video: onClosed" )
				&& ExampleActivity.heard.contains( "banner: onShowed" ) );
		// Stopped only after the last awaited callback, so no request of the run is cut off.
		server.stop();
		// the app goes: its banner leaves the screen
		AMBanner.destroy();
		// destroy only posts to the main thread; idling runs it.
		shadowOf( Looper.getMainLooper() ).idle();

		// Each callback only has to appear once in heard; order and extra entries are not checked.
		for ( String callback : Arrays.asList( "init: isInitSuccess() true", "gdpr: onOptionSelected(true)", "interstitial: onLoaded",
				"interstitial: onShowed", "interstitial: onClicked", "rewarded video: onLoaded(coins, 10)",
				"rewarded video: onShowed", "rewarded video: onCompleted(coins, 10)", "banner: onLoaded" ) ) {
			assertTrue( callback + " not heard in " + ExampleActivity.heard, ExampleActivity.heard.contains( callback ) );
		}
	}

	/** Runs the app's main looper, moving its clock on, until the condition holds (10 s at most). */
	private static void waitFor( Callable<Boolean> condition ) {
		try {
			// The condition is checked first. Each round moves the looper clock on 100 ms and
			// sleeps 10 ms of real time so background requests can finish. The deadline is 10 s of
			// wall-clock time.
			for ( long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep( 10 ) ) {
				assertTrue( "timed out; heard " + ExampleActivity.heard, System.currentTimeMillis() < end );
				shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
			}
		} catch ( Exception e ) {
			// Wraps the condition's checked exceptions so callers need no throws clause.
			throw new AssertionError( e );
		}
	}
}
