package com.braleno.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.request.RequestBuilder;
import com.braleno.stubs.AdServer;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the SDK as an app does: the ad server stand-in on 127.0.0.1 with the SDK pointed
 * at it, an Activity with the manifest permissions granted as on a device, and the SDK's static state fresh.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class SdkTestCase {

	/**
	 * Started once when the class loads and shared by every test; 47 clears its hits so each test
	 * counts only its own requests.
	 */
	protected static final AdServer server = AdServer.start();

	protected ActivityController<Activity> controller;
	protected Activity activity;

	@Before
	public void startApp() throws Exception {
		// Set before the SDK starts, so that init and ad requests in this test go to the local
		// server.
		System.setProperty( "braleno.server", server.url() );
		server.clearHits();
		// Static fields outlive a single test in this JVM, so they are reset before the Activity
		// is built and before any init.
		freshSdk();
		Application app = RuntimeEnvironment.getApplication();
		// Without these two permissions granted, init starts nothing (StartupTest denies INTERNET
		// to show it).
		shadowOf( app ).grantPermissions( "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" );
		controller = Robolectric.buildActivity( Activity.class ).setup();
		activity = controller.get();
	}

	@After
	public void closeApp() {
		// Tasks that the lifecycle callbacks post run here, before the next test resets the
		// statics.
		controller.pause().stop().destroy();
		idle();
	}

	/**
	 * The SDK's static state as in a newly started app: also its once-per-process app id and test mode, and the
	 * stand-ins' state.
	 */
	public static void freshSdk() throws Exception {
		reset( RequestBuilder.class, "appId" );
		reset( AMSDK.class, "sdkCore", "appContext", "gdprConsent", "userIdentifier" );
		reset( AMInterstitial.class, "listener", "controller" );
		reset( AMRewardedVideo.class, "listener", "controller" );
		reset( AMBanner.class, "listener", "bannerAd" );
		// These setters restore the defaults after the reset, because tests change them before
		// init (autoLoad off, test mode on).
		AMSDK.setAutoLoad( true );
		AMSDK.showConsentAutomatically( true );
		AMSDK.setTestMode( false );
		setStatic( AppLovinSdk.class, "initialized", false );
		MobileAds.initialize( null, null );
		AppLovinPrivacySettings.setHasUserConsent( true, null );
	}

	/** AMSDK.init with the key, then waits until the settings request has finished. */
	protected void init( String appKey ) {
		AMSDK.init( activity, appKey );
		// The settings request finishes off the main thread, so a plain idle() is not enough.
		waitFor( "init to finish", AMSDK::isInitFinished );
	}

	/** A listener of the given type that writes each callback it hears, with its arguments, into calls. */
	protected static <T> T recorder( Class<T> type, List<String> calls ) {
		// Every call returns null, so the listener's methods must return void or an object: a
		// primitive return type, or equals/hashCode on the proxy, fails on unboxing null. Those
		// Object calls are recorded too.
		return type.cast( Proxy.newProxyInstance( type.getClassLoader(), new Class[] { type }, ( proxy, method, args ) -> {
			// onFailed with one argument X becomes "onFailed(X)", and a call without arguments is
			// just the name; brackets inside the arguments' text become parentheses as well.
			calls.add( method.getName() + ( args == null ? "" : Arrays.toString( args ).replace( '[', '(' ).replace( ']', ')' ) ) );
			return null;
		} ) );
	}

	/** The bodies of the ad requests (POST to the server's root) the stand-in has received. */
	protected static List<String> adRequests() {
		List<String> bodies = new ArrayList<>();
		for ( AdServer.Hit hit : server.hits( "/" ) ) {
			// Only the root path itself is an ad request; "/init" is not.
			if ( hit.path.equals( "/" ) ) {
				bodies.add( hit.body );
			}
		}
		return bodies;
	}

	/** The number of ad requests for the format ("at"). */
	protected static int adRequests( String format ) {
		int count = 0;
		for ( String body : adRequests() ) {
			// A plain text match on compact JSON: {"at":"interstitial"} counts for "interstitial",
			// but a space after the colon would not count.
			count += body.contains( "\"at\":\"" + format + "\"" ) ? 1 : 0;
		}
		return count;
	}

	/** Runs the main looper's due tasks. */
	protected static void idle() {
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Lets the main looper and the SDK's background requests run until the condition holds (10 s at most). */
	protected static void waitFor( String what, Callable<Boolean> condition ) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// Wall-clock deadline of 10000 ms, with at most about 1000 rounds of idle plus a 10 ms
			// sleep that lets background threads progress.
			while ( System.currentTimeMillis() < end ) {
				idle();
				if ( condition.call() ) {
					return;
				}
				Thread.sleep( 10 );
			}
		} catch ( Exception e ) {
			// An exception from the condition, or an interrupt, fails the test at once rather than
			// retrying.
			throw new AssertionError( e );
		}
		fail( "timed out waiting for " + what );
	}

	private static void reset( Class<?> type, String... names ) throws Exception {
		for ( String name : names ) {
			setStatic( type, name, null );
		}
	}

	static void setStatic( Class<?> type, String name, Object value ) throws Exception {
		// getDeclaredField finds only fields declared on that exact class. Setting null on a
		// primitive field throws, so reset suits object fields only.
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		field.set( null, value );
	}
}
