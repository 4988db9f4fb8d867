/*
 * Loads and plays a rewarded video from the ZzVideo SDK, registered under vendor key 47 for view
 * type 3 only. The constructor initialises the SDK, gets the ad for the placement, subscribes and
 * loads. The ZzVideoAdListener callbacks then report loading, start, reward and end. A ten-second
 * main-thread timeout reports a failure, and the timedOut flag mutes any load results that come
 * after it. The Activity given at construction is kept for playing and for the SDK's resume and
 * pause calls.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.briratia.AdError;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.videoplay.sdk.AdResult;
import com.videoplay.sdk.ZzVideoAd;
import com.videoplay.sdk.ZzVideoAdListener;
import com.videoplay.sdk.ZzVideoAdsManager;
import com.videoplay.sdk.ZzVideoConfig;

public class BatmobiReward extends AdBaseView implements ZzVideoAdListener {
	static {
		AdManager.registerVendor(AdManager.getVendorKey(47), new BatmobiRewardFactory());
	}

	private ZzVideoAd videoAd;
	private Activity activity;
	/** Set by the SDK's reward, cleared when a showing starts; tells at the ad's end whether it was watched to its end. */
	private boolean rewarded;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	/** Set once the load timeout has reported a failure; later load results are not reported. */
	private boolean timedOut;

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			// timedOut is never cleared, so after a timeout this instance reports no further load
			// results.
			timedOut = true;
			if (listener != null) {
				listener.onAdFailed(adType, 0);
			}
		}
	};
	
	private static class BatmobiRewardFactory extends AdVendor {
		public boolean isSupportedType(int type) {
			return type == 3;
		}
		
		@Override
		public AdBaseView createAdView(int type, String param, Bundle extras, Activity activity, ViewGroup dummyContainer, AdListener listener) {
			if (isSupportedType(type)) {
				return new BatmobiReward(param, activity, listener);
			}
			return null;
		}
	}

	private BatmobiReward(String param, Activity activity, AdListener listener) {
		super(47, listener);
		this.activity = activity;

		// param is "appId,placementId", e.g. "a1,p9". With fewer than two parts videoAd stays
		// null, so isReady and canShow return false.
		String[] params = param.split(",");
		if (params.length >= 2) {
			String appId = params[0];
			String placementId = params[1];

			ZzVideoAdsManager.init(activity, new ZzVideoConfig(appId));
			videoAd = ZzVideoAdsManager.getInstance(activity, placementId);
			videoAd.addListener(this);
			videoAd.load();
			
			// An ad that is already playable right after load is reported at once, and no timeout
			// is posted.
			if (videoAd.isAdPlayable()) {
				if (this.listener != null) {
					this.listener.onAdReceived(adType);
				}
			} else {
				handler.postDelayed(timeoutTask, 10_000);
			}
		}
	}
	
	@Override
	public boolean isReady() {
		return videoAd != null && videoAd.isAdPlayable();
	}
	
	@Override
	public boolean canShow() {
		boolean didShow = false;
		if (isReady()) {
			videoAd.playAd(activity);
			didShow = true;
		}
		return didShow;
	}

	@Override
	public void onAdEnd(AdResult adResult) {
		// A call-to-action click is reported first. The dismissal follows, carrying whether the
		// reward arrived during this showing.
		if (adResult.isCallToActionClicked()) {
			if (listener != null) {
				listener.onAdClosed(adType);
			}
		}
		if (listener != null) {
			listener.onAdStateChanged(adType, rewarded);
		}
	}

	@Override
	public void onReward(String s, String s1, String s2) {
		rewarded = true;
	}

	@Override
	public void onAdStart() {
		rewarded = false;
		if (listener != null) {
			listener.onAdShown(adType);
		}
	}

	@Override
	public void onAdError(AdError adError) {
		handler.removeCallbacks(timeoutTask);
		// Cancels the timeout and stays silent if the timeout already reported a failure, so a
		// timed-out load is not reported again.
		if (listener != null && !timedOut) {
			listener.onAdFailed(adType, 0);
		}
	}

	@Override
	public void onAdPlayable() {
		handler.removeCallbacks(timeoutTask);
		// An ad that becomes playable after the timeout is not reported as received.
		if (listener != null && !timedOut) {
			listener.onAdReceived(adType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The SDK is given the stored Activity, the same one used for playing.
		ZzVideoAdsManager.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		ZzVideoAdsManager.onPause(activity);
	}

	@Override
	public void release() {
		super.release();
		handler.removeCallbacks(timeoutTask);

		// Clearing the listener stops SDK callbacks from reaching this released instance. Nulling
		// videoAd makes isReady and canShow return false.
		if (videoAd != null) {
			videoAd.clearListener();
			videoAd = null;
		}
	}
}
