/*
 * Runs the test once for each row of networks(). A row gives the network name, the formats it
 * serves, whether clicks are reported, the expected start value as text, and two probes that read
 * the partner SDK classes. The runner builds one instance per row through the constructor.
 * freshState turns auto-load off and points the MobVista icon at the test server. The test stores
 * DISAGREE, starts the app for that network, checks how it started, switches consent to AGREE,
 * then loads, shows, clicks, finishes and closes each format in turn and compares the sorted
 * listener events.
 */
package com.braleno.sdk;

import android.os.Looper;
import android.view.Gravity;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.AMSDK.GdprConsent;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.stubs.Viewer;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MvNativeHandler;
import com.my.target.common.MyTargetPrivacy;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import io.presage.Presage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every partner network the settings can name, started from the settings and serving each of its formats through
 * AMInterstitial, AMRewardedVideo and AMBanner (app "net/NAME" of adserver.json: that network only).
 */
@RunWith( ParameterizedRobolectricTestRunner.class )
public class NetworksTest extends SdkTestCase {

	/**
	 * Name, formats served (i interstitial, r rewarded video, b banner), whether the viewer's click reaches the SDK's
	 * listener (the stand-ins of SDKs without a click callback report none), what the SDK was started with, and the
	 * consent the SDK holds (null: applyConsent has no case for it).
	 */
	@Parameters( name = "{0}" )
	public static List<Object[]> networks() {
		// The runner names each run after the first column; a null settings value means the
		// started probe must return null, as for facebook and mytarget.
		return Arrays.asList(
				row( "admob", "irb", true, "admob-app", MobileAds::getAppId, () -> "0".equals( StartupTest.npa() ) ),
				row( "applovin", "irb", true, "true", AppLovinSdk::isInitialized, AppLovinPrivacySettings::hasUserConsent ),
				row( "adcolony", "ir", true, "adcolony-app [adcolony-interstitial, adcolony-rewarded_video]",
						() -> AdColony.getAppId() + " " + Arrays.toString( AdColony.getZoneIds() ),
						() -> !AdColony.getAppOptions().getOption( "forget_device" ) ),
				row( "chartboost", "ir", true, "chartboost-app chartboost-key",
						() -> Chartboost.getAppId() + " " + Chartboost.getAppSignature(), () -> !Chartboost.isDataCollectionRestricted() ),
				row( "facebook", "irb", true, null, () -> null, null ),
				row( "inmobi", "irb", true, "inmobi-app", InMobiSdk::getAccountId,
						() -> InMobiSdk.getConsent().getBoolean( "gdpr_consent_available" ) ),
				row( "mobvista", "irb", true, "mobvista-app mobvista-key", () -> MobVistaSDK.getAppId() + " " + MobVistaSDK.getAppKey(),
						() -> MobVistaSDK.getUserPrivateInfo( "authority_all_info" ) == 1 ),
				row( "mytarget", "irb", true, null, () -> null, MyTargetPrivacy::getUserConsent ),
				row( "ogury", "ir", false, "ogury-app", Presage::getApiKey, null ),
				row( "startapp", "irb", true, "startapp-app", StartAppSDK::getAppId, StartAppSDK::getUserConsent ),
				row( "tapjoy", "ir", false, "tapjoy-key", Tapjoy::getSdkKey, () -> "1".equals( Tapjoy.getUserConsent() ) ),
				row( "unityads", "ir", false, "unityads-app", UnityAds::getGameId, () -> MetaData.getCommitted( "gdpr.consent" ) ),
				row( "vungle", "ir", true, "vungle-app", Vungle::getAppId, () -> Vungle.getConsentStatus() == Vungle.Consent.OPTED_IN ) );
	}

	/**
	 * Keeps the constructor's column order; the runner passes the array by position, so swapped
	 * columns would land in the wrong fields.
	 */
	private static Object[] row( String name, String formats, boolean clicks, String settings, Callable<Object> started,
			Callable<Object> consent ) {
		return new Object[] { name, formats, clicks, settings, started, consent };
	}

	private final String name;
	private final String formats;
	private final boolean clicks;
	/**
	 * The expected text form of what started returns after init, or null.
	 */
	private final String settings;
	/**
	 * Called after init; the toString of its result is compared with settings.
	 */
	private final Callable<Object> started;
	/**
	 * Null where the test makes no consent check for the network; otherwise it must give false
	 * after DISAGREE and true after AGREE.
	 */
	private final Callable<Object> consent;

	public NetworksTest( String name, String formats, boolean clicks, String settings, Callable<Object> started,
			Callable<Object> consent ) {
		this.name = name;
		this.formats = formats;
		this.clicks = clicks;
		this.settings = settings;
		this.started = started;
		this.consent = consent;
	}

	@Before
	public void freshState() throws Exception {
		// Off, so each format's events come only from the load the test asks for.
		AMSDK.setAutoLoad( false );
		// Gives the MobVista native ad an icon URL on the test server.
		MvNativeHandler.iconUrl = server.url() + "/media/icon.png";
	}

	@Test
	public void startsLoadsAndShowsThroughItsAdapter() throws Exception {
		// stored before init, so the network starts without consent and then gets it through applyConsent
		AMSDK.setGdprConsent( activity, GdprConsent.DISAGREE );
		init( "net/" + name );
		// Reads what the partner SDK recorded when the adapter started it.
		Object got = started.call();
		assertEquals( name + " started with", settings, got == null ? null : got.toString() );
		if ( consent != null ) {
			assertEquals( name + " consent at start", false, consent.call() );
			// Changing the stored consent after init must reach the running network at once, with
			// no looper run in between.
			AMSDK.setGdprConsent( activity, GdprConsent.AGREE );
			assertEquals( name + " consent changed", true, consent.call() );
		}
		// Each format gets its own fresh event and expected lists.
		for ( char format : formats.toCharArray() ) {
			String what = name + " " + format;
			List<String> events = new ArrayList<>();
			// Every format expects onLoaded and onShowed; onClicked is added only for networks
			// whose clicks reach the listener.
			List<String> expected = new ArrayList<>( Arrays.asList( "onLoaded", "onShowed" ) );
			if ( clicks ) {
				expected.add( "onClicked" );
			}
			if ( format == 'b' ) {
				AMBanner.setListener( recorder( AMBannerListener.class, events ) );
				AMBanner.show( activity, -Gravity.BOTTOM );
				waitFor( what + " on screen", () -> name.equals( Viewer.onScreen() ) );
				// StartApp reports its banner shown when it is still on screen 1200 ms after loading
				shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 1200 ) );
				Viewer.click();
			} else {
				// Any format other than 'b' or 'r' is treated as an interstitial.
				boolean rewarded = format == 'r';
				if ( rewarded ) {
					AMRewardedVideo.setListener( recorder( AMRewardedListener.class, events ) );
					AMRewardedVideo.load( activity );
					waitFor( what + " ready", AMRewardedVideo::isReady );
					AMRewardedVideo.show( activity );
					// the stand-in server's reward for every partner's rewarded video
					expected.set( 0, "onLoaded(coins, 1)" );
					expected.add( "onCompleted(coins, 1)" );
				} else {
					AMInterstitial.setListener( recorder( AMListener.class, events ) );
					AMInterstitial.load( activity );
					waitFor( what + " ready", AMInterstitial::isReady );
					AMInterstitial.show( activity );
				}
				expected.add( "onClosed" );
				// Waits for onLoaded and onShowed before clicking, so the click is not sent before
				// the ad is up.
				waitFor( what + " on screen", () -> name.equals( Viewer.onScreen() ) && events.size() >= 2 );
				// A shown ad is used up, so it must not be ready again until a new load.
				assertFalse( what + " ready after show", rewarded ? AMRewardedVideo.isReady() : AMInterstitial.isReady() );
				Viewer.click();
				Viewer.watchToEnd();
				Viewer.close();
			}
			// A timeout is caught here so the comparison below shows both full lists instead of
			// only reporting the timeout.
			try {
				waitFor( what + " events", () -> events.size() >= expected.size() );
			} catch ( AssertionError e ) {
				// the comparison below says which are missing
			}
			// Lets late callbacks run so extra events also show up in the comparison.
			idle();
			// Sorted because networks report callbacks in different orders; only which events
			// arrived, and how many of each, is compared.
			Collections.sort( events );
			Collections.sort( expected );
			assertEquals( what + " events", expected, events );
		}
		// Removes the banner so it is not left in place for the next row.
		AMBanner.destroy();
		idle();
	}
}
