/* Stand-in, not the real Google Mobile Ads SDK: only the members the Braleno adapters call. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /** The extras given for an adapter class (the consent's "npa"), for tests. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    /** The error a load with this request and ad unit id gets (null request or bad id), or -1 for a fill. */
    static int check(AdRequest request, String adUnitId) {
        // A load here only ever fails as an invalid request, never as no fill or a network error
        // as a real load can.
        return request != null && com.braleno.stubs.Viewer.isValidPlacement(adUnitId) ? -1 : ERROR_CODE_INVALID_REQUEST;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle bundle) {
            extras.put(adapterClass, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
