/*
 * Shows a myTarget SDK banner for one mediation network entry. createView builds and configures
 * the MyTargetView. show then starts a load, and the view listener forwards load, display, no-fill
 * and click events through the base class callbacks. createView must run before show, or show
 * reports an error. The view is reused while it is still reachable, and destroy releases it.
 */
package com.braleno.sdk.mytarget;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.braleno.sdk.exceptions.NoAdsException;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;

import java.lang.ref.WeakReference;

public class MyTargetBannerAdapter extends ViewAdapter {

    /**
     * Weak reference, so the adapter does not keep the view and its activity alive. Once the view
     * has been collected, show fails until createView runs again.
     */
    private WeakReference<MyTargetView> viewRef;

    public MyTargetBannerAdapter (AdapterListener adListener, AdResponse.MediationNetwork network) {super(adListener, network);}

    @Override
    public View createView(Activity activity) {
        // Reuses the existing view if it has not been collected, so repeated calls return the same
        // instance.
        MyTargetView view = viewRef == null ? null : viewRef.get();

        if (view == null) {
            view = new MyTargetView(activity);
            CustomParams customParams = view.getCustomParams();
            if (customParams != null) {
                // Sets a "mediation" custom parameter on the view before it is initialized.
                customParams.setCustomParam("mediation", "4");
            }
            // The placement ID must be a decimal integer string. Otherwise Integer.valueOf throws
            // NumberFormatException here.
            view.init(Integer.valueOf(getNetwork().placementId), false);
            view.setListener(listener);
            viewRef = new WeakReference<>(view);
        }
        return view;
    }

    @Override
    public void show(Activity activity) {
        // Loading only starts here. The result comes back through the listener's onLoad or onNoAd.
        MyTargetView view = viewRef == null ? null : viewRef.get();
        if (view == null){
            reportError(new SdkException("Ad not available"));
        } else {
            view.load();
        }
    }

    @Override
    public void pause() {
        MyTargetView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.pause();
        }
    }

    @Override
    public void resume() {
        MyTargetView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.resume();
        }
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Drops the adapter's own listener reference once the base class has been destroyed.
        listener = null;
        MyTargetView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.destroy();
        }
    }

    private MyTargetView.MyTargetViewListener listener = new  MyTargetView.MyTargetViewListener() {
        @Override
        public void onLoad(@NonNull MyTargetView myTargetView) {
            // Reports a load, starts the banner and then reports it as shown, all within the same
            // callback.
            onLoaded();
            myTargetView.start();
            onShown();
        }

        @Override
        public void onNoAd(@NonNull String reason, @NonNull MyTargetView myTargetView) {
            // The network's reason text is dropped, and every no-fill becomes a NoAdsException.
            reportError(new NoAdsException());
        }

        @Override
        public void onClick(@NonNull MyTargetView myTargetView) {
            onClicked();
        }
    };
}
