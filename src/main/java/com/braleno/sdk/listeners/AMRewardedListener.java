/*
 * Groups the rewarded ad callbacks, adding completion and a load callback that carries the reward.
 */
package com.braleno.sdk.listeners;

@SuppressWarnings("unused")
public interface AMRewardedListener extends AdListener, OnClickedListener, OnClosedListener, OnCompletedListener, OnFailedToLoad, OnLoadedRewardListener, OnShowedListener {
}
