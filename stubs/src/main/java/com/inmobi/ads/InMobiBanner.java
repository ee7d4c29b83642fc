/* Stand-in, not the real InMobi SDK: only the members the Braleno adapters call. */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.braleno.stubs.Viewer;

import java.util.HashMap;
import java.util.Map;

/** A banner: registered with Viewer while loaded and attached. */
public class InMobiBanner extends RelativeLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private final long placementId;
    private BannerAdListener listener;
    private boolean loaded;

    private final Viewer.Ad onScreen = new Viewer.Ad() {
        public void click() {
            if (listener == null) return;
            listener.onAdInteraction(InMobiBanner.this, new HashMap<Object, Object>());
            listener.onUserLeftApplication(InMobiBanner.this);
        }

        public void close() {
            if (listener != null) listener.onAdDismissed(InMobiBanner.this);
        }

        public void finish() {
        }
    };

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The setting is ignored in this stub, so a banner never refreshes by itself as InMobi's can.
     */
    public void setEnableAutoRefresh(boolean enable) {
    }

    public void load() {
        Viewer.post(new Runnable() {
            public void run() {
                // Any positive placement id fills here; InMobi can also fail for no fill or
                // network errors.
                InMobiAdRequestStatus status = InMobiAdRequestStatus.check(placementId);
                loaded = status == null;
                if (listener != null) {
                    if (loaded) listener.onAdLoadSucceeded(InMobiBanner.this);
                    else listener.onAdLoadFailed(InMobiBanner.this, status);
                }
                if (loaded && isAttachedToWindow()) Viewer.showBanner("inmobi", onScreen);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) Viewer.showBanner("inmobi", onScreen);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Viewer.gone(onScreen);
    }

    public void pause() {
    }

    public void resume() {
    }
}
