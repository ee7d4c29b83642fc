package com.braleno.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.utils.LocationHelper;
import com.braleno.stubs.AdServer;
import com.braleno.stubs.Viewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterstitialTest extends SdkTestCase {

	/** Starts the AMActivity the SDK asked for, its intent sent through a Parcel as between processes. */
	static AMActivity startedAd( Activity from ) {
		Intent sent = shadowOf( from ).getNextStartedActivity();
		assertEquals( AMActivity.class.getName(), sent.getComponent().getClassName() );
		// The Parcel round trip makes the extras survive marshalling as they would between
		// processes, so an extra that can't be written fails here.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel( parcel, 0 );
		parcel.setDataPosition( 0 );
		Intent intent = Intent.CREATOR.createFromParcel( parcel );
		parcel.recycle();
		// Without the SDK's class loader, its own Parcelable extras could not be read back from
		// the unmarshalled intent.
		intent.setExtrasClassLoader( AMActivity.class.getClassLoader() );
		return Robolectric.buildActivity( AMActivity.class, intent ).setup().get();
	}

	/** Checks that the activity opened AMBrowser on the url. */
	static void assertBrowserOpened( Activity from, String url ) {
		Intent browser = shadowOf( from ).getNextStartedActivity();
		assertEquals( AMBrowser.class.getName(), browser.getComponent().getClassName() );
		assertEquals( url, browser.getStringExtra( "extra_url" ) );
	}

	/** The number of hits whose path starts with each prefix, once all expected ones have arrived. */
	static String hitCounts( String... prefixes ) {
		int[] counts = new int[prefixes.length];
		for ( int i = 0; i < prefixes.length; i++ ) {
			// Counts what has arrived by the time of the call, so callers wait for the expected
			// total first.
			counts[i] = server.hits( prefixes[i] ).size();
		}
		return Arrays.toString( counts );
	}

	/** Asks isReady on a worker thread and, while it waits for the main thread, reads the listener there as an ad callback does. */
	static Object readyFromWorker( Callable<Boolean> isReady, Runnable getListener ) throws Exception {
		// An array lets the lambda write the result; it holds either the Boolean or the exception
		// isReady threw.
		Object[] ready = new Object[1];
		Thread worker = new Thread( () -> {
			try {
				ready[0] = isReady.call();
			} catch ( Exception e ) {
				ready[0] = e;
			}
		} );
		worker.start();
		// TIMED_WAITING is taken as a sign that isReady is blocked on a timed wait for the main
		// thread; the loop also ends if the worker finishes first.
		while ( worker.isAlive() && worker.getState() != Thread.State.TIMED_WAITING ) {
			Thread.sleep( 1 );
		}
		getListener.run();
		idle();
		// Bounded, so a deadlock fails the test with a null result instead of hanging it.
		worker.join( 2000 );
		return ready[0];
	}

	@Test
	public void apiInterstitialShowsClicksClosesAndReloads() {
		List<String> calls = new ArrayList<>();
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		// the server lists no partner network for this app, so init leaves the consent UNKNOWN
		AMSDK.showConsentAutomatically( false );
		init( "i5-api" );
		AMInterstitial.load( activity );
		boolean[] loading = new boolean[1];
		// runs right after the load's task, ahead of the server's answer
		new Handler( Looper.getMainLooper() ).post( () -> loading[0] = AMInterstitial.isLoading() );
		waitFor( "the ad", AMInterstitial::isReady );
		assertTrue( loading[0] );
		assertFalse( AMInterstitial.isDisplayed() );
		AMInterstitial.show( activity );
		idle();
		AMActivity ad = startedAd( activity );
		WebView web = ad.findViewById( R.id.webView );
		String landing = server.url() + "/landing/i5";
		assertTrue( shadowOf( web ).getLastLoadDataWithBaseURL().data.contains( landing ) );
		WebViewClient client = shadowOf( web ).getWebViewClient();
		// Two page-finished calls must still give a single onShowed, as the expected calls below
		// show.
		client.onPageFinished( web, "about:blank" );
		client.onPageFinished( web, "about:blank" );
		idle();
		assertTrue( AMInterstitial.isDisplayed() );
		// True means the WebView does not navigate itself; the landing page goes to AMBrowser
		// instead.
		assertTrue( client.shouldOverrideUrlLoading( web, landing ) );
		assertBrowserOpened( ad, landing );
		ad.findViewById( R.id.closeButton ).performClick();
		ad.onBackPressed();
		assertTrue( ad.isFinishing() );
		// Five calls: the fifth is the auto-load after the close.
		waitFor( "the reload", () -> calls.size() == 5 );
		assertEquals( "[onLoaded, onShowed, onClicked, onClosed, onLoaded]", calls.toString() );
		assertFalse( AMInterstitial.isDisplayed() );
		// start and complete once per load, impression and click once
		waitFor( "the tracking", () -> server.hits( "/track/" ).size() == 6 );
		// Two loads (the first and the reload) give two starts and completes; one view gives one
		// impression and one click.
		assertEquals( "[2, 2, 1, 1]", hitCounts( "/track/start?n=i5", "/track/complete?n=i5", "/track/imp?n=i5", "/track/click?n=i5" ) );
		assertEquals( 2, adRequests( "interstitial" ) );
	}

	@Test
	public void networksAreTriedInServerOrder() {
		List<String> calls = new ArrayList<>();
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		// admob is set up for interstitials, so init loads one: bad placement, no adapter, wrong format and a
		// network not set up in this run come first in the answer, then a good admob placement
		init( "i5-fallback" );
		waitFor( "the ad", AMInterstitial::isReady );
		waitFor( "the tracking", () -> server.hits( "/track/start" ).size() == 2 );
		List<String> tracked = new ArrayList<>();
		for ( AdServer.Hit hit : server.hits( "/track/" ) ) {
			tracked.add( hit.path.replace( "/track/", "" ) );
		}
		// Only the admob placements leave start hits in the first two tracked entries; the
		// networks skipped before them track nothing here.
		assertEquals( "[start?n=admob-bad, start?n=admob-good]", tracked.subList( 0, 2 ).toString() );
		AMInterstitial.show( activity );
		waitFor( "the ad on screen", () -> "admob".equals( Viewer.onScreen() ) );
		Viewer.click();
		Viewer.close();
		waitFor( "the close", () -> calls.contains( "onClosed" ) );
		assertEquals( "[onLoaded, onShowed, onClicked, onClosed]", calls.subList( 0, 4 ).toString() );
	}

	@Test
	public void failuresReachListenerEvenWhenSetLate() {
		init( "i5-broken" );
		List<String> rewarded = new ArrayList<>();
		AMRewardedVideo.setListener( recorder( AMRewardedListener.class, rewarded ) );
		// the server's rewarded answer can't be read; its interstitial answer lists only a network without adapter
		AMRewardedVideo.load( activity );
		AMInterstitial.load( activity );
		// auto-load tries each once more before reporting
		waitFor( "both failures", () -> adRequests( "interstitial" ) == 2 && adRequests( "rewarded_video" ) == 2
				&& !AMInterstitial.isLoading() && !AMRewardedVideo.isLoading() );
		// The unreadable answer is reported once, as COMUNICATION_ERROR, even though the load was
		// tried twice.
		assertEquals( "[onFailed(COMUNICATION_ERROR)]", rewarded.toString() );
		List<String> calls = new ArrayList<>();
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		// The held failure reaches the new listener through a posted task, hence the idle.
		idle();
		assertEquals( "[onFailed(NO_ADS)]", calls.toString() );
		// with auto-load off the failure is held the same way
		AMSDK.setAutoLoad( false );
		AMInterstitial.setListener( null );
		idle();
		AMInterstitial.load( activity );
		waitFor( "the failure", () -> adRequests( "interstitial" ) == 3 && !AMInterstitial.isLoading() );
		// Only the new failure is heard, so the one delivered earlier was not held a second time.
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		idle();
		assertEquals( "[onFailed(NO_ADS), onFailed(NO_ADS)]", calls.toString() );
	}

	@Test
	public void readyOffMainThreadAndDisplayErrorReportedOnce() throws Exception {
		List<String> calls = new ArrayList<>();
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		AMSDK.showConsentAutomatically( false );
		init( "i5-api" );
		AMInterstitial.load( activity );
		waitFor( "the ad", AMInterstitial::isReady );
		assertEquals( true, readyFromWorker( AMInterstitial::isReady, AMInterstitial::getListener ) );
		// without an activity the show fails: auto-load tries once more, then the failure is reported
		AMInterstitial.show( null );
		// A bounded number of tasks instead of idle, so endless retries could not hang the test.
		for ( int i = 0; i < 50; i++ ) {
			shadowOf( Looper.getMainLooper() ).runOneTask();
		}
		AMSDK.setAutoLoad( false ); // ends the retries, were they endless
		// The failed show is reported once, as INTERNAL_ERROR.
		assertEquals( "[onLoaded, onFailed(INTERNAL_ERROR)]", calls.toString() );
	}

	static Location fix( String provider, double latitude, float accuracy ) {
		Location fix = new Location( provider );
		fix.setLatitude( latitude );
		fix.setAccuracy( accuracy );
		fix.setTime( System.currentTimeMillis() );
		return fix;
	}

	@Test
	public void adRequestCarriesTheMorePreciseFix() throws Exception {
		// Clears what LocationHelper kept from earlier tests, so it takes the manager and fixes of
		// this run.
		StartupTest.setStatic( LocationHelper.class, "lastLocation", null );
		StartupTest.setStatic( LocationHelper.class, "locationManager", null );
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION" );
		LocationManager locations = (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE );
		shadowOf( locations ).setProviderEnabled( LocationManager.GPS_PROVIDER, true );
		shadowOf( locations ).setProviderEnabled( LocationManager.NETWORK_PROVIDER, true );
		init( "i5-api" );
		// a GPS fix, then a coarser network fix seconds later
		shadowOf( locations ).simulateLocation( fix( LocationManager.GPS_PROVIDER, 1.5, 10 ) );
		idle();
		shadowOf( locations ).simulateLocation( fix( LocationManager.NETWORK_PROVIDER, 2.5, 1000 ) );
		idle();
		AMInterstitial.load( activity );
		waitFor( "the ad request", () -> adRequests( "interstitial" ) == 1 );
		// The GPS fix (accuracy 10 m) wins over the later network fix (1000 m); the message prints
		// the request body on failure.
		assertTrue( adRequests().get( 0 ), adRequests().get( 0 ).contains( "\"lt\":1.5" ) );
	}
}
