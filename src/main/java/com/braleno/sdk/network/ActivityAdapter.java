/*
 * Adapter base for ads shown from an Activity, adding an isReady check for subclasses on top of
 * BaseAdapter's shared callbacks.
 */
package com.braleno.sdk.network;

import com.braleno.sdk.models.AdResponse;

/**
 * Base class for adapters implementing {@link ActivityAdNetwork}
 */

public abstract class ActivityAdapter extends BaseAdapter implements ActivityAdNetwork {
    public ActivityAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    public abstract boolean isReady();
}
