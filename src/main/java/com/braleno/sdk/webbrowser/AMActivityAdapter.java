/*
 * Hands an ad to AMActivity for display. There is nothing to fetch, so prepare reports loaded at
 * once, isReady is always true, and show starts the activity.
 */
package com.braleno.sdk.webbrowser;

import android.app.Activity;
import android.content.Intent;

import com.braleno.sdk.AMActivity;
import com.braleno.sdk.network.ActivityAdapter;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.WeakValueCache;

public class AMActivityAdapter extends ActivityAdapter {
    public static final String TAG = AMActivityAdapter.class.getSimpleName();
    // Adapters handed over to AMActivity, looked up by the key passed in the intent
    private static final WeakValueCache<Integer, AMActivityAdapter> instances = new WeakValueCache<>();

    public AMActivityAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    /**
     * Called with the key AMActivity receives in its intent. Returns null if the adapter was never
     * shown or the cache no longer holds it.
     */
    public static AMActivityAdapter getInstance(Integer key) {
        Logger.logWarning(TAG, "Number of instances = " + instances.size());
        return instances.get(key);
    }

    @Override public void prepare(Activity activity) {
        onLoaded();
    }

    @Override public void show(Activity activity) {
        // The key is this object's hash code. It is stored in the cache and sent as the TAG extra,
        // and the network is sent under the MediationNetwork simple class name, so AMActivity can
        // fetch both.
        Integer key = hashCode();
        instances.put(key, this);
        final Intent intent = new Intent(activity, AMActivity.class);
        intent.putExtra(AdResponse.MediationNetwork.class.getSimpleName(), getNetwork());
        intent.putExtra(TAG, key);
        activity.startActivity(intent);
    }

    @Override public void pause() {
        //no implementation
    }

    @Override public void resume() {
        //no implementation
    }

    @Override public void destroy() {
        super.destroy();
    }

    @Override public boolean isReady() {
        return true;
    }
}
