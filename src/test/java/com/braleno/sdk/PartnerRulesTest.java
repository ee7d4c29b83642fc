/*
 * Tests partner adapters directly through NetworkFactory and, in two tests, through the public ad
 * classes. network() builds an AdResponse.MediationNetwork from JSON shaped like the ad server's
 * answer, so a test can make an adapter for any network, format and placement. The tests then
 * prepare, show and destroy adapters, drive the viewer, and wait on listener events recorded as
 * strings. freshState turns auto-load off before each test, so only the loads a test asks for take
 * place.
 */
package com.braleno.sdk;

import android.view.Gravity;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.listeners.AMListener;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.NetworkFactory;
import com.braleno.sdk.network.ViewAdapter;
import com.braleno.stubs.Viewer;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The partner adapters' own rules: falling back on a refused load, readiness, two adapters on one placement,
 * MobVista's and Vungle's.
 */
public class PartnerRulesTest extends SdkTestCase {

	@Before
	public void freshState() throws Exception {
		// Without auto-load, a failed or closed ad does not start another load that would add
		// events.
		AMSDK.setAutoLoad( false );
	}

	/** The ad of a network as the ad server sends it, with its app id NAME-app. */
	private static AdResponse.MediationNetwork network( String name, String format, String placement ) throws Exception {
		// org.json's lenient parser accepts the single quotes and unquoted keys used here; the app
		// id is always NAME-app, and the ad type is the format text, such as interstitial or
		// rewarded_video.
		return new AdResponse.MediationNetwork( new JSONObject( "{n_name:'" + name + "', e_app_id:'" + name
				+ "-app', int_type:'sdk', p:1, ad_type:'" + format + "', ad_w:320, ad_h:480, p_id:'" + placement
				+ "', response:{im_url:'', cl_url:''}}" ) );
	}

	@Test
	public void refusedLoadsMoveOnToTheNextNetwork() {
		// app "net-refuse": every network refuses (bad ids, bad app ids, AppLovin's no fill, InMobi and myTarget
		// ids of 0 and ids that are no numbers) but the last, AdMob
		AppLovinSdk.noFill = true;
		try {
			init( "net-refuse" );
			List<String> events = new ArrayList<>();
			AMInterstitial.setListener( recorder( AMListener.class, events ) );
			AMRewardedVideo.setListener( recorder( AMRewardedListener.class, events ) );
			AMBanner.setListener( recorder( AMBannerListener.class, events ) );
			AMInterstitial.load( activity );
			AMRewardedVideo.load( activity );
			AMBanner.show( activity, -Gravity.BOTTOM );
			// Four events are expected: the interstitial's onLoaded, the rewarded onLoaded(coins,
			// 1), and the banner's onLoaded and onShowed.
			waitFor( "the three ads", () -> events.size() >= 4 );
			// Sorted because the three ads finish in any order.
			assertEquals( "[onLoaded, onLoaded, onLoaded(coins, 1), onShowed]", events.stream().sorted().collect( Collectors.toList() ).toString() );
			assertEquals( "admob", Viewer.onScreen() );
			// each came from the last of the list, so every one before it was tried and refused
			waitFor( "the last networks' start", () -> server.hits( "/track/start?at=interstitial&n=admob&p=16" ).size()
					+ server.hits( "/track/start?at=rewarded_video&n=admob&p=16" ).size()
					+ server.hits( "/track/start?at=banner&n=admob&p=10" ).size() == 3 );
		} finally {
			// Restores fill and removes the banner even when an assertion fails, so no static
			// state carries into the next test.
			AppLovinSdk.noFill = false;
			AMBanner.destroy();
			idle();
		}
	}

	@Test
	public void adaptersAreNotReadyAfterDestroy() throws Exception {
		init( "net" );
		for ( String ad : new String[] { "admob interstitial", "admob rewarded_video", "applovin interstitial",
				"adcolony interstitial", "facebook interstitial", "facebook rewarded_video", "inmobi interstitial",
				"mobvista interstitial", "mytarget interstitial", "ogury interstitial", "ogury rewarded_video",
				"tapjoy interstitial" } ) {
			String[] parts = ad.split( " " );
			// A null listener is passed; these adapters are only prepared, checked and destroyed
			// here.
			ActivityAdapter adapter = NetworkFactory.createFullscreenAdapter( null, network( parts[0], parts[1], "7" ) );
			adapter.prepare( activity );
			// The load runs on the looper, so readiness is waited for instead of checked at once.
			waitFor( ad + " ready", adapter::isReady );
			adapter.destroy();
			// isReady must read false right after destroy, with no looper run in between.
			assertFalse( ad + " ready after destroy", adapter.isReady() );
		}
	}

	@Test
	public void eachAdapterHearsItsOwnAdWhenTwoShareAPlacement() throws Exception {
		init( "net" );
		// Each entry builds two adapters for the same placement, "7".
		for ( String ad : new String[] { "adcolony interstitial", "unityads interstitial", "vungle interstitial",
				"mobvista interstitial", "mobvista rewarded_video" } ) {
			String[] parts = ad.split( " " );
			List<String> events = new ArrayList<>();
			ActivityAdapter older = NetworkFactory.createFullscreenAdapter( null, network( parts[0], parts[1], "7" ) );
			// Only the newer adapter has a recorder, so the close can be heard only through it.
			ActivityAdapter newer = NetworkFactory.createFullscreenAdapter( recorder( AdapterListener.class, events ),
					network( parts[0], parts[1], "7" ) );
			older.prepare( activity );
			waitFor( ad + " older ready", older::isReady );
			newer.prepare( activity );
			waitFor( ad + " newer ready", newer::isReady );
			// the older one goes while the newer one is in use
			older.destroy();
			newer.show( activity );
			waitFor( ad + " on screen", () -> Viewer.onScreen() != null );
			Viewer.close();
			// Passes only if the newer adapter still gets onAdClosed after the older adapter on
			// the same placement was destroyed.
			waitFor( ad + " newer closed", () -> events.stream().anyMatch( e -> e.startsWith( "onAdClosed" ) ) );
			// Destroyed before the next pair, so adapters from one entry do not overlap with the
			// next.
			newer.destroy();
		}
	}

	@Test
	public void mobVistaBannerKeepsOneLayoutWhenShownAgain() throws Exception {
		init( "net/mobvista" );
		List<String> events = new ArrayList<>();
		// createAdInstance returns a general adapter; the banner format gives a ViewAdapter, which
		// the cast relies on.
		ViewAdapter adapter = (ViewAdapter) NetworkFactory.createAdInstance( recorder( AdapterListener.class, events ),
				network( "mobvista", "banner", "7" ) );
		ViewGroup container = (ViewGroup) adapter.createView( activity );
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		activity.addContentView( container, new ViewGroup.LayoutParams( -1, -2 ) );
		for ( int load = 1; load <= 2; load++ ) {
			// An effectively final copy, so the lambda below can use the current load number.
			int loads = load;
			adapter.show( activity );
			// The number of onAdLoaded events must equal the load number, so the second show's
			// load is also waited for.
			waitFor( "load " + load, () -> events.stream().filter( e -> e.startsWith( "onAdLoaded" ) ).count() == loads );
		}
		// After two loads the container holds one child, so the second load replaced the first
		// layout instead of adding another.
		assertEquals( 1, container.getChildCount() );
		adapter.destroy();
	}

	@Test
	public void mobVistaCompletesOnlyAFullView() {
		init( "net/mobvista" );
		List<String> events = new ArrayList<>();
		AMRewardedVideo.setListener( recorder( AMRewardedListener.class, events ) );
		AMRewardedVideo.load( activity );
		waitFor( "the video", AMRewardedVideo::isReady );
		AMRewardedVideo.show( activity );
		waitFor( "the video on screen", () -> Viewer.onScreen() != null );
		// Closed without watching to the end, so no onCompleted may appear.
		Viewer.close();
		waitFor( "the close", () -> events.contains( "onClosed" ) );
		// The exact list also shows that the order is loaded, shown, then closed.
		assertEquals( "[onLoaded(coins, 1), onShowed, onClosed]", events.toString() );
	}

	@Test
	public void vungleStartsAgainOnError9Only() throws Exception {
		init( "net/vungle" );
		// prepare leaves the load to the looper, which lets the fields be cleared before it runs.
		NetworkFactory.createFullscreenAdapter( null, network( "vungle", "rewarded_video", "7" ) ).prepare( activity );
		// Vungle loses its start before the load runs: the load fails with error 9
		StartupTest.setStatic( Vungle.class, "initialized", false );
		StartupTest.setStatic( Vungle.class, "appId", null );
		// Running the looper lets the load fail with error 9, after which the adapter starts
		// Vungle again and both fields come back.
		idle();
		assertTrue( Vungle.isInitialized() );
		assertEquals( "vungle-app", Vungle.getAppId() );
		// an unknown placement fails with another error
		StartupTest.setStatic( Vungle.class, "appId", null );
		NetworkFactory.createFullscreenAdapter( null, network( "vungle", "rewarded_video", "bad id" ) ).prepare( activity );
		idle();
		// Still null: an error other than 9 did not start Vungle again.
		assertNull( Vungle.getAppId() );
	}
}
