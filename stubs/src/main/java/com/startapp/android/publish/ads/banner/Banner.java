/* Stand-in, not the real StartApp SDK: only the members the Braleno adapters call. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.braleno.stubs.Viewer;
import com.startapp.android.publish.adsCommon.StartAppSDK;

/** Loads itself when first attached; registered with Viewer while loaded and attached. */
public class Banner extends FrameLayout {
    private BannerListener listener;
    private boolean requested, loaded;

    private final Viewer.Ad onScreen = new Viewer.Ad() {
        public void click() {
            if (listener != null) listener.onClick(Banner.this);
        }

        public void close() {
        }

        public void finish() {
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) Viewer.showBanner("startapp", onScreen);
        if (requested) return;
        requested = true;
        Viewer.post(new Runnable() {
            public void run() {
                loaded = StartAppSDK.loadError() == null;
                if (loaded && isAttachedToWindow()) Viewer.showBanner("startapp", onScreen);
                if (listener == null) return;
                if (loaded) listener.onReceiveAd(Banner.this);
                else listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Viewer.gone(onScreen);
    }
}
