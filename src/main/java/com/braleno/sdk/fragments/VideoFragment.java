/*
 * Plays a VAST video ad: onCreate parses the network's markup into tag data, onCreateView hands
 * that data to a video view, and the fragment lifecycle drives play, pause and release. Playback
 * events reach the host as analytics URIs, and the close button becomes visible only once the
 * video finishes. The autoplay flag is saved across recreation so that a finished video is not
 * restarted on resume. Parse and setup failures are reported through the host's onError instead of
 * being thrown.
 */
package com.braleno.sdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.R;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.utils.AnalyticsEvent;
import com.braleno.sdk.views.VideoAdView;
import com.braleno.sdk.views.VideoAdView.VideoAdListener;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Displays video ads
 */
public class VideoFragment extends BaseAdFragment implements View.OnClickListener {
    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * The host activity, set on attach and cleared on detach; onAttach runs before onCreate, so it
     * is available there for reporting parse errors.
     */
    private OnFragmentInteractionListener listener;
    private AdResponse.MediationNetwork network;
    private View rootView;
    private View closeButton;
    private VideoAdView videoView;
    private VastTagData vastData;
    /**
     * Cleared when the video finishes; onResume plays only while it is true, and it is saved in
     * the instance state so a recreated fragment does not replay a completed ad.
     */
    private boolean shouldAutoPlay = true;

    private VideoAdListener videoListener = new VideoAdListener() {
        @Override
        public void onStart() {
            // Each start re-enables autoplay, so a pause during a replay resumes playback on the
            // next onResume.
            shouldAutoPlay = true;
            deliverUri(AnalyticsEvent.EVENT_VIDEO_IMPRESSION.toUri());
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onFinished() {
            shouldAutoPlay = false;
            // The close button is shown only from here; before the video ends, back is the only
            // route to a close, and only when the view is skippable.
            closeButton.setVisibility(View.VISIBLE);
            deliverUri(AnalyticsEvent.EVENT_VIDEO_COMPLETE.toUri());
        }

        @Override
        public void onClickThrough() {
            deliverUri(AnalyticsEvent.ACTION_VIDEO_CLICK.toUri());
        }
    };


    /**
     * Stores the network in the arguments bundle under its class's simple name, the key onCreate
     * reads back.
     */
    public static VideoFragment newInstance(AdResponse.MediationNetwork network) {
        final VideoFragment fragment = new VideoFragment();
        final Bundle args = new Bundle();
        args.putParcelable(AdResponse.MediationNetwork.class.getSimpleName(), network);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag saved in onSaveInstanceState, so a finish reached before recreation is
        // still honored by onResume.
        if (savedInstanceState != null) {
            shouldAutoPlay = savedInstanceState.getBoolean("should_auto_play");
        }
        if (getArguments() != null) {
            network = getArguments().getParcelable(AdResponse.MediationNetwork.class.getSimpleName());
            // On a parse failure the error goes to the host and vastData stays null, yet it is
            // still handed to the view in onCreateView.
            try {
                vastData = VastTagData.parse(network.body.markup);
            } catch (XmlPullParserException | IOException e) {
                listener.onError(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        closeButton = rootView.findViewById(R.id.closeButton);
        videoView = rootView.findViewById(R.id.videoView);
        // Setup failures, such as a tag that failed to parse or has no media, are passed to the
        // host rather than thrown, so the view is still returned with its close button.
        try {
            videoView.setListener(videoListener);
            videoView.setupVideoFromVast(vastData);
        } catch (IOException | NullPointerException e) {
            listener.onError(e);
        }
        closeButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Forwards an analytics URI to the host; with no listener attached the event is dropped.
     */
    public void deliverUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Kept for platforms that call only this deprecated overload; both overloads reject a host
     * that lacks the interface.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("should_auto_play", shouldAutoPlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the view exists; while autoplay is off, a finished
        // ad stays stopped.
        if (videoView != null && shouldAutoPlay) videoView.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback each time the fragment leaves the foreground; onResume decides whether
        // it restarts.
        if (videoView != null) videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources; the view is not played again after this.
        if (videoView != null) videoView.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes deliverUri drop later events.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            deliverUri(AnalyticsEvent.ACTION_VIDEO_CLOSE.toUri());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press is taken in every case, but a close is reported only when the view says
        // it is skippable, so an unskippable video keeps playing.
        if (videoView.isSkippable())
            deliverUri(AnalyticsEvent.ACTION_VIDEO_CLOSE.toUri());
        return true;
    }

}
