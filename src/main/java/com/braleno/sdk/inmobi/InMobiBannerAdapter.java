/*
 * Wraps an InMobi banner as a view-based ad adapter. createView builds the banner and keeps only a
 * weak reference to it, and show starts a load on it. pause, resume and show all go through that
 * reference, so they do nothing if no banner was created or it has been collected. Banner
 * callbacks become the base class events: a successful load reports loaded and then shown, a
 * dismissal reports closed, and leaving the app reports a click.
 */
package com.braleno.sdk.inmobi;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.braleno.sdk.exceptions.UnknownCauseException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InMobiBannerAdapter extends ViewAdapter {

    /**
     * Held weakly so the adapter does not keep the banner view alive; once it is collected, pause,
     * resume and show have nothing to act on.
     */
    private WeakReference<InMobiBanner> bannerRef;
    private InMobiBanner.BannerAdListener bannerListener = new InMobiBanner.BannerAdListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner adView) {
            // Shown is reported together with loaded here, since onAdDisplayed reports nothing.
            onLoaded();
            onShown();
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
            // Only the SDK status message is carried into the error.
            reportError(new UnknownCauseException(status.getMessage()));
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            onClosed();
        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            onClicked();
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }
    };

    public InMobiBannerAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {
        InMobiBanner ad = bannerRef == null ? null : bannerRef.get();
        if (ad != null) {
            ad.pause();
        }
    }

    @Override
    public void resume() {
        InMobiBanner ad = bannerRef == null ? null : bannerRef.get();
        if (ad != null) {
            ad.resume();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the field cleared, a banner built by a later createBanner call gets a null listener
        // and reports no events.
        bannerListener = null;
    }

    public InMobiBanner createBanner(Activity activity) {
        // The placement id must be a numeric string, for example "12345" becomes 12345L; any other
        // text makes Long.parseLong throw NumberFormatException.
        InMobiBanner banner = new InMobiBanner(activity, Long.parseLong(getNetwork().placementId));
        banner.setListener(bannerListener);
        // With auto refresh off, the banner loads only when show calls load, so each show maps to
        // one load.
        banner.setEnableAutoRefresh(false);
        banner.setGravity(Gravity.CENTER);
        bannerRef = new WeakReference<>(banner);
        return banner;
    }

    @Override
    public View createView(Activity activity) {
        return createBanner(activity);
    }

    @Override
    public void show(Activity activity) {
        InMobiBanner ad = bannerRef == null ? null : bannerRef.get();
        if (ad != null) {
            // The load result comes back through bannerListener, not through this method.
            ad.load();
        }
    }
}
