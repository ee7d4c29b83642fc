/*
 * Tests rewarded video: a held load result reaching a listener set later, one reward per view and
 * a server-to-server reward request only once a user id is set, and the direct VAST ad in
 * AMActivity with its skip button, end card and tracking. It also tests VastTagData parsing and
 * its Parcel round trip, a wrapper VAST that fails at show, and VideoAdView pause and state
 * restore. Listener events go as strings into the per-test calls list. freshState stops the
 * automatic consent notice, fillAgain resets AppLovin's noFill after each test, and tick moves the
 * main looper clock so timed work such as the skip-button check runs.
 */
package com.braleno.sdk;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.TrackingEvent.EventType;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.views.CustomVideoView;
import com.braleno.sdk.views.VideoAdView;
import com.braleno.stubs.AdServer;
import com.braleno.stubs.Viewer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import static com.braleno.sdk.InterstitialTest.assertBrowserOpened;
import static com.braleno.sdk.InterstitialTest.hitCounts;
import static com.braleno.sdk.InterstitialTest.readyFromWorker;
import static com.braleno.sdk.InterstitialTest.startedAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardedVideoTest extends SdkTestCase {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list that the
	 * recorders append to.
	 */
	private final List<String> calls = new ArrayList<>();

	@Before
	public void freshState() throws Exception {
		// app-gdpr asks for consent; these tests play the ads, not the notice
		AMSDK.showConsentAutomatically( false );
	}

	@After
	public void fillAgain() {
		// Runs even when a test fails, so a noFill set by one test cannot carry into another.
		AppLovinSdk.noFill = false;
	}

	/** Moves the main looper's clock on. */
	private static void tick( long millis ) {
		// idleFor runs every task that falls due within the span, including delayed posts.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
	}

	/** Shows the loaded applovin video, watches it to the end, closes it and waits for the next one. */
	private void watchOnce() {
		// Counted before show; a full view adds four events: onShowed, onCompleted, onClosed and
		// the next onLoaded.
		int heard = calls.size();
		AMRewardedVideo.show( activity );
		waitFor( "the video on screen", () -> "applovin".equals( Viewer.onScreen() ) );
		Viewer.watchToEnd();
		Viewer.close();
		// Waiting for the next onLoaded makes sure the following show has a fresh video ready.
		waitFor( "the next video", () -> calls.size() == heard + 4 );
	}

	@Test
	public void readyOffMainThreadWhileListenerIsRead() throws Exception {
		init( "app-gdpr" );
		waitFor( "the video", AMRewardedVideo::isReady );
		assertEquals( true, readyFromWorker( AMRewardedVideo::isReady, AMRewardedVideo::getListener ) );
	}

	@Test
	public void rewardOncePerViewAndS2sLinkOnlyWithUserId() throws Exception {
		// The test expects this value as idfa in the reward request body.
		Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-5" );
		AMRewardedVideo.setListener( recorder( AMRewardedListener.class, calls ) );
		init( "app-gdpr" );
		waitFor( "the video", AMRewardedVideo::isReady );
		// This first view happens before a user id is set; the check below finds only one reward
		// request, from the second view.
		watchOnce();
		AMSDK.setUserIdentifier( "user-5" );
		watchOnce();
		// Both views give the same four events, with 10 coins as this app's reward.
		String view = ", onShowed, onCompleted(coins, 10), onClosed, onLoaded(coins, 10)";
		assertEquals( "[onLoaded(coins, 10)" + view + view + "]", calls.toString() );
		// Exactly one request reaches /s2s/, so a view without a user id sends none.
		waitFor( "the reward link", () -> server.hits( "/s2s/" ).size() == 1 );
		AdServer.Hit hit = server.hits( "/s2s/" ).get( 0 );
		assertEquals( "/s2s/reward?n=applovin", hit.path );
		JSONObject body = new JSONObject( hit.body );
		// Joins app key, user id and device id so one comparison checks all three.
		assertEquals( "app-gdpr user-5 aid-5", body.getString( "app_key" ) + " " + body.getString( "user_id" ) + " " + body.getString( "idfa" ) );
	}

	@Test
	public void apiVideoPlaysTracksAndRewards() {
		// applovin, first in the server's order, has no fill: the VAST ad after it loads
		AppLovinSdk.noFill = true;
		init( "app-gdpr" );
		waitFor( "the video", AMRewardedVideo::isReady );
		// a listener set after the load hears the held result
		AMRewardedVideo.setListener( recorder( AMRewardedListener.class, calls ) );
		// The held onLoaded is delivered as soon as the listener is set, with no looper run.
		assertEquals( "[onLoaded(coins, 10)]", calls.toString() );
		AMRewardedVideo.show( activity );
		idle();
		AMActivity ad = startedAd( activity );
		CustomVideoView video = ad.findViewById( R.id.customVideoView );
		ShadowVideoView player = shadowOf( video );
		String base = server.url();
		// The VAST media file as served by the test server.
		assertEquals( base + "/media/video.mp4", player.getVideoURIString() );
		// The duration is set before onPrepared so the player reports a 15000 ms video, which the
		// complete tracker below shows as 0:00:15.000.
		player.setDuration( 15000 );
		player.getOnPreparedListener().onPrepared( null );
		idle();
		// onShowed comes once the video is prepared, not when the activity starts.
		assertEquals( "onShowed", calls.get( 1 ) );
		View skip = ad.findViewById( R.id.skipButton );
		// After seeking to 4000 ms and one tick the button stays hidden; after 5000 ms and a tick
		// it is visible.
		video.seekTo( 4000 );
		tick( 1000 );
		assertEquals( View.GONE, skip.getVisibility() );
		// back does not leave a video that can't be skipped yet
		ad.onBackPressed();
		assertFalse( ad.isFinishing() );
		video.seekTo( 5000 );
		tick( 1000 );
		assertEquals( View.VISIBLE, skip.getVisibility() );
		video.seekTo( 15000 );
		// Completion hides the skip button and shows the end card; the close button appears only
		// after a further 1500 ms tick.
		player.getOnCompletionListener().onCompletion( null );
		assertEquals( View.GONE, skip.getVisibility() );
		ViewGroup endCard = ad.findViewById( R.id.endCardContainer );
		assertEquals( View.VISIBLE, endCard.getVisibility() );
		tick( 1500 );
		assertEquals( View.VISIBLE, ad.findViewById( R.id.closeButton ).getVisibility() );
		// The end card image is the second child of the container's first child; its click
		// listener is set later, hence the wait.
		View image = ( (ViewGroup) endCard.getChildAt( 0 ) ).getChildAt( 1 );
		waitFor( "the end card image", image::hasOnClickListeners );
		image.performClick();
		assertBrowserOpened( ad, base + "/landing/endcard" );
		ad.findViewById( R.id.closeButton ).performClick();
		waitFor( "the close", () -> calls.contains( "onClosed" ) );
		// subList keeps the events up to onClosed and ignores any that follow.
		assertEquals( "[onLoaded(coins, 10), onShowed, onCompleted(coins, 10), onClicked, onClosed]", calls.subList( 0, 5 ).toString() );
		// the VAST trackers with their macros filled, the ad's own impression and click once
		waitFor( "the tracking", () -> server.hits( "/track/vast/" ).size() == 3 && server.hits( "/track/click" ).size() == 1 );
		List<AdServer.Hit> vast = server.hits( "/track/vast/" );
		// The cb macro is filled with a number, and the start and complete trackers must carry
		// that same value.
		String cb = vast.get( 0 ).path.replace( "/track/vast/impression?cb=", "" );
		assertTrue( cb, cb.matches( "\\d+" ) );
		String asset = "&asset=" + base + "/media/video.mp4";
		// pos is the playback position as H:MM:SS.mmm, 0 at start and 0:00:15.000 at the end of
		// the 15000 ms video; asset is the played media URL.
		assertEquals( "/track/vast/start?cb=" + cb + "&pos=0:00:00.000" + asset, vast.get( 1 ).path );
		assertEquals( "/track/vast/complete?cb=" + cb + "&pos=0:00:15.000" + asset, vast.get( 2 ).path );
		// The ad's own impression and click are each counted once, as direct rewarded_video.
		assertEquals( "[1, 1]", hitCounts( "/track/imp?n=direct&at=rewarded_video", "/track/click?n=direct&at=rewarded_video" ) );
	}

	/**
	 * Takes three values: attributes of Linear such as skipoffset, the Duration text, and what
	 * follows Linear inside the Creative, such as companions. Its two Tracking events differ only
	 * in letter case, and its three MediaFiles come in mixed order, one without a bitrate.
	 */
	private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"a\"><InLine><Impression>http://i</Impression><Creatives><Creative>"
			+ "<Linear%s><Duration>%s</Duration><TrackingEvents><Tracking event=\"start\">http://s</Tracking>"
			+ "<Tracking event=\"Start\">http://x</Tracking></TrackingEvents><MediaFiles>"
			+ "<MediaFile width=\"1280\" height=\"720\" bitrate=\"900\">http://big</MediaFile>"
			+ "<MediaFile width=\"320\" height=\"180\">http://small</MediaFile>"
			+ "<MediaFile width=\"1280\" height=\"720\" bitrate=\"300\">http://mid</MediaFile></MediaFiles></Linear>"
			+ "%s</Creative></Creatives></InLine></Ad></VAST>";

	/**
	 * One companion with a static PNG resource, read as the end card.
	 */
	private static final String CARD = "<CompanionAds><Companion id=\"2\"><StaticResource creativeType=\"image/png\">http://card"
			+ "</StaticResource></Companion></CompanionAds>";

	@Test
	public void vastParsingDurationRulesAndParcel() throws Exception {
		// The leading newline and space check that whitespace before the root element is accepted;
		// "00:01:30:250" gives 1·60000 + 30·1000 + 250 = 90250 ms.
		VastTagData vast = VastTagData.parse( "\n " + String.format( VAST, " skipoffset=\"00:00:05\"", "00:01:30:250", CARD ) );
		Parcel parcel = Parcel.obtain();
		// A round trip through Parcel, so every check below runs on the read-back copy.
		parcel.writeParcelable( vast, 0 );
		parcel.setDataPosition( 0 );
		vast = parcel.readParcelable( VastTagData.class.getClassLoader() );
		parcel.recycle();
		assertEquals( 90250, vast.video.duration );
		// skipoffset "00:00:05" gives 5000 ms.
		assertEquals( 5000, vast.video.skipOffset );
		assertEquals( "http://i", vast.impressions[0] );
		// media files from smallest to largest picture, then by bitrate; the largest is played
		String media = "";
		for ( int i = 0; i < vast.video.mediaFiles.length; i++ ) {
			media += vast.video.mediaFiles[i].url + " ";
		}
		// The 320x180 file comes first, then the two 1280x720 files by bitrate, 300 before 900.
		assertEquals( "http://small http://mid http://big ", media );
		assertEquals( 2, VideoAdView.selectMediaIndex( vast.video ) );
		assertEquals( EventType.START, vast.video.trackingEvents[0].getEventType() );
		// Event names are matched with case: "Start" gives UNKNOWN.
		assertEquals( EventType.UNKNOWN, vast.video.trackingEvents[1].getEventType() );
		assertTrue( vast.endCard.staticResource.isImage() );
		assertEquals( "http://card", vast.endCard.staticResource.resource );
		// no skip offset, no end card
		vast = VastTagData.parse( String.format( VAST, "", "00:00:30", "" ) );
		// -1 stands for no skip offset.
		assertEquals( -1, vast.video.skipOffset );
		assertNull( vast.endCard );
		// a duration too short or not in H:M:S[:ms] form is refused
		for ( String duration : new String[] { "00:00:00", "01:30" } ) {
			// "00:00:00" is too short and "01:30" lacks the hour part; both make parse throw
			// IllegalStateException.
			assertThrows( IllegalStateException.class, () -> VastTagData.parse( String.format( VAST, "", duration, "" ) ) );
		}
	}

	@Test
	public void vastWithLinearAndCompanionsInSeparateCreativesPlays() {
		// the server's VAST has its Linear in one Creative and two Companions in the next
		init( "vast-split" );
		AMRewardedVideo.load( activity );
		waitFor( "the video", AMRewardedVideo::isReady );
		AMRewardedVideo.show( activity );
		idle();
		AMActivity ad = startedAd( activity );
		assertFalse( ad.isFinishing() );
		ShadowVideoView player = shadowOf( (CustomVideoView) ad.findViewById( R.id.customVideoView ) );
		assertEquals( server.url() + "/media/video.mp4", player.getVideoURIString() );
		player.getOnCompletionListener().onCompletion( null );
		// The end card container gets one child from the two companions.
		assertEquals( 1, ( (ViewGroup) ad.findViewById( R.id.endCardContainer ) ).getChildCount() );
	}

	@Test
	public void wrapperVastFailsTheAdAndClosesIt() {
		// its tag URI is not fetched: the ad fails, and the app goes on
		AMSDK.setAutoLoad( false );
		init( "vast-wrapper" );
		AMRewardedVideo.setListener( recorder( AMRewardedListener.class, calls ) );
		AMRewardedVideo.load( activity );
		waitFor( "the video", AMRewardedVideo::isReady );
		AMRewardedVideo.show( activity );
		idle();
		// The activity is already finishing right after it starts.
		assertTrue( startedAd( activity ).isFinishing() );
		waitFor( "the failure", () -> calls.size() == 2 );
		// The load succeeded; the failure is reported only when the ad is shown, as NO_ADS.
		assertEquals( "[onLoaded(coins, 1), onFailed(NO_ADS)]", calls.toString() );
	}

	@Test
	public void hostPauseAndRestoredStateHoldAgainstFocusAndSkipOffset() {
		// With AppLovin giving no fill, the VAST ad after it in the server's order is the one that
		// loads.
		AppLovinSdk.noFill = true;
		init( "app-gdpr" );
		waitFor( "the video", AMRewardedVideo::isReady );
		AMRewardedVideo.show( activity );
		idle();
		AMActivity ad = startedAd( activity );
		CustomVideoView video = ad.findViewById( R.id.customVideoView );
		shadowOf( video ).getOnPreparedListener().onPrepared( null );
		VideoAdView view = ad.findViewById( R.id.videoView );
		// focus lost while playing, then back
		view.onWindowFocusChanged( false );
		// Regaining focus after a focus loss resumes play.
		view.onWindowFocusChanged( true );
		assertTrue( video.isPlaying() );
		// paused by the host, as VideoFragment.onPause does: a later focus change does not play
		view.pause();
		// After a host pause, focus coming back must not restart play.
		view.onWindowFocusChanged( true );
		assertFalse( video.isPlaying() );
		// restored half a second in, before the 5 s skip offset
		video.seekTo( 500 );
		SparseArray<Parcelable> state = new SparseArray<>();
		// Saved and restored on the same view; the restored position must still keep the skip
		// button hidden.
		view.saveHierarchyState( state );
		view.restoreHierarchyState( state );
		assertEquals( View.GONE, ad.findViewById( R.id.skipButton ).getVisibility() );
	}

	@Test
	public void videoAdViewUnsetAndWithoutEndCard() throws Exception {
		// its state saved and restored before any ad was set
		VideoAdView unset = new VideoAdView( activity );
		// Android saves view state only for views with an id, so without it the restore path would
		// not run.
		unset.setId( 1 );
		SparseArray<Parcelable> state = new SparseArray<>();
		unset.saveHierarchyState( state );
		// Restoring must not fail when no ad was ever set.
		unset.restoreHierarchyState( state );
		// an ad without end card is skipped once past its offset
		VideoAdView view = new VideoAdView( activity );
		view.setListener( recorder( VideoAdView.VideoAdListener.class, calls ) );
		// A 30 s ad with a 5 s skip offset and no companion.
		view.setupVideoFromVast( VastTagData.parse( String.format( VAST, " skipoffset=\"00:00:05\"", "00:00:30", "" ) ) );
		view.play();
		CustomVideoView video = view.findViewById( R.id.customVideoView );
		shadowOf( video ).getOnPreparedListener().onPrepared( null );
		// 5000 ms equals the 00:00:05 skip offset, the first point where skipping is allowed.
		video.seekTo( 5000 );
		tick( 1000 );
		View skip = view.findViewById( R.id.skipButton );
		assertEquals( View.VISIBLE, skip.getVisibility() );
		skip.performClick();
		// once: the skip button is gone after the skip
		assertEquals( View.GONE, skip.getVisibility() );
		// Without an end card, the skip ends the ad: onFinished follows onPrepared and onStart.
		assertEquals( "[onPrepared, onStart, onFinished]", calls.toString() );
	}
}
