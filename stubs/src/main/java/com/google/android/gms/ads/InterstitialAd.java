/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    /**
     * The context is ignored in this stub.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdRequest request) {
        Viewer.post(new Runnable() {
            public void run() {
                // A valid id always fills here; the real SDK can also report no fill or a network
                // error.
                int error = AdRequest.check(request, adUnitId);
                loaded = error < 0;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final AdListener l = listener;
        Viewer.show("admob", new Viewer.Ad() {
            public void click() {
                if (l != null) l.onAdLeftApplication();
            }

            public void close() {
                if (l != null) l.onAdClosed();
            }

            public void finish() {
            }
        });
        Viewer.post(new Runnable() {
            public void run() {
                if (l != null) l.onAdOpened();
            }
        });
    }
}
