package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.banner.MediationAdController;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.listeners.GdprDialogListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.utils.MainThread;

/**
 * Rewarded-video counterpart of AMInterstitial, with its own controller created on the first load
 * or show.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class AMRewardedVideo {

	private static AMRewardedListener listener;
	private static MediationAdController controller;

	private AMRewardedVideo() {
	}

	//GDPR
	public static synchronized void show(final Activity activity) {
		// With auto-consent on and consent UNKNOWN, the notice is shown first. The video is shown
		// after any choice, or after cancel.
		if (AMSDK.getGdprConsent(activity) == AMSDK.GdprConsent.UNKNOWN && AMSDK.isAutoConsent()) {
			AMSDK.showGdprNotice(activity, new GdprDialogListener() {
				@Override
				public void onOptionSelected(boolean agree) {
					showInternal(activity);
				}

				@Override
				public void onCancelled() {
					showInternal(activity);
				}
			});
		} else {
			showInternal(activity);
		}
	}

	// Public, so calling it directly skips the GDPR notice.
	public static synchronized void showInternal(final Activity activity) {
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				if (controller == null) {
					controller = new MediationAdController(AdFormat.REWARDED_VIDEO);
				}

				controller.showAd(activity);
			}
		});
	}

	public static synchronized void load(final Activity activity) {
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				if (controller == null) {
					controller = new MediationAdController(AdFormat.REWARDED_VIDEO);
				}

				controller.loadAd(activity);
			}
		});
	}

	public static synchronized AMRewardedListener getListener() {
		return listener;
	}

	/**
	 * Sets the listener which will be notified about lifecycle events like ad loading and dismissing.
	 *
	 * @param listener object which implements AMRewardedListener
	 */
	public static synchronized void setListener(AMRewardedListener listener) {
		AMRewardedVideo.listener = listener;
		// Unlike AMInterstitial, this reads the controller on the calling thread, not through
		// MainThread.post.
		if (controller != null) {
			controller.notifyPendingResult();
		}
	}

	static synchronized AdapterListener getCurrentAd() {
		return controller == null ? null : controller.getAdListener();
	}

	/**
	 * Checks if an ad has been loaded.
	 * Returns a true if an ad is available and a false if not.
	 */
	public static boolean isReady() {
		// Returns false before the first load or show, because no controller exists until then.
		return controller == null ? false : MainThread.runOnUiThread(new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdAvailable();
			}
		});
	}

	/**
	 * Checks if ad is loading
	 *
	 * @return True if loading, false otherwise
	 */
	public static boolean isLoading() {
		return controller == null ? false : MainThread.runOnUiThread(new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdLoading();
			}
		});
	}

	/**
	 * Checks if rewarded video is currently displayed
	 *
	 * @return True if shown, false otherwise
	 */
	public static boolean isDisplayed() {
		return controller == null ? false : MainThread.runOnUiThread(new MainThread.UiCallable<Boolean>() {
			@Override
			public Boolean get() {
				return controller != null && controller.isAdDisplayed();
			}
		});
	}
}
