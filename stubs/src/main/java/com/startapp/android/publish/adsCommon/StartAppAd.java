/* Stand-in, not the real StartApp SDK: only the members the Braleno adapters call. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.braleno.stubs.Viewer;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC,
        REWARDED_VIDEO
    }

    private VideoListener videoListener;
    private AdMode mode;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /**
     * This stub does nothing here, unlike StartApp, where this call turns off the splash ad that
     * the SDK would otherwise show at app launch.
     */
    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(final AdMode adMode, final AdEventListener listener) {
        Viewer.post(new Runnable() {
            public void run() {
                mode = adMode;
                errorMessage = StartAppSDK.loadError();
                ready = errorMessage == null;
                if (listener == null) return;
                if (ready) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener listener) {
        final boolean shown = ready;
        ready = false;
        if (shown) {
            final VideoListener video = mode == AdMode.REWARDED_VIDEO ? videoListener : null;
            Viewer.show("startapp", new Viewer.Ad() {
                public void click() {
                    if (listener != null) listener.adClicked(StartAppAd.this);
                }

                public void close() {
                    if (listener != null) listener.adHidden(StartAppAd.this);
                }

                public void finish() {
                    if (video != null) video.onVideoCompleted();
                }
            });
        } else {
            errorMessage = "Ad not ready";
        }
        Viewer.post(new Runnable() {
            public void run() {
                if (listener == null) return;
                if (shown) listener.adDisplayed(StartAppAd.this);
                else listener.adNotDisplayed(StartAppAd.this);
            }
        });
        return shown;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
