/*
 * Shows an interstitial ad's markup in a web view and reports page and user events to the host
 * activity as analytics URIs. The network travels in the arguments bundle, is read back in
 * onCreate and rendered in onCreateView. A link click opens the SDK browser activity and reports a
 * click, the first finished page reports an impression, and both the close button and back report
 * a close. The host must implement OnFragmentInteractionListener or attaching throws, and events
 * raised after detach are dropped.
 */
package com.braleno.sdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.R;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.AnalyticsEvent;
import com.braleno.sdk.views.CustomWebView;
import com.braleno.sdk.views.CustomWebView.WebViewListener;

/**
 * Displays interstitial ads
 */
public class InterstitialFragment extends BaseAdFragment implements View.OnClickListener {

    /**
     * Read in onCreate from the arguments; onCreateView reads its markup, so the fragment must be
     * created through newInstance.
     */
    private AdResponse.MediationNetwork network;
    /**
     * The host activity, set on attach and cleared on detach; deliverUri checks it before use.
     */
    private OnFragmentInteractionListener listener;
    private View rootView;
    private View closeButton;
    private CustomWebView webView;

    private WebViewListener webViewListener = new WebViewListener() {
        // Limits the impression to one per fragment instance even when onPageFinished runs more
        // than once for this web view.
        private boolean impressionFired = false;

        @Override
        public String onLinkClicked(String url) {
            final Activity parent = getActivity();
            final Intent browserIntent = new Intent(parent, AMBrowser.class);
            browserIntent.putExtra("extra_url", url);
            browserIntent.putExtra(AdFormat.class.getSimpleName(), AdFormat.INTERSTITIAL);
            parent.startActivity(browserIntent);
            deliverUri(AnalyticsEvent.ACTION_INTERSTITIAL_CLICK.toUri());
            return null;
        }

        @Override
        public void onPageFinished(String url) {
            if (!impressionFired) {
                impressionFired = true;
                deliverUri(AnalyticsEvent.EVENT_INTERSTITIAL_IMPRESSION.toUri());
            }
        }
    };

    /**
     * Stores the network in the arguments bundle under its class's simple name, the same key
     * onCreate reads; fragment arguments are kept when the platform recreates the fragment.
     */
    public static InterstitialFragment newInstance(AdResponse.MediationNetwork network) {
        final InterstitialFragment fragment = new InterstitialFragment();
        final Bundle args = new Bundle();
        args.putParcelable(AdResponse.MediationNetwork.class.getSimpleName(), network);
        fragment.setArguments(args);
        return fragment;
    }

    public InterstitialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            network = getArguments().getParcelable(AdResponse.MediationNetwork.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain views with the ids webView and closeButton, since both are used
        // without a null check.
        rootView = inflater.inflate(R.layout.fragment_interstitial, container, false);
        webView = rootView.findViewById(R.id.webView);
        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        // The listener is attached before loading so callbacks from this load reach it.
        webView.setListener(webViewListener);
        webView.load(null, network.body.markup);
        return rootView;
    }

    /**
     * Forwards an analytics URI to the host; with no listener attached the event is dropped
     * without error.
     */
    public void deliverUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Kept next to the Context overload so platforms that call only this deprecated form still get
     * a listener; both overloads reject a host that does not implement the interface.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The fragment does not remove itself here; it only reports the close to the host.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            deliverUri(AnalyticsEvent.ACTION_INTERSTITIAL_CLOSE.toUri());
        }
    }

    /**
     * Returns true on every call and reports a close the same way the close button does.
     */
    @Override
    public boolean onBackPressed() {
        deliverUri(AnalyticsEvent.ACTION_INTERSTITIAL_CLOSE.toUri());
        return true;
    }

}
