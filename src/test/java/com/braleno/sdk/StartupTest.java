/*
 * Drives AMSDK startup against the local ad server that SdkTestCase points the SDK at. It covers a
 * known key that starts the partner SDKs and auto-loads both formats, auto-load turned off, and
 * keys or manifests that init rejects without reaching the server. It also covers an unknown key
 * that finishes init without success, and a device with no connection.
 */
package com.braleno.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.admob.AdMobHelper;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.models.AMError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends SdkTestCase {

	/** The "npa" extra of the AdMob request: "0" with consent, "1" without. */
	static String npa() {
		// Reads the extras bundle that the AdMob request carries for AdMobAdapter, so a test sees
		// the consent that reached AdMob.
		return AdMobHelper.getAdRequest().getNetworkExtrasBundle( AdMobAdapter.class ).getString( "npa" );
	}

	@Test
	public void initStartsPartnersAndAutoLoads() {
		// Set before init so that the ad requests sent after init carry "t_mode":true, which the
		// last assertion checks.
		AMSDK.setTestMode( true );
		init( "app-gdpr" );
		assertTrue( AMSDK.isInitSuccess() );
		assertEquals( "app-gdpr", AMSDK.getAppKey() );
		assertTrue( AMSDK.hasNetworkName( "facebook" ) );
		assertFalse( AMSDK.hasNetworkName( "unityads" ) );
		// started with their ids and, consent being UNKNOWN, without consent
		assertEquals( "admob-app-1", MobileAds.getAppId() );
		assertEquals( "1", npa() );
		assertTrue( AppLovinSdk.isInitialized() );
		assertEquals( false, AppLovinPrivacySettings.hasUserConsent() );
		// The two auto-loaded requests (interstitial and rewarded video) are sent in the
		// background after init finishes, so this polls until both have reached the server.
		waitFor( "both ad requests", () -> adRequests().size() >= 2 );
		String sent = adRequests().toString();
		assertTrue( sent, sent.contains( "\"at\":\"interstitial\"" ) && sent.contains( "\"at\":\"rewarded_video\"" ) );
		assertTrue( sent, sent.contains( "\"t_mode\":true" ) );
	}

	@Test
	public void autoLoadOffLoadsNothing() {
		AMSDK.setAutoLoad( false );
		init( "app-gdpr" );
		// Runs any tasks that init posted to the main looper, so that a load they started would
		// already show as a current ad.
		idle();
		assertTrue( AMSDK.isInitSuccess() );
		// no load was ever started
		assertNull( AMInterstitial.getCurrentAd() );
		assertNull( AMRewardedVideo.getCurrentAd() );
	}

	@Test
	public void badKeyOrManifestStartsNothingUntilFixed() {
		// The empty key, the null key and the init without INTERNET are each rejected: no key is
		// stored and /init is never hit.
		AMSDK.init( activity, "" );
		AMSDK.init( activity, null );
		shadowOf( RuntimeEnvironment.getApplication() ).denyPermissions( "android.permission.INTERNET" );
		AMSDK.init( activity, "app-gdpr" );
		idle();
		assertFalse( AMSDK.isInitSuccess() );
		assertNull( AMSDK.getAppKey() );
		assertTrue( server.hits( "/init" ).isEmpty() );
		// Granting the permission again and calling init shows that the earlier rejections left
		// nothing behind that blocks a later start.
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( "android.permission.INTERNET" );
		init( "app-gdpr" );
		assertTrue( AMSDK.isInitSuccess() );
	}

	@Test
	public void unknownKeyFailsAndLoadReportsNotInit() {
		// init waits only for isInitFinished, which this test expects to become true even though
		// the key is refused.
		init( "startup-unknown" );
		assertFalse( AMSDK.isInitSuccess() );
		assertNull( AMSDK.getAppKey() );
		assertFalse( AMSDK.hasNetworkName( "admob" ) );
		List<String> calls = new ArrayList<>();
		AMInterstitial.setListener( recorder( AMListener.class, calls ) );
		AMInterstitial.load( activity );
		idle();
		// The recorder writes "onFailed(" plus the arguments plus ")", and List.toString adds the
		// brackets.
		assertEquals( "[onFailed(" + AMError.NOT_INIT + ")]", calls.toString() );
	}

	@Test
	public void noConnectionFinishesWithoutSuccess() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		// A disconnected Wi-Fi network becomes the active one, so init is expected to finish
		// without ever sending its settings request to /init.
		shadowOf( connectivity ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED ) );
		init( "app-gdpr" );
		idle();
		assertFalse( AMSDK.isInitSuccess() );
		assertTrue( server.hits( "/init" ).isEmpty() );
	}
}
