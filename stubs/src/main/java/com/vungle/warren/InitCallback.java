/* Stand-in, not the real Vungle SDK: only the members the Braleno SDK calls. */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
