package com.braleno.sdk.network;

import android.app.Activity;

/**
 * Base interface for network adapters whose ads are shown from an Activity
 */

public interface ActivityAdNetwork extends AdNetwork {

    /**
     * Prepares an ad for a later {@link #show(Activity)} call.
     *
     * @param activity a valid Activity instance from which an Ad should be shown
     */
    void prepare(Activity activity);

    /**
     * Called to show an Ad prepared by {@link #prepare(Activity)}
     *
     * @param activity a valid Activity instance from which an Ad should be shown
     */
    void show(Activity activity);
}
