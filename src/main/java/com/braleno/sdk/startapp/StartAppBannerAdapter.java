/*
 * Supplies a StartApp Banner view for view-based placements. createView builds the banner and
 * attaches one listener that maps load, failure and click events to the base notifications. The
 * impression is inferred rather than reported by the SDK: 1200 ms after a load, on the main
 * thread, onShown fires only if the view is visible then. show, pause and resume do nothing here.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;
import android.view.View;

import com.braleno.sdk.exceptions.UnknownCauseException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.braleno.sdk.utils.MainThread;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

public class StartAppBannerAdapter extends ViewAdapter {

    public StartAppBannerAdapter(AdapterListener requester, AdResponse.MediationNetwork network) {
        super(requester, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        super.destroy();
        bannerListener = null;
    }

    /**
     * Shared by every banner that createView builds for this adapter.
     */
    private BannerListener bannerListener = new BannerListener() {
        @Override
        public void onReceiveAd(final View view) {
            onLoaded();
            // Report the impression only if the banner is on screen shortly after loading
            MainThread.postDelayed(new Runnable() {
                public void run() {
                    // isShown is true only when the view and all its ancestors are visible and
                    // attached, so a banner loaded but hidden or not yet in the layout after 1200
                    // ms never reports onShown for that load.
                    if (view != null && view.isShown()) {
                        onShown();
                    }
                }
            }, 1200);
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            reportError(new UnknownCauseException("onFailedToReceiveAd"));

        }

        @Override
        public void onClick(View view) {
            StartAppBannerAdapter.this.onClicked();
        }
    };

    @Override
    public View createView(Activity activity) {
        Banner view = new Banner(activity);
        view.setBannerListener(bannerListener);
        return view;
    }

    @Override
    public void show(Activity activity) {
    }
}
