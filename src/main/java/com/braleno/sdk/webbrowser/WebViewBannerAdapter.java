/*
 * Shows HTML ad markup in a CustomWebView banner. createView builds the view, attaches the
 * listener and loads the network's markup, and show then reports loaded after a short delay. A
 * tapped link opens AMBrowser and counts as a click. Before that, the adapter is put in a static
 * cache under a key passed in the intent, so the browser can find it through getInstance. A
 * finished page counts as shown.
 */
package com.braleno.sdk.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.MainThread;
import com.braleno.sdk.utils.WeakValueCache;
import com.braleno.sdk.views.CustomWebView;

import java.lang.ref.WeakReference;

public class WebViewBannerAdapter extends ViewAdapter {
    public static final String TAG = WebViewBannerAdapter.class.getSimpleName();
    // Adapters handed over to AMBrowser, looked up by the key passed in the intent
    private static final WeakValueCache<Integer, WebViewBannerAdapter> instances = new WeakValueCache<>();
    /**
     * Weak so the adapter does not keep the view alive. pause, resume and destroy skip the view
     * before createView runs or after the view is gone.
     */
    private WeakReference<CustomWebView> webViewRef;
    private final CustomWebView.WebViewListener webViewListener = new CustomWebView.WebViewListener() {
        @Override
        public String onLinkClicked(String url) {
            // Uses the web view's context to start AMBrowser, so createView must have run first.
            Context context = webViewRef.get().getContext();
            Integer key = hashCode();
            instances.put(key, WebViewBannerAdapter.this);
            final Intent intent = new Intent(context, AMBrowser.class);
            intent.putExtra("extra_url", url);
            intent.putExtra(AdFormat.class.getSimpleName(), AdFormat.BANNER);
            intent.putExtra(TAG, key);
            context.startActivity(intent);
            onClicked();
            // Returns null after handing the URL to AMBrowser with the BANNER format and the cache
            // key.
            return null;
        }

        @Override
        public void onPageFinished(String url) {
            onShown();
        }
    };

    public WebViewBannerAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    /**
     * Returns the adapter that a link click stored under the key AMBrowser received, or null if
     * none is stored.
     */
    public static WebViewBannerAdapter getInstance(Integer key) {
        Logger.logWarning(TAG, "Number of instances = " + instances.size());
        return instances.get(key);
    }

    @Override
    public void show(Activity activity) {
        // Loaded is reported about 100 ms after show (the view is placed by then), not when the
        // page actually finishes loading.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewBannerAdapter.this.onLoaded();
            }
        }, 100L);
    }

    @Override
    public void pause() {
        CustomWebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView != null) webView.onPause();
    }

    @Override
    public void resume() {
        CustomWebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView != null) webView.onResume();
    }

    @Override
    public void destroy() {
        super.destroy();
        CustomWebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView != null) webView.destroy();
    }

    @Override
    public View createView(Activity activity) {
        CustomWebView webView = new CustomWebView(activity);
        webView.setListener(webViewListener);
        // The page starts loading here, before show is called, and onShown fires when it finishes.
        webView.load(null, getNetwork().body.markup);
        webViewRef = new WeakReference<>(webView);
        return webView;
    }
}
