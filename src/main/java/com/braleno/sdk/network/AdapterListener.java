/*
 * Receives an adapter's load, failure, show, close, click and reward events, each tagged with the
 * adapter that raised it.
 */
package com.braleno.sdk.network;

import com.braleno.sdk.exceptions.SdkException;

public interface AdapterListener {

    void onAdLoaded(BaseAdapter adapter);

    void onAdFailed(BaseAdapter adapter, SdkException error);

    void onAdShown(BaseAdapter adapter);

    void onAdClosed(BaseAdapter adapter);

    void onAdClicked(BaseAdapter adapter);

    void onAdRewarded(BaseAdapter adapter);
}
