/* Stand-in, not the real myTarget SDK: only the members the Braleno SDK calls. */
package com.my.target.ads;

import android.content.Context;

import com.braleno.stubs.Viewer;
import com.my.target.common.CustomParams;

/** A slot id above 0 fills, any other fails through onNoAd. */
public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The context is ignored in this stub, unlike myTarget's InterstitialAd, which uses it to open
     * its own full-screen activity when the ad is shown.
     */
    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Viewer.post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId > 0) {
                loaded = true;
                listener.onLoad(this);
            } else {
                listener.onNoAd("no ad for slot " + slotId, this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Viewer.post(() -> {
            if (listener == null) {
                return;
            }
            Viewer.show("mytarget", new Viewer.Ad() {
                public void click() {
                    if (listener != null) {
                        listener.onClick(InterstitialAd.this);
                    }
                }

                public void close() {
                    if (listener != null) {
                        listener.onDismiss(InterstitialAd.this);
                    }
                }

                public void finish() {
                    if (listener != null) {
                        listener.onVideoCompleted(InterstitialAd.this);
                    }
                }
            });
            listener.onDisplay(this);
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
