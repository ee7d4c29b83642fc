package com.braleno.sdk.network;

import com.braleno.sdk.models.AdResponse;

/**
 * Base class for adapters implementing {@link ViewAdNetwork}.
 */

public abstract class ViewAdapter extends BaseAdapter implements ViewAdNetwork {

    /**
     * Passes both arguments unchanged to BaseAdapter.
     */
    public ViewAdapter(AdapterListener callback, AdResponse.MediationNetwork mediationNetwork) {
        super(callback, mediationNetwork);
    }
}
