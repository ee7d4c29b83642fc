package com.braleno.sdk.network;

import android.app.Activity;
import android.view.View;

/**
 * Base interface for network adapters whose ads are shown in a View
 */

public interface ViewAdNetwork extends AdNetwork {
    /**
     * Creates the View that displays the ad
     */
    View createView(Activity activity);

    /**
     * Shows the ad in the view made by createView.
     */
    void show(Activity activity);
}
