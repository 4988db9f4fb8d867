/*
 * Adapts the Vungle SDK's single shared VunglePub to the BaseAd contract, and a static block
 * registers a factory for it under key 23. The first instance initialises the SDK and arms a
 * three-second timeout that reports failure. Later instances report loaded or failed at once. SDK
 * events go to the most recently created live instance and are translated into AdEventListener
 * callbacks.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdRegistry;
import com.bravovio.ad.BaseAd;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.LinkedList;

public class Vungle extends BaseAd implements EventListener {
	/**
	 * Builds a Vungle only for typeId 3 and returns null for any other type. The placementId
	 * serves as the SDK app id.
	 */
	private static class VungleFactory extends AdFactory {
		@Override
		public BaseAd create(int typeId, String placementId, Bundle extraData,
							 Activity activity, ViewGroup parentView, AdEventListener listener) {
			BaseAd ad;
			switch (typeId) {
				case 3:
					ad = new Vungle(placementId, activity, listener);
					break;

				default:
					ad = null;
					break;
			}

			return ad;
		}
	}

	/**
	 * Shared by all instances and initialised only by the first one.
	 */
	private static VunglePub vunglePub;
	/**
	 * Holds live instances in creation order. The last entry is the one registered with the SDK.
	 */
	private static LinkedList<EventListener> eventListeners = new LinkedList<EventListener>();

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reports failure with code 0 if no ad becomes playable before the delay ends. show() and
	 * onAdPlayableChanged cancel it.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onAdFailed(adId, 0);
			}
		}
	};

	private Vungle(String appId, Activity activity, AdEventListener listener) {
		super(23, listener);

		if (vunglePub == null) {
			vunglePub = VunglePub.getInstance();
			vunglePub.init(activity, appId);

			if (!vunglePub.isAdPlayable()) {
				handler.postDelayed(timeoutTask, 3000);
			}
		} else if (vunglePub.isAdPlayable()) {
			if (this.listener != null) {
				this.listener.onAdLoaded(adId);
			}
		} else {
			if (this.listener != null) {
				this.listener.onAdFailed(adId, 0);
			}
		}

		// Replaces the SDK's listeners, so the newest instance receives all events.
		vunglePub.setEventListeners(this);
		eventListeners.addLast(this);
	}

	@Override
	public boolean show() {
		boolean shown;
		if (vunglePub.isAdPlayable()) {
			// Cancels the timeout so a failure is not reported after playback has begun.
			handler.removeCallbacks(timeoutTask);
			vunglePub.playAd();
			shown = true;
		} else {
			shown = false;
		}

		return shown;
	}

	@Override
	public boolean isReady() {
		return vunglePub.isAdPlayable();
	}

	@Override
	public void destroy() {
		vunglePub.clearEventListeners();
		eventListeners.remove(this);

		// Hands SDK events back to the newest remaining instance.
		if (!eventListeners.isEmpty()) {
			EventListener l = eventListeners.getLast();
			if (l != null) {
				vunglePub.setEventListeners(l);
			}
		}

		super.destroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// The SDK resumes after the base class and pauses before it, mirroring lifecycle order.
		vunglePub.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		vunglePub.onPause();
		super.onPause();
	}

	@Deprecated
	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
	}

	@Override
	public void onAdStart() {
		if (listener != null) {
			listener.onAdShown(adId);
		}
	}

	@Override
	public void onAdUnavailable(String reason) {
	}

	@Override
	public void onAdEnd(boolean wasCallToActionClicked, boolean wasSuccessfulView) {
		// A successful view counts as a click, and the click is reported before the dismissal.
		if (wasSuccessfulView && listener != null) {
			listener.onAdClicked(adId);
		}

		if (listener != null) {
			listener.onAdDismissed(adId);
		}
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		if (isAdPlayable) {
			if (listener != null) {
				listener.onAdLoaded(adId);
			}

			// The timeout is cancelled only when an ad becomes playable. A change to unplayable
			// leaves it armed.
			handler.removeCallbacks(timeoutTask);
		}
	}

	static {
		// Register Vungle factory
		AdRegistry.register(AdRegistry.keyFor(23), new VungleFactory());
	}
}
