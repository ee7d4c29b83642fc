package com.braleno.sdk.listeners;

/**
 * Common base of the ad event listeners. The callbacks available depend on the ad format.
 *
 * Applicable to banners: AMBannerListener
 * - {@link OnClickedListener#onClicked()} will be called any time user clicks on the ad
 * - {@link OnFailedToLoad#onFailed(AMError)} will be called when ad request failed
 * - {@link OnLoadedListener#onLoaded()} will be called when ad request succeeded (BEFORE banner is shown).
 * - {@link OnShowedListener#onShowed()} will be called once ad is shown to the user.
 *
 * Applicable to fullscreen ads: AMListener and AMRewardedListener
 * - {@link OnClickedListener#onClicked()} will be called when user clicks on the ad
 * - {@link OnClosedListener#onClosed()} will be called when the full screen ad is closed
 * - {@link OnCompletedListener#onCompleted(String, String)} will be called when user completes a rewarded ad (AMRewardedListener only)
 * - {@link OnFailedToLoad#onFailed(AMError)} will be called when ad request failed
 * - {@link OnLoadedListener#onLoaded()} will be called after ad is loaded (AMListener only)
 * - {@link OnLoadedRewardListener#onLoaded(String, String)} same but for rewarded ads, with the reward currency and amount
 * - {@link OnShowedListener#onShowed()} will be called once ad is shown to the user.
 */
@SuppressWarnings("unused")
public interface AdListener {
}
