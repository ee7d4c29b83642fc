/*
 * Drives AMBanner under Robolectric in an activity laid out as a label above an empty FrameLayout
 * container. Each banner listener callback is recorded as a string in events, and the tests check
 * where the banner view lands, which network fills it and which tracking hits the server counted.
 * Delayed SDK work runs only when the main looper's clock moves on, so every action is followed by
 * later() or idle(). refreshTick reaches into private fields to fire the refresh timer by hand.
 * The last two tests start AMBrowser directly and check its toolbar and link handling.
 */
package com.braleno.sdk;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braleno.sdk.banner.BannerAd;
import com.braleno.sdk.listeners.AMBannerListener;
import com.braleno.sdk.models.AMError;
import com.braleno.sdk.utils.RefreshTimer;
import com.braleno.sdk.views.CustomWebView;
import com.braleno.stubs.Viewer;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BannerTest extends SdkTestCase {

	/**
	 * A concurrent list, because waitFor conditions read it while listener callbacks append to it.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private FrameLayout container;
	private TextView label;
	/**
	 * Banner height in pixels from the resource. Every banner view is expected to match it, and
	 * the refresh test scrolls by fractions of it.
	 */
	private int bannerHeight;

	@Before
	public void layout() throws Exception {
		LinearLayout root = new LinearLayout( activity );
		root.setOrientation( LinearLayout.VERTICAL );
		container = new FrameLayout( activity );
		container.setId( View.generateViewId() );
		label = new TextView( activity );
		label.setId( View.generateViewId() );
		root.addView( label );
		root.addView( container );
		activity.setContentView( root );
		bannerHeight = activity.getResources().getDimensionPixelSize( R.dimen.banner_height );
		AMBanner.setListener( new AMBannerListener() {
			public void onLoaded() { events.add( "loaded" ); }
			public void onShowed() { events.add( "showed" ); }
			public void onClicked() { events.add( "clicked" ); }
			public void onFailed( AMError error ) { events.add( "failed " + error ); }
		} );
	}

	@After
	public void stopBanner() {
		// AMBanner keeps its banner in static state and destroy is posted to the main thread, so
		// idle must run it before the next test starts.
		AMBanner.destroy();
		idle();
	}

	/** Moves the main looper's clock on by 100 ms, for the SDK's delayed tasks and the layout. */
	private static boolean later() {
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		// Returns true so it can lead a waitFor condition: later() && events.contains(...) moves
		// the clock on at every poll.
		return true;
	}

	/** One tick of the banner's refresh timer, as its thread runs it every 20 s. */
	private static void refreshTick() throws Exception {
		// Both fields are private. With no banner shown, bannerAd reads as null and reading the
		// instance field refreshListener from null throws NullPointerException.
		Field bannerAd = AMBanner.class.getDeclaredField( "bannerAd" );
		Field listener = BannerAd.class.getDeclaredField( "refreshListener" );
		bannerAd.setAccessible( true );
		listener.setAccessible( true );
		( (RefreshTimer.RefreshListener) listener.get( bannerAd.get( null ) ) ).onRefresh();
	}

	@Test
	public void partnerBannerInContainer() {
		init( "app-gdpr" );
		// With auto-load off, the show call itself starts the load rather than the refresh timer.
		AMSDK.setAutoLoad( false );
		AMBanner.show( activity, container.getId() );
		waitFor( "showed", () -> later() && events.contains( "showed" ) );
		View banner = container.getChildAt( 0 );
		// With this app key the partner network fills the banner, so the container's only child is
		// an AdView sized to the banner height.
		assertTrue( banner instanceof AdView );
		assertEquals( bannerHeight, banner.getLayoutParams().height );
		assertEquals( "admob", Viewer.onScreen() );
		Viewer.click();
		waitFor( "clicked", () -> events.contains( "clicked" ) );
		assertEquals( "[loaded, showed, clicked]", events.toString() );
		// Each of the impression and the click must be tracked exactly once for the partner
		// banner.
		waitFor( "tracking", () -> server.hits( "/track/imp?n=admob&at=banner" ).size() == 1
				&& server.hits( "/track/click?n=admob&at=banner" ).size() == 1 );
		later();
		later(); // past the SDK's hide-and-show-again 200 ms after an impression
		AMBanner.hide( activity );
		idle();
		// Hide only changes visibility; the view stays in the container until destroy removes it.
		assertEquals( View.GONE, banner.getVisibility() );
		AMBanner.destroy();
		idle();
		assertEquals( 0, container.getChildCount() );
		assertNull( Viewer.onScreen() );
	}

	@Test
	public void apiBannerAfterFailedPartnerAtGravity() {
		init( "banner-fallback" );
		AMBanner.show( activity, -Gravity.BOTTOM ); // auto-load on: the first load comes from the refresh timer
		waitFor( "loaded", () -> later() && events.contains( "loaded" ) );
		ViewGroup content = activity.findViewById( android.R.id.content );
		// With a negative id the banner frame is the content's second child, after the test's
		// root, and holds the web view as its first child.
		CustomWebView web = (CustomWebView) ( (ViewGroup) content.getChildAt( 1 ) ).getChildAt( 0 );
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity );
		assertEquals( bannerHeight, params.height );
		ShadowWebView shadow = shadowOf( web );
		String url = server.url() + "/landing/banner";
		// The ad markup carries the landing URL that the click below follows.
		assertTrue( shadow.getLastLoadDataWithBaseURL().data.contains( url ) );
		// the page finishes twice (e.g. a reload): one impression
		shadow.getWebViewClient().onPageFinished( web, null );
		shadow.getWebViewClient().onPageFinished( web, null );
		// The link is taken over rather than loaded in place; AMBrowser is started with the URL in
		// extra_url.
		assertTrue( shadow.getWebViewClient().shouldOverrideUrlLoading( web, url ) );
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( AMBrowser.class.getName(), intent.getComponent().getClassName() );
		assertEquals( url, intent.getStringExtra( "extra_url" ) );
		waitFor( "clicked", () -> events.contains( "clicked" ) );
		AMBrowser browser = Robolectric.buildActivity( AMBrowser.class, intent ).setup().get();
		browser.finish(); // reports the close to the banner's adapter
		idle();
		// Closing the browser adds no event, since AMBannerListener has no close callback.
		assertEquals( "[loaded, showed, clicked]", events.toString() );
		waitFor( "tracking", () -> server.hits( "/track/imp?n=direct" ).size() == 1 && server.hits( "/track/click?n=direct" ).size() == 1 );
		// The partner that failed first gets no impression tracked.
		assertEquals( 0, server.hits( "/track/imp?n=admob" ).size() );
	}

	@Test
	public void missingOrNonGroupContainerFails() {
		init( "app-gdpr" );
		AMSDK.setAutoLoad( false );
		// The label exists but is not a ViewGroup, so the show fails with NO_ADS and adds nothing.
		AMBanner.show( activity, label.getId() );
		waitFor( "failed", () -> later() && events.size() == 1 );
		// A fixed id that the test expects to fail the same way.
		AMBanner.show( activity, 0x7f7f0001 );
		waitFor( "failed", () -> later() && events.size() == 2 );
		assertEquals( "[failed NO_ADS, failed NO_ADS]", events.toString() );
		assertNull( Viewer.onScreen() );
		assertEquals( 0, container.getChildCount() );
		// Nothing was placed over the content either: the content frame still holds only the
		// test's root.
		assertEquals( 1, ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildCount() );
	}

	@Test
	public void refreshOnlyWhileHalfOnScreen() throws Exception {
		init( "app-gdpr" );
		AMBanner.show( activity, container.getId() );
		waitFor( "showed", () -> later() && events.contains( "showed" ) );
		later();
		later();
		// Scrolling the container shifts its content so the stated fraction stays visible. For
		// example, a 100 px banner scrolled by 75 px shows 25 px.
		container.scrollTo( 0, bannerHeight * 3 / 4 ); // a quarter on screen
		refreshTick();
		later();
		// Under half visible, the tick sends no request, so only the first load has been counted.
		assertEquals( 1, adRequests( "banner" ) );
		container.scrollTo( 0, bannerHeight / 4 ); // three quarters on screen
		refreshTick();
		// Three quarters visible, so the tick requests again and a second loaded and showed pair
		// follows.
		waitFor( "second showed", () -> later() && events.size() == 4 );
		assertEquals( 2, adRequests( "banner" ) );
		assertEquals( "[loaded, showed, loaded, showed]", events.toString() );
	}

	private static AMBrowser browser( String url ) {
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), AMBrowser.class ).putExtra( "extra_url", url );
		return Robolectric.buildActivity( AMBrowser.class, intent ).setup().get();
	}

	private static WebView webView( AMBrowser browser ) {
		// The web view is taken as the first child of the toolbar's parent; the helper relies on
		// that layout.
		return (WebView) ( (ViewGroup) browser.findViewById( R.id.nav_toolbar ).getParent() ).getChildAt( 0 );
	}

	@Test
	public void browserLoadsUrlWithButtons() {
		String url = server.url() + "/landing/a";
		AMBrowser browser = browser( url );
		ShadowWebView web = shadowOf( webView( browser ) );
		assertEquals( url, web.getLastLoadedUrl() );
		ViewGroup toolbar = browser.findViewById( R.id.nav_toolbar );
		// History is pushed by hand so back and forward have entries to move through.
		web.pushEntryToHistory( url );
		web.pushEntryToHistory( server.url() + "/landing/b" );
		toolbar.getChildAt( 0 ).performClick(); // back
		assertEquals( 1, web.getGoBackInvocations() );
		assertTrue( webView( browser ).canGoForward() );
		toolbar.getChildAt( 1 ).performClick(); // forward
		toolbar.getChildAt( 3 ).performClick(); // reload
		assertEquals( 1, web.getReloadInvocations() );
		assertFalse( browser.isFinishing() );
		toolbar.getChildAt( 4 ).performClick(); // close
		assertTrue( browser.isFinishing() );
	}

	@Test
	public void browserHandsAppLinksToSystemAndCloses() {
		String page = server.url() + "/landing/a";
		// Each link gets a fresh browser, because handing a link to the system finishes the
		// browser.
		for ( String link : new String[] { "market://details?id=x", "tel:123", "sms:123", "mailto:a@b.example", "geo:1,2",
				"https://play.google.com/store/apps/details?id=x" } ) {
			AMBrowser browser = browser( page );
			WebView web = webView( browser );
			assertTrue( link, shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, link ) );
			Intent intent = shadowOf( browser ).getNextStartedActivity();
			assertEquals( Intent.ACTION_VIEW, intent.getAction() );
			assertEquals( link, intent.getDataString() );
			assertTrue( link, browser.isFinishing() );
		}
		AMBrowser browser = browser( page );
		WebView web = webView( browser );
		WebViewClient client = shadowOf( web ).getWebViewClient();
		// An ordinary page link stays in the web view: not overridden, nothing started, browser
		// still open.
		assertFalse( client.shouldOverrideUrlLoading( web, server.url() + "/landing/b" ) );
		assertNull( shadowOf( browser ).getNextStartedActivity() );
		assertFalse( browser.isFinishing() );
		// no app takes the link: the browser closes all the same
		shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
		// Robolectric now fails startActivity for intents no app resolves, so this call returning
		// true shows the browser handles that failure and still closes.
		assertTrue( client.shouldOverrideUrlLoading( web, "tel:123" ) );
		assertTrue( browser.isFinishing() );
	}
}
