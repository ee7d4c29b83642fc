/*
 * Checks the GDPR consent flow: the consent notice and its buttons, how the answer is kept and
 * passed on to partner SDKs, a server answer that needs no consent, and an interstitial show that
 * waits for the notice. stored() clears AMSDK's cached consent so the next read behaves like a
 * fresh start, and click() presses a notice button and checks that the dialog closed. Each test
 * begins with init and an app key from SdkTestCase.
 */
package com.braleno.sdk;

import android.app.Dialog;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.braleno.sdk.AMSDK.GdprConsent;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.stubs.Viewer;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GdprTest extends SdkTestCase {

	/** The consent as a fresh start reads it from SharedPreferences. */
	private GdprConsent stored() throws Exception {
		// Nulling the static field drops the in-memory value, so the call below has to load what
		// was stored; without it the test would only see the cache.
		StartupTest.setStatic( AMSDK.class, "gdprConsent", null );
		return AMSDK.getGdprConsent( activity );
	}

	/** Clicks a button of the notice on screen and checks that it went away. */
	private static void click( int button ) {
		// Takes the newest dialog Robolectric has seen, so this must run right after the notice is
		// shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		dialog.findViewById( button ).performClick();
		// Runs the main looper so the work the click posts is done before the dialog is checked.
		idle();
		assertFalse( dialog.isShowing() );
	}

	@Test
	public void noticeStoresAnswerAndReappliesIt() throws Exception {
		init( "app-gdpr" );
		// This app's server answer asks for consent, so it stays UNKNOWN until the user answers.
		assertEquals( GdprConsent.UNKNOWN, stored() );
		assertFalse( AMSDK.wasConsentSet( activity ) );
		List<Boolean> answers = new ArrayList<>();
		// Records answers in order; a cancel would add null, which the final string rules out.
		GdprDialogListener listener = new GdprDialogListener() {
			@Override
			public void onOptionSelected( boolean agree ) {
				answers.add( agree );
			}

			@Override
			public void onCancelled() {
				answers.add( null );
			}
		};
		AMSDK.showGdprNotice( activity, listener );
		click( R.id.btn_yes );
		assertEquals( GdprConsent.AGREE, AMSDK.getGdprConsent( activity ) );
		assertEquals( GdprConsent.AGREE, stored() );
		assertTrue( AMSDK.wasConsentSet( activity ) );
		// After yes, AppLovin holds consent and StartupTest.npa() reads "0".
		assertEquals( true, AppLovinPrivacySettings.hasUserConsent() );
		assertEquals( "0", StartupTest.npa() );
		// The notice can be shown again after an answer, and the new answer replaces the stored
		// one.
		AMSDK.showGdprNotice( activity, listener );
		click( R.id.btn_no );
		assertEquals( GdprConsent.DISAGREE, stored() );
		assertTrue( AMSDK.wasConsentSet( activity ) );
		assertEquals( false, AppLovinPrivacySettings.hasUserConsent() );
		assertEquals( "1", StartupTest.npa() );
		// The listener heard yes, then no, and never a cancel.
		assertEquals( "[true, false]", answers.toString() );
	}

	@Test
	public void serverWithoutGdprStoresNotRequired() throws Exception {
		MetaData metaData = new MetaData( activity );
		// Set to false before init; the last check finds it true, so init overwrote it.
		metaData.set( "gdpr.consent", false );
		metaData.commit();
		init( "app-nogdpr" );
		// NOT_REQUIRED is stored, yet wasConsentSet stays false, so it does not count as a user
		// answer.
		assertEquals( GdprConsent.NOT_REQUIRED, stored() );
		assertFalse( AMSDK.wasConsentSet( activity ) );
		assertEquals( "unity-game-2", UnityAds.getGameId() );
		assertEquals( true, MetaData.getCommitted( "gdpr.consent" ) );
	}

	@Test
	public void showWhileUnknownAsksFirst() throws Exception {
		// Closes an ad left by another test so the null check below tests only this show.
		if ( Viewer.onScreen() != null ) {
			Viewer.close();
		}
		init( "app-gdpr" );
		waitFor( "the interstitial", AMInterstitial::isReady );
		AMInterstitial.show( activity );
		idle();
		// The show is held: nothing is on screen while the notice is waiting.
		assertNull( Viewer.onScreen() );
		click( R.id.btn_yes );
		assertEquals( GdprConsent.AGREE, stored() );
		// Agreeing lets the held show go on.
		waitFor( "the ad on screen", () -> Viewer.onScreen() != null );
		Viewer.close();
	}
}
