/* Stand-in, not the real Vungle SDK: only the members the Braleno SDK calls. */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
