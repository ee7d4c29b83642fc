package com.braleno.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports its playback state to a VideoStateListener and, while playing, the
 * seconds played to a VideoProgressListener once a second.
 */
public class CustomVideoView extends VideoView {
    /**
     * Posts to the main looper, so ticks and listener calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoStateListener stateListener;
    private VideoProgressListener progressListener;
    /**
     * Set by onPrepared and cleared only by releasePlayer.
     */
    private boolean prepared = false;
    /**
     * True from startPlayback until pause, completion, error or release, including while the
     * player is still preparing.
     */
    private boolean playbackActive = false;
    /**
     * onStarted fires once per run from the start; completion clears it so a replay fires again.
     */
    private boolean started = false;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain once playback has stopped, even if one tick was already running.
            if (!playbackActive) {
                return;
            }
            if (progressListener != null) {
                // Whole seconds, truncated: 2999 ms reports 2.
                progressListener.onSecondPassed(getCurrentPosition() / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public CustomVideoView(Context context) {
        super(context);
        init();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (stateListener != null) stateListener.onPrepared();
                // A start requested before the player was ready begins now.
                if (playbackActive) onPlaybackStarted();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                stopProgress();
                // Progress stops before the listener decides whether it handled the error.
                return stateListener != null && stateListener.onError(what, extra);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopProgress();
                started = false;
                if (stateListener != null) stateListener.onFinished();
            }
        });
    }

    public void setListener(VideoStateListener listener) {
        this.stateListener = listener;
    }

    public void setProgressTracker(VideoProgressListener listener) {
        this.progressListener = listener;
    }

    public void startPlayback() {
        playbackActive = true;
        // Before onPrepared the start is only recorded. onPrepared sees playbackActive and reports
        // the start then.
        start();
        if (prepared) onPlaybackStarted();
    }

    private void onPlaybackStarted() {
        if (!started) {
            started = true;
            if (stateListener != null) stateListener.onStarted();
        }
        // Removed first so repeated starts keep a single tick chain. The first tick comes one
        // second after the start.
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);
    }

    private void stopProgress() {
        playbackActive = false;
        handler.removeCallbacks(progressTicker);
    }

    public void pausePlayback() {
        stopProgress();
        // Clearing playbackActive first means a later onPrepared does not report a start.
        pause();
    }

    public void seekToPosition(int positionMillis) {
        seekTo(positionMillis);
    }

    public void releasePlayer() {
        stopProgress();
        // After release, startPlayback waits for a new onPrepared before reporting a start.
        prepared = false;
        stopPlayback();
    }

    /**
     * Unlike isPlaybackActive, this is false while the player is still preparing.
     */
    public boolean isVideoPlaying() {
        return isPlaying();
    }

    public boolean isPlaybackActive() {
        return playbackActive;
    }

    public interface VideoStateListener {
        void onPrepared();

        /**
         * @return true if the error was handled, false to leave it to the VideoView
         */
        boolean onError(int what, int extra);

        void onFinished();

        void onStarted();
    }

    public interface VideoProgressListener {
        void onSecondPassed(int secs);
    }
}
