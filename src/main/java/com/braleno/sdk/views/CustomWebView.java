package com.braleno.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for ad markup: links followed in the page go to the listener's onLinkClicked, and a
 * finished page to its onPageFinished.
 */
public class CustomWebView extends WebView {
    private WebViewListener listener;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener the web view follows the link itself.
                if (listener == null) {
                    // Returning false lets the web view load the link itself.
                    return false;
                }
                // A non-null answer is loaded in place of the clicked link.
                final String replacement = listener.onLinkClicked(url);
                if (replacement != null) {
                    view.loadUrl(replacement);
                }
                // True in both cases, so the clicked URL is never loaded here.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    // Fires for every finished load, so the listener may hear the same ad more
                    // than once.
                    listener.onPageFinished(url);
                }
            }
        });
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads HTML markup; links in it resolve against baseUrl (about:blank when null).
     */
    public void load(String baseUrl, String markup) {
        loadDataWithBaseURL(baseUrl, markup, "text/html", "UTF-8", null);
    }

    public interface WebViewListener {
        /**
         * @return a URL to load instead, or null to load nothing
         */
        String onLinkClicked(String url);

        void onPageFinished(String url);
    }
}
