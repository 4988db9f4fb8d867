/*
 * Shows a Unity Ads video for view type 3, registered under vendor key 36. The constructor picks
 * the placement from param. It then either initialises the SDK with this as listener, or, if the
 * SDK is already initialised, takes over the SDK-wide listener and reports ready, waits or fails
 * right away. The IUnityAdsListener callbacks then cancel the ten-second main-thread timeout and
 * report ready, start, finish and errors to the AdListener.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAd extends AdBaseView implements IUnityAdsListener {
	static {
		AdManager.registerVendor(AdManager.getVendorKey(36), new UnityAdFactory());
	}

	private Activity activity;
	private String placementId;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (listener != null) {
				listener.onAdFailed(adType, 0);
			}
		}
	};
	
	private static class UnityAdFactory extends AdVendor {
		public boolean isSupportedType(int type) {
			return type == 3;
		}
		
		@Override
		public AdBaseView createAdView(int type, String param, Bundle extras, Activity activity, ViewGroup dummyContainer, AdListener listener) {
			if (isSupportedType(type)) {
				return new UnityAd(param, activity, listener);
			}
			return null;
		}
	}

	private UnityAd(String param, Activity activity, AdListener listener) {
		super(36, listener);
		this.activity = activity;

		// param is "gameId[,kind]". Kind 2 selects placement "video", and any other value selects
		// "rewardedVideo". For example, "g,2" gives "video", while "g,x" parses to -1 and gives
		// "rewardedVideo".
		String[] params = param.split(",");
		String gameId = params[0];
		if (params.length >= 2) {
			int type = parseIntOrNegative(params[1]);
			if (type == 2) {
				placementId = "video";
			} else {
				placementId = "rewardedVideo";
			}
		} else {
			placementId = "rewardedVideo";
		}
		
		if (!UnityAds.isInitialized()) {
			// The last argument turns test mode off. Readiness then arrives through
			// onUnityAdsReady.
			UnityAds.initialize(activity, gameId, this, false);
			handler.postDelayed(timeoutTask, 10_000);
		} else {
			// The SDK holds a single listener, so this replaces whichever instance held it before.
			UnityAds.setListener(this);
			if (isReady()) {
				if (this.listener != null) {
					this.listener.onAdReceived(adType);
				}
			} else {
				// Only a placement that is still WAITING gets the timeout; any other not-ready
				// state fails at once.
				if (UnityAds.getPlacementState(placementId) == UnityAds.PlacementState.WAITING) {
					handler.postDelayed(timeoutTask, 10_000);
				} else {
					if (this.listener != null) {
						this.listener.onAdFailed(adType, 0);
					}
				}
			}
		}
	}
	
	private static int parseIntOrNegative(String param) {
		// Returns -1 for text that Integer.parseInt rejects, which the constructor treats like any
		// value other than 2.
		int result = -1;
		try {
			result = Integer.parseInt(param);
		} catch (NumberFormatException e) {}
		return result;
	}

	@Override
	public void onUnityAdsReady(String placement) {
		// Readiness of other placements is ignored, so it neither cancels the timeout nor reports
		// this ad as received.
		if (!placementId.equals(placement)) {
			return;
		}
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdReceived(adType);
		}
	}

	@Override
	public void onUnityAdsStart(String placement) {
		// Unlike readiness, a start is reported for any placement.
		if (listener != null) {
			listener.onAdShown(adType);
		}
	}

	@Override
	public void onUnityAdsFinish(String placement, UnityAds.FinishState result) {
		// Dismissed: watched to its end only when the SDK finished it COMPLETED.
		if (listener != null) {
			listener.onAdStateChanged(adType, result == UnityAds.FinishState.COMPLETED);
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// A player error ends a showing, so it is reported as a dismissal without completion and
		// leaves the timeout alone. Any other error counts as a load failure.
		if (error == UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR) {
			if (listener != null) {
				listener.onAdStateChanged(adType, false);
			}
		} else {
			handler.removeCallbacks(timeoutTask);
			if (listener != null) {
				listener.onAdFailed(adType, 0);
			}
		}
	}
	
	@Override
	public boolean canShow() {
		boolean didShow = false;
		if (isReady()) {
			UnityAds.show(activity, placementId);
			didShow = true;
		}
		return didShow;
	}
	
	@Override
	public boolean isReady() {
		// Readiness comes from the SDK for the chosen placement, not from state held in this
		// instance.
		return UnityAds.isReady(placementId);
	}
	
	@Override
	public void release() {
		super.release();
		// Clears the SDK-wide listener only when this instance still holds it.
		if (UnityAds.getListener() == this) {
			UnityAds.setListener(null);
		}
	}
}
