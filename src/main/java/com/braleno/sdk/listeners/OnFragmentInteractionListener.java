/*
 * Callback through which a fragment passes a Uri interaction or reports an exception.
 */
package com.braleno.sdk.listeners;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
    void onError(Exception e);
}
