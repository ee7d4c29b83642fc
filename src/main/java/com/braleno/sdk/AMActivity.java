package com.braleno.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.fragments.BaseAdFragment;
import com.braleno.sdk.fragments.InterstitialFragment;
import com.braleno.sdk.fragments.VideoFragment;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.AnalyticsEvent.EventName;
import com.braleno.sdk.webbrowser.AMActivityAdapter;

/**
 * Full-screen host for "api" ads, started by AMActivityAdapter.show with the MediationNetwork and
 * the adapter's key. It shows the interstitial or video fragment and hands its events to that
 * adapter.
 */
public class AMActivity extends Activity implements OnFragmentInteractionListener {

	private AMActivityAdapter adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Null when the adapter has been collected; its events are then dropped.
		adapter = AMActivityAdapter.getInstance( getIntent().getIntExtra( AMActivityAdapter.TAG, -1 ) );
		// On re-creation the fragment manager restores the fragment itself.
		if ( savedInstanceState == null ) {
			// A missing extra leaves network null, and reading adType then throws.
			AdResponse.MediationNetwork network = getIntent().getParcelableExtra( AdResponse.MediationNetwork.class.getSimpleName() );
			// VIDEO and REWARDED_VIDEO get the video fragment; every other format gets the
			// interstitial one.
			Fragment fragment = network.adType == AdFormat.VIDEO || network.adType == AdFormat.REWARDED_VIDEO
					? VideoFragment.newInstance( network ) : InterstitialFragment.newInstance( network );
			getFragmentManager().beginTransaction().replace( android.R.id.content, fragment ).commit();
		}
	}

	@Override
	public void onFragmentInteraction( Uri uri ) {
		// Fragments report events as URIs named by their last path segment. Names other than these
		// four are ignored.
		EventName name = EventName.fromValue( uri.getLastPathSegment() );
		// CLOSE is checked before the adapter, so the activity finishes even when the adapter is
		// gone.
		if ( name == EventName.CLOSE ) {
			close();
		} else if ( adapter != null ) {
			if ( name == EventName.IMPRESSION ) {
				adapter.onShown();
			} else if ( name == EventName.CLICK ) {
				adapter.onClicked();
			} else if ( name == EventName.COMPLETE ) {
				// A completed video is what grants the reward.
				adapter.onRewarded();
			}
		}
	}

	@Override
	public void onError( Exception e ) {
		if ( adapter != null ) {
			adapter.reportError( new SdkException( e ) );
		}
		// An error always finishes the activity, whether or not an adapter heard about it.
		finish();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById( android.R.id.content );
		// A fragment that returns true has consumed the back press. Otherwise the ad closes and
		// the close is reported.
		if ( !( fragment instanceof BaseAdFragment ) || !( (BaseAdFragment) fragment ).onBackPressed() ) {
			close();
		}
	}

	private void close() {
		// A second close while finishing is not reported again.
		if ( isFinishing() ) {
			return;
		}
		if ( adapter != null ) {
			adapter.onClosed();
		}
		finish();
	}
}
