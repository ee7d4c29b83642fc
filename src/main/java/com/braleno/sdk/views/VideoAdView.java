/*
 * Plays a VAST video ad. setupVideoFromVast picks the last media file and installs a progress
 * tracker, which counts down the progress bar and reveals the skip button, and a state listener,
 * which fires impression and START or COMPLETE trackers and at the end shows the end card or a
 * play button, reporting onFinished 1500 ms later. Trackers come from the end card once it is
 * visible, otherwise from the video. play, pause and resume share paused, resumeOnAttach and
 * savedPosition with the visibility, focus and window callbacks, and SavedState carries the tag,
 * URL, position and end card flag across a restore.
 */
package com.braleno.sdk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.R;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.EndCardData;
import com.braleno.sdk.models.MediaSourceData;
import com.braleno.sdk.models.TrackingEvent;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.models.VideoData;
import com.braleno.sdk.request.ImageLoader;
import com.braleno.sdk.request.JsonRequestTask;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.TimeFormatter;

import java.io.IOException;

public class VideoAdView extends FrameLayout {
    private static final String TAG = VideoAdView.class.getSimpleName();
    private CustomVideoView videoView;
    private TextView skipButton;
    private ProgressBar progressBar;
    private Button redirectButton;
    private VideoAdListener listener;
    private VastTagData vastTag;
    /**
     * A random whole number below 100000000, drawn once per view and kept across a restore, that
     * replaces [CACHEBUSTING] in every tracker URL, so all requests from one ad carry the same
     * value.
     */
    private String cacheBuster = String.valueOf((int) (Math.random() * 100000000f));
    private String videoUrl = null;
    /**
     * Set by the progress tracker at the skip offset, by a restore past that offset, and 1500 ms
     * after the video ends; canSkip() and isSkippable() read it.
     */
    private boolean skipEnabled = false; //enables skipping
    /**
     * Set whenever playback is interrupted while the video is actually playing; it is read after a
     * restore or focus regain to decide whether to resume automatically, and cleared by play().
     */
    private volatile boolean resumeOnAttach = false; //checks if it should resume the ad when attached back to the window
    /**
     * Set once the video completes, so a replay from the play button does not fire the impression
     * URLs again.
     */
    private boolean finished = false;
    /**
     * -1 means nothing to restore; onRestoreInstanceState stores the saved position here and
     * play() seeks to it once, then resets it.
     */
    private int savedPosition = -1; //playback position to restore on play
    /**
     * Starts true; pause() returns at once while it is true, and resume() acts only while it is
     * true.
     */
    private boolean paused = true;
    private View endCardView; //portion which shows endcard view at the end of the ad
    private ImageView playButton;
    private static float loadingSpeed = -1;
    /**
     * Shared by the skip and redirect buttons and told apart by view id; a skip tap is ignored
     * until skipping is enabled, and a redirect tap opens the click-through URL or only logs when
     * there is none.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.skipButton) {
                if (canSkip()) {
                    skipVideo();
                }
            } else if (id == R.id.redirectButton) {
                if (hasRedirectLink()) {
                    openLink(vastTag.video.clickTracking.clickThrough);
                } else {
                    Logger.logDebug(TAG, "No redirect link");
                }
            }
        }
    };

    /**
     * Every constructor inflates the layout at once, so the child views are bound by the time
     * construction ends.
     */
    public VideoAdView(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public VideoAdView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int attr) {
        super(context, attrs, attr);
        inflateLayout();
    }

    /**
     * called when skip button is pressed
     */
    private void skipVideo() {
        // Rewinds to the start after pausing, so a later play() begins from zero.
        videoView.pausePlayback();
        videoView.seekToPosition(0);
        // Hidden so a second tap cannot report the end, and so the reward, again.
        skipButton.setVisibility(GONE);
        // Unlike a natural end, which waits 1500 ms, a skip reports onFinished at once.
        if (listener != null) listener.onFinished();
        // SKIP is sent before the companion becomes visible, so it fires the video's trackers
        // rather than the end card's.
        trackEvent(TrackingEvent.EventType.SKIP);
        showCompanion(vastTag.endCard);
    }

    public boolean isCompanionShown() {
        return endCardView != null && endCardView.getVisibility() == VISIBLE;
    }

    /**
     * creates and cache the {@link #endCardView} endcard view (html iframe, image or whatever parser supports)
     *
     * @param companionAd an {@link EndCardData} info about the endcard
     */
    private void showCompanion(EndCardData companionAd) {
        // A null end card only logs, so a skip without an end card shows nothing further.
        if (companionAd == null) {
            Logger.logDebug(TAG, "Error preparing companion ad: no supported companion ad found");
            return;
        }

        // The end card view is built at most once and then only re-shown; a failed build leaves it
        // null, so the next call tries again.
        if (endCardView == null) {
            endCardView = createEndCard(companionAd);
            if (endCardView == null) return;
        }
        endCardView.setVisibility(View.VISIBLE);
    }

    /**
     * inflates videoadview to the viewgroup ( {@link #videoView}, {@link #redirectButton}, {@link #skipButton} )
     */
    private void inflateLayout() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the layout's children straight to this view.
        inflater.inflate(R.layout.video_ad_view, this);
        findViews();
        // The video view fills this view and is centered within it.
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
    }

    /**
     * Binds the child views and wires the shared click listener; it is run again by
     * onRestoreInstanceState, and each run makes a new progress bar.
     */
    private void findViews() {
        progressBar = new ProgressBar(getContext());

        videoView = findViewById(R.id.customVideoView);
        redirectButton = findViewById(R.id.redirectButton);
        skipButton = findViewById(R.id.skipButton);
        skipButton.setOnClickListener(clickListener);
        redirectButton.setOnClickListener(clickListener);
    }

    /**
     * tracks the video progress, updating the progress bar and enabling skipping once the skip offset has passed
     */
    private void setupProgressTracker() {
        videoView.setProgressTracker(new CustomVideoView.VideoProgressListener() {
            // The skip offset is taken in milliseconds and rounded to whole seconds, e.g. 5000
            // gives 5; an offset that rounds to 0 leaves skipping off for this run.
            int skipSeconds = Math.round(vastTag.video.skipOffset / 1000);
            // Filled on the first tick from the video's duration, rounded to whole seconds.
            int totalSeconds = -1;
            boolean skippable = skipSeconds > 0;

            @Override
            public void onSecondPassed(int secs) {
                Logger.logWarning(TAG, "Second passed = " + secs);
                if (totalSeconds == -1) {
                    totalSeconds = Math.round(videoView.getDuration() / 1000);
                }
                // The bar shows seconds left: a 30 s video at secs 10 sets progress 20.
                progressBar.setProgress(totalSeconds - secs);
                // Fires once: skippable is cleared, so with an offset of 5 s the button appears at
                // the first tick with secs at 5 or more.
                if (skippable && secs >= skipSeconds) {
                    skipEnabled = true;
                    skippable = false;
                    skipButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    private boolean canSkip() {
        // No end card is needed: skipVideo() shows the companion only when there is one.
        return skipEnabled;
    }

    /**
     * Both checks throw IllegalStateException before setupVideoFromVast has stored a tag, so
     * callers must run after it.
     */
    private boolean hasEndCard() {
        if (vastTag == null) throw new IllegalStateException("VAST tag has not been set up");
        return vastTag.endCard != null;
    }

    private boolean hasRedirectLink() {
        if (vastTag == null) throw new IllegalStateException("VAST tag has not been set up");
        return vastTag.video != null && vastTag.video.clickTracking != null && !TextUtils.isEmpty(vastTag.video.clickTracking.clickThrough);
    }

    private void openLink(String url) {
        // HTTP URLs open in the in-app browser tagged as a video ad, store URLs open outside the
        // app, and anything else is only logged and reports no click-through.
        if (AMBrowser.isHttpUrl(url)) {
            if (listener != null) {
                listener.onClickThrough();
            }

            Intent intent = new Intent(getContext(), AMBrowser.class);
            intent.putExtra(AdFormat.class.getSimpleName(), AdFormat.VIDEO);
            intent.putExtra("extra_url", url);
            getContext().startActivity(intent);
        } else if (AMBrowser.isMarketUrl(url)) {
            AMBrowser.openUrlExternally(getContext(), url);
            if (listener != null) {
                listener.onClickThrough();
            }
        } else {
            Logger.logDebug(TAG, "unknown intent type: " + url);
        }
    }

    /**
     * setup the videoview data and uri
     *
     * @param vastTag a {@link VastTagData} fetched from vast xml
     * @throws NullPointerException if the vast tag has no video media files
     */
    public void setupVideoFromVast(VastTagData vastTag) throws IOException {
        // A missing tag, video or media list throws NullPointerException before any field changes,
        // so a failed call leaves the view's earlier setup in place.
        if (vastTag == null || vastTag.video == null || vastTag.video.mediaFiles == null ||
                vastTag.video.mediaFiles.length == 0) throw new NullPointerException();
        Logger.logWarning(TAG, "Updating video loading speed to: " + loadingSpeed);
        // With media present, the index is the last file, e.g. 2 of 3, never -1 here.
        int index = selectMediaIndex(vastTag.video);
        MediaSourceData data = vastTag.video.mediaFiles[index];
        // The tag is stored before the tracker and listener are built, since both read it.
        this.vastTag = vastTag;
        this.videoUrl = data.url;
        this.videoView.setVideoURI(Uri.parse(videoUrl));
        setupProgressTracker();
        videoView.setListener(new CustomVideoView.VideoStateListener() {
            @Override
            public void onPrepared() {
                // The bar's maximum is the duration in whole seconds, e.g. 29600 ms gives 30.
                progressBar.setMax(Math.round(videoView.getDuration() / 1000f));
                updateButtonLayout();
                if (listener != null) listener.onPrepared();
            }

            @Override
            public boolean onError(int what, int extra) {
                return false;
            }

            @Override
            public void onFinished() {
                Logger.logWarning(TAG, "Video progress: onFinished called");
                if (videoView != null) {
                    // Skip is hidden at the end so it cannot report the finish a second time.
                    skipButton.setVisibility(GONE);
                    // Sent before the companion becomes visible, so it fires the video's trackers.
                    trackEvent(TrackingEvent.EventType.COMPLETE);
                    // The redirect button is only for ads without an end card, which carries its
                    // own links.
                    if (hasRedirectLink() && !hasEndCard() && redirectButton.getVisibility() != VISIBLE)
                        redirectButton.setVisibility(VISIBLE);
                    if (hasEndCard()) {
                        showCompanion(vastTag.endCard);
                    } else {
                        showPlayButton();
                    }
                    // skipEnabled and onFinished wait 1500 ms; the listener is read when the delay
                    // ends, so release() in between, which clears it, stops the report.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipEnabled = true;
                            if (videoView != null && listener != null) {
                                listener.onFinished();
                            }
                        }
                    }, 1500);
                    finished = true;
                }
            }

            @Override
            public void onStarted() {
                // Runs on each start the video view reports; the skip button reappears only if
                // skipping was already enabled.
                if (canSkip()) {
                    skipButton.setVisibility(VISIBLE);
                }
                if (hasRedirectLink() && !hasEndCard()) {
                    redirectButton.setVisibility(VISIBLE);
                } else redirectButton.setVisibility(GONE);
                // START fires on every start, the impression only until the video has finished
                // once.
                if (!finished) {
                    trackImpression();
                }
                if (listener != null) {
                    listener.onStart();
                }
                trackEvent(TrackingEvent.EventType.START);

            }
        });
    }

    /**
     * The play button is looked up and wired once; a tap hides it and calls play(), which first
     * seeks to any saved position.
     */
    private void showPlayButton() {
        if (playButton == null) {
            playButton = findViewById(R.id.playButton);
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playButton.setVisibility(GONE);
                    play();
                }
            });
        }
        playButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Button size and placement depend on the measured sizes, so they are redone whenever this
        // view's size changes.
        updateButtonLayout();
    }

    /**
     * creates a view for endcard, which may be, iframe | image (anything but only those two, for now)
     *
     * @param endCardData the endcard info
     * @return the endcard container holding the created view, or null if none could be created
     */
    private View createEndCard(EndCardData endCardData) {
        // Tries HTML, then iframe, then a static image; a missing or non-image static resource
        // gives null. The created view goes into the layout's end card container, and the
        // container is what is returned, so showing and hiding work on it.
        View view;
        if (endCardData == null) {
            Logger.logWarning(TAG, "EndCard Creation: Companion ad info is null");
            return null;
        } else if (!TextUtils.isEmpty(endCardData.htmlResource)) {
            view = createWebCompanion(endCardData.htmlResource);
        } else if (!TextUtils.isEmpty(endCardData.iframeResource)) {
            view = createWebCompanion(endCardData.iframeResource);
        } else if (endCardData.staticResource == null) {
            Logger.logDebug(TAG, "EndCard creation: Unsupported or broken companion ad");
            return null;
        } else if (!endCardData.staticResource.isImage()) {
            Logger.logDebug(TAG, "EndCard Creation: Unsupported static resource");
            return null;
        } else {
            view = createImageCompanion(endCardData.staticResource, endCardData.clickThrough);
        }
        LayoutParams companionAdParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout endCardContainer = findViewById(R.id.endCardContainer);
        endCardContainer.addView(view, companionAdParams);
        return endCardContainer;
    }

    /**
     * creates a webview for static endcard to display as iframe
     *
     * @param data {@link EndCardData#htmlResource} | {@link EndCardData#iframeResource}
     * @return a webview instance
     */
    private View createWebCompanion(final String data) {
        CustomWebView webView = new CustomWebView(getContext());
        webView.setListener(new CustomWebView.WebViewListener() {
            @Override
            public String onLinkClicked(String url) {
                // A click-through is reported before the URL is checked, so even a URL that is
                // only logged counts.
                if (listener != null) {
                    // onClickThrough fires here, once for every link.
                    listener.onClickThrough();
                }
                if (AMBrowser.isHttpUrl(url)) {
                    Intent intent = new Intent(getContext(), AMBrowser.class);
                    intent.putExtra(AdFormat.class.getSimpleName(), AdFormat.VIDEO);
                    intent.putExtra("extra_url", url);
                    getContext().startActivity(intent);
                } else if (AMBrowser.isMarketUrl(url)) {
                    AMBrowser.openUrlExternally(getContext(), url);
                } else {
                    Logger.logDebug(TAG, "unknown intent type: " + url);
                }
                return null;
            }

            @Override
            public void onPageFinished(String url) {
                //do nothing yet
            }
        });

        // A valid URL is loaded as a page; any other string is loaded as HTML markup.
        if (URLUtil.isValidUrl(data)) {
            webView.loadUrl(data);
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");
        }

        return webView;
    }

    private View createImageCompanion(final EndCardData.StaticResource staticResource, final String clickUrl) {
        // Used by the spinner, which sits centered at its own size while the image loads.
        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(params);
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // When the image has loaded, the runnable hides the spinner and makes the image open the
        // click URL, only when that URL is nonempty.
        new ImageLoader.ImageViewLoader(staticResource.resource, image, new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(GONE);
                if (clickUrl != null && clickUrl.length() > 0) {
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openLink(clickUrl);
                        }
                    });
                }
            }
        }).start();

        final RelativeLayout endCard = new RelativeLayout(getContext());
        endCard.setBackgroundColor(Color.BLACK);
        // A clickable container consumes taps on its empty areas.
        endCard.setClickable(true);
        endCard.addView(progressBar);
        endCard.addView(image);

        return endCard;
    }

    /**
     * fires third party tracker url for apps.
     *
     * @param type call type such as {@link TrackingEvent.EventType#START}
     */
    private void trackEvent(TrackingEvent.EventType type) {
        if (type == null) {
            return;
        }

        // Once the end card is visible, only its trackers fire, and none when it has no data;
        // before that, the video's trackers fire.
        if (isCompanionShown()) {
            if (hasEndCard()) {
                fireEvents(type, vastTag.endCard.trackingEvents);
            }

        } else {
            if (vastTag != null && vastTag.video != null) {
                fireEvents(type, vastTag.video.trackingEvents);
            }
        }
    }

    private void fireEvents(TrackingEvent.EventType type, TrackingEvent[] events) {
        if (events != null) {
            for (TrackingEvent event : events) {
                // Each entry whose type matches sends its own request, so two entries of one type
                // send two.
                if (event.getEventType() == type) {
                    new JsonRequestTask<Void>(Void.class).execute(replaceMacros(event.url));
                }
            }
        }
    }

    /**
     * replaces the VAST macros in a tracking url
     *
     * @return the url with the macros filled in
     */
    private String replaceMacros(String url) {
        // A null or empty URL is returned as it is.
        if (!TextUtils.isEmpty(url)) {
            // String.replaceAll treats the replacement as a regex replacement, so the asset urls,
            // which may hold a '$' or '\', are put in with the literal replace.
            url = url.replaceAll("\\[CACHEBUSTING\\]", cacheBuster);
            if (isCompanionShown()) {
                // While the end card shows, the playhead is blanked and the asset is the end
                // card's HTML, iframe or static resource, in that order of preference.
                url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", "");
                String assetUri = vastTag.endCard.htmlResource;
                if (TextUtils.isEmpty(assetUri)) {
                    assetUri = vastTag.endCard.iframeResource;
                }
                if (TextUtils.isEmpty(assetUri)) {
                    assetUri = vastTag.endCard.staticResource.resource;
                }
                url = url.replace("[ASSETURI]", assetUri);
            } else {
                // Otherwise the playhead is the current position formatted by TimeFormatter, and
                // the asset is the chosen video URL.
                url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", videoView == null ? "" : TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                url = url.replace("[ASSETURI]", videoUrl);
            }
        }
        return url;
    }

    /**
     * Sends one request per impression URL after macro replacement, and only logs when the tag,
     * video or URL list is missing.
     */
    private void trackImpression() {
        if (vastTag == null) {
            Logger.logDebug(TAG, "Error counting impression: no VAST tag data tag info found, maybe calling too early");
            return;
        }
        if (vastTag.video == null) {
            Logger.logDebug(TAG, "Error counting impression: something went wrong in code, this should not be possible");
            return;
        }

        String[] urls = vastTag.impressions;
        if (urls == null || urls.length == 0) {
            Logger.logDebug(TAG, "Error counting impression: no impression link found");
            return;
        }

        for (String url : urls) {
            new JsonRequestTask<Void>(Void.class).execute(replaceMacros(url));
        }
    }

    /**
     * updates the button (e.g skip/redirect) size and location depending on the device orientation
     */
    private void updateButtonLayout() {
        if (videoView == null) {
            return;
        }
        if (redirectButton == null) {
            return;
        }
        LayoutParams params;
        params = (LayoutParams) redirectButton.getLayoutParams();
        // Big buttons are used when the strip above the video, half the spare height, is at least
        // twice a big button's height; e.g. a 1920 px view with a 1080 px video leaves 420 px,
        // which takes big buttons if that height is 210 px or less.
        if (((getMeasuredHeight() - videoView.getMeasuredHeight()) / 2) >= getResources().getDimensionPixelSize(R.dimen.button_big_height) * 2) {
            redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_big_text));
            params.width = getResources().getDimensionPixelSize(R.dimen.button_big_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.button_big_height);
        } else {
            redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_medium_text));
            params.width = getResources().getDimensionPixelSize(R.dimen.button_medium_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.button_medium_height);
        }
        // Taller than wide centers the button at the bottom; otherwise it goes to the bottom
        // right.
        if (getMeasuredHeight() > getMeasuredWidth()) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }
        // The layout request is posted, so it runs after the current pass, which may be the one
        // that called onSizeChanged.
        post(new Runnable() {
            public void run() {
                redirectButton.requestLayout();
            }
        });
    }

    /**
     * resume/start the video
     */
    public void play() {
        // A restored position is applied once, then reset so later calls play from where the
        // player is.
        if (savedPosition >= 0) {
            videoView.seekToPosition(savedPosition);
            savedPosition = -1;
        }

        if (playButton != null && playButton.getVisibility() == VISIBLE) {
            playButton.setVisibility(GONE);
        }

        videoView.startPlayback();
        // Clearing both flags marks playback as running; play() itself fires no tracker.
        paused = false;
        resumeOnAttach = false;
    }

    /**
     * pauses the video
     */
    public void pause() {
        // Repeat calls do nothing, so PAUSE fires only when playback goes from running to paused.
        if (paused) {
            return;
        }

        paused = true;
        videoView.pausePlayback();
        trackEvent(TrackingEvent.EventType.PAUSE);
    }

    /**
     * resumes only if it's paused always use this over {@link #play()}
     */
    public void resume() {
        // Acts only while paused, and fires RESUME after playback restarts; since paused starts
        // true, a first call also sends RESUME.
        if (paused) {
            paused = false;
            play();
            trackEvent(TrackingEvent.EventType.RESUME);
        }
    }

    /**
     * pauses and releases the videoview, and drops the listener and progress bar
     */
    public void release() {
        // Pausing first sends PAUSE if it was playing; clearing the listener also silences a
        // pending delayed onFinished.
        pause();
        if (videoView != null)
            videoView.releasePlayer();
        listener = null;
        progressBar = null;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isSkippable() {
        return skipEnabled;
    }

    /**
     * picks the media file index: the last of the available sources
     *
     * @param videoData the video info holding the media files
     * @return file index, or -1 if there are no media files
     */
    static public int selectMediaIndex(VideoData videoData) throws IOException {
        if (videoData == null) {
            return -1;
        }
        if (videoData.mediaFiles == null || videoData.mediaFiles.length == 0) {
            return -1;
        }
        // Both branches give the last index, e.g. 3 files give 2 and 1 file gives 0.
        return videoData.mediaFiles.length == 1 ? 0 : videoData.mediaFiles.length - 1;
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (visibility != VISIBLE) {
            // Hiding records whether the video was playing and pauses the player directly, leaving
            // paused and the PAUSE tracker untouched; on showing again, play() runs if it was
            // playing or paused is still false.
            if (videoView != null && videoView.isVideoPlaying()) {
                resumeOnAttach = true;
            }
            // videoView is still null while a layout's visibility is applied during construction.
            if (videoView != null) videoView.pausePlayback();
        } else {
            if (resumeOnAttach || !paused) {
                play();
            }
        }
    }

    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (resumeOnAttach) {
                resume();
            }
        } else {
            // Playing state is recorded before pause() stops it, so regaining focus or reattaching
            // can resume it.
            if (videoView != null && videoView.isVideoPlaying()) {
                resumeOnAttach = true;
            }
            pause();
        }
    }

    @Override
    @CallSuper
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resume();
        }
    }

    @Override
    @CallSuper
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach mirrors focus loss: note whether it was playing, then pause.
        if (videoView != null && videoView.isVideoPlaying()) {
            resumeOnAttach = true;
        }
        pause();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.logWarning(TAG, "onSaveInstanceState");
        Parcelable superState = super.onSaveInstanceState();
        // Captures tag, URL, cache buster, playback position and end card visibility alongside the
        // parent state.
        return new SavedState(superState, this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Logger.logWarning(TAG, "onRestoreInstanceState");
        // The cast assumes the state came from onSaveInstanceState of this class.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The saved playing flag feeds resumeOnAttach, so the attach or focus callback resumes
        // playback.
        this.resumeOnAttach = ss.wasPlaying;
        this.vastTag = ss.vastTag;
        this.videoUrl = ss.videoUrl;
        this.cacheBuster = ss.cacheBuster;
        findViews();
        // play() seeks here next; -1, saved when there was no video view, means no seek.
        savedPosition = ss.position;
        // State saved before the tag was set has nothing more to restore.
        if (vastTag == null) return;
        // Compares whole seconds, as the progress tracker does.
        int sec = Math.round(vastTag.video.skipOffset / 1000);
        // Skipping is re-enabled when the saved position is already past the offset: an offset of
        // 5000 ms gives 5, and a position of 5200 ms gives 5, enough.
        if (sec > 0 && ss.position / 1000 >= sec) {
            skipEnabled = true;
            skipButton.setVisibility(VISIBLE);
        }
        // Both in milliseconds; a finished video rewinds and waits for the play button.
        if (Math.round(ss.position) >= vastTag.video.duration) {
            findViewById(R.id.closeButton).setVisibility(VISIBLE);
            savedPosition = 0;
            skipButton.setVisibility(GONE);
            showPlayButton();
        }
        // Same redirect rule as onStarted.
        if (hasRedirectLink() && !hasEndCard()) {
            redirectButton.setVisibility(VISIBLE);
        } else redirectButton.setVisibility(GONE);

        // The end card view is not saved, so it is rebuilt when it was showing.
        if (ss.companionShown) {
            showCompanion(vastTag.endCard);
        }
        requestLayout();
    }

    /**
     * onPrepared comes once the duration is known, onStart on each start, onFinished at once on
     * skip or 1500 ms after the end, and onClickThrough on redirect or end card link taps.
     */
    public interface VideoAdListener {
        void onPrepared();

        void onFinished();

        void onStart();

        void onClickThrough();
    }

    /**
     * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so any
     * field change must be made in both.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Holds resumeOnAttach, not the player's live state, which videoPlaying holds.
         */
        public final boolean wasPlaying;

        public final VastTagData vastTag;
        public final String videoUrl;
        public final String cacheBuster;
        /**
         * Position in milliseconds, or -1 when there was no video view.
         */
        public final int position;
        public final boolean companionShown;
        public final boolean videoPlaying;

        public SavedState(Parcel in) {
            super(in);
            this.wasPlaying = in.readByte() == 1;
            this.vastTag = in.readParcelable(VastTagData.class.getClassLoader());
            this.videoUrl = in.readString();
            this.cacheBuster = in.readString();
            this.position = in.readInt();
            this.companionShown = in.readByte() == 1;
            this.videoPlaying = in.readByte() == 1;
        }

        public SavedState(Parcelable superState, VideoAdView savedView) {
            super(superState);
            this.wasPlaying = savedView.resumeOnAttach;
            this.vastTag = savedView.vastTag;
            this.videoUrl = savedView.videoUrl;
            this.cacheBuster = savedView.cacheBuster;
            if (savedView.videoView != null) {
                this.position = savedView.videoView.getCurrentPosition();
                this.videoPlaying = savedView.videoView.isPlaybackActive();
            } else {
                position = -1;
                this.videoPlaying = false;
            }
            this.companionShown = savedView.endCardView != null && savedView.endCardView.getVisibility() == VISIBLE;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Booleans travel as bytes 1 and 0, read back by comparing with 1.
            dest.writeByte((byte) (this.wasPlaying ? 1 : 0));
            dest.writeParcelable(this.vastTag, flags);
            dest.writeString(this.videoUrl);
            dest.writeString(this.cacheBuster);
            dest.writeInt(this.position);
            dest.writeByte((byte) (this.companionShown ? 1 : 0));
            dest.writeByte((byte) (this.videoPlaying ? 1 : 0));
        }
    }
}
