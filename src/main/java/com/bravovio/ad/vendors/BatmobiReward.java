package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.briratia.AdError;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdRegistry;
import com.bravovio.ad.BaseAd;
import com.videoplay.sdk.AdResult;
import com.videoplay.sdk.ZzVideoAd;
import com.videoplay.sdk.ZzVideoAdListener;
import com.videoplay.sdk.ZzVideoAdsManager;
import com.videoplay.sdk.ZzVideoConfig;

/**
 * Rewarded video for vendor key 47, type 3 only.
 */
public class BatmobiReward extends BaseAd implements ZzVideoAdListener {
	static {
		AdRegistry.register(AdRegistry.getVendorKey(47), new BatmobiRewardFactory());
	}

	private ZzVideoAd videoAd;
	private Activity activity;
	
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (listener != null) {
				listener.onAdError(adId, 0);
			}
		}
	};
	
	private static class BatmobiRewardFactory extends AdFactory {
		public boolean isSupportedType(int type) {
			return type == 3;
		}
		
		@Override
		public BaseAd create(int type, String param, Bundle extras, Activity activity, ViewGroup dummyContainer, AdEventListener listener) {
			if (isSupportedType(type)) {
				return new BatmobiReward(param, activity, listener);
			}
			return null;
		}
	}

	/**
	 * The param must be "appId,placementId". With fewer fields videoAd stays null, isReady stays
	 * false and no callback is made.
	 */
	private BatmobiReward(String param, Activity activity, AdEventListener listener) {
		super(47, listener);
		this.activity = activity;

		String[] params = param.split(",");
		if (params.length >= 2) {
			String appId = params[0];
			String placementId = params[1];

			ZzVideoAdsManager.init(activity, new ZzVideoConfig(appId));
			videoAd = ZzVideoAdsManager.getInstance(activity, placementId);
			videoAd.addListener(this);
			videoAd.load();
			
			// If a video is already playable right after load, success is reported at once with no
			// timeout. Otherwise the ad waits up to 10 s for onAdPlayable or onAdError.
			if (videoAd.isAdPlayable()) {
				if (this.listener != null) {
					this.listener.onAdLoaded(adId);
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
	public boolean show() {
		boolean didShow = false;
		if (isReady()) {
			// isReady has just proved videoAd is non-null.
			videoAd.playAd(activity);
			didShow = true;
		}
		return didShow;
	}

	@Override
	public void onAdEnd(AdResult adResult) {
		if (adResult.isCallToActionClicked()) {
			if (listener != null) {
				listener.onAdClicked(adId);
			}
		}
		if (listener != null) {
			listener.onAdClosed(adId);
		}
	}

	@Override
	public void onReward(String s, String s1, String s2) {}

	@Override
	public void onAdStart() {
		if (listener != null) {
			listener.onAdShowed(adId);
		}
	}

	@Override
	public void onAdError(AdError adError) {
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdError(adId, 0);
		}
	}

	@Override
	public void onAdPlayable() {
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdLoaded(adId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ZzVideoAdsManager.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		ZzVideoAdsManager.onPause(activity);
	}

	@Override
	public void destroy() {
		super.destroy();

		// Detaches this instance so later SDK callbacks no longer reach it.
		if (videoAd != null) {
			videoAd.clearListener();
			videoAd = null;
		}
	}
}
