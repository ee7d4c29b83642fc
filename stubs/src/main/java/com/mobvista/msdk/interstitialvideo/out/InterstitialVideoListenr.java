/* Stand-in, not the real MobVista SDK: only the members the Braleno SDK calls. */
package com.mobvista.msdk.interstitialvideo.out;

public interface InterstitialVideoListenr {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdShow();

    void onShowFail(String errorMsg);

    void onAdClose(boolean isCompleteView);

    void onVideoAdClicked(String unitId);
}
