/*
 * Loads one ad from the Etap SDK for one of three view types and reports its lifecycle to an
 * AdListener. A static block registers a factory under vendor key 42, and the factory builds an
 * instance only for types 1, 7 and 3. The constructor starts loading at once. The IAdListener
 * callbacks then cancel a ten-second main-thread timeout and either attach a banner to the ad view
 * or keep the loaded rectangle or interstitial for isReady and canShow.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briratia.AdError;
import com.briratia.EtapAdType;
import com.briratia.EtapBanner;
import com.briratia.EtapBuild;
import com.briratia.EtapInterstitial;
import com.briratia.EtapLib;
import com.briratia.EtapRectangleBanner;
import com.briratia.IAdListener;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class Batmobi extends AdBaseView implements IAdListener {
	static {
		AdManager.registerVendor(AdManager.getVendorKey(42), new BatmobiFactory());
	}

	/** The ad view type asked for (1, 7 or 3); the base's adType is the vendor index 42. */
	private int adType;
	private EtapInterstitial interstitial;
	private EtapRectangleBanner rectangleBanner;
	
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread whichever thread built the
	 * instance.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reports a failure when no load result arrived within ten seconds; only types 7 and 3 post
	 * it. Removing itself also drops any other pending post of the same runnable.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (listener != null) {
				listener.onAdFailed(Batmobi.super.adType, 0);
			}
		}
	};
	
	private static class BatmobiFactory extends AdVendor {
		public boolean isSupportedType(int type) {
			return type == 1
					|| type == 7
					|| type == 3;
		}
		
		@Override
		public AdBaseView createAdView(int type, String param, Bundle extras, Activity activity, ViewGroup dummyContainer, AdListener listener) {
			// Unsupported types yield null, so the caller gets no view for them.
			if (isSupportedType(type)) {
				return new Batmobi(param, activity, listener, type);
			}
			return null;
		}
	}

	private Batmobi(String param, Activity activity, AdListener listener, int type) {
		super(42, listener);
		adType = type;
		
		// param is "appId,placementId", e.g. "a1,p9" gives appId "a1" and placement "p9", and any
		// extra parts are ignored. With fewer than two parts nothing loads and no timeout is
		// posted, so no load callback follows.
		String[] params = param.split(",");
		if (params.length >= 2) {
			String appId = params[0];
			String placementId = params[1];
			
			EtapLib.init(activity.getApplicationContext(), appId);

			// Type 1 posts no timeout, so a banner that never loads reports nothing.
			if (type == 1) {
				this.view = new FrameLayout(activity);
				EtapBuild.Builder builder = new EtapBuild.Builder(activity, placementId,
						EtapAdType.Banner.BANNER_320X50.getType(), this);
				EtapLib.load(builder.build());
			} else if (type == 7) {
				this.view = new FrameLayout(activity);
				// The rectangle's holder fills its parent, while the type 1 holder sets no layout
				// parameters.
				this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				EtapBuild.Builder builder = new EtapBuild.Builder(activity, placementId,
						EtapAdType.Banner.MEDIUM_300X250.getType(), this);
				EtapLib.load(builder.build());

				// 10_000 ms is ten seconds; onAdLoadFinish, onAdError and release remove it.
				handler.postDelayed(timeoutTask, 10_000);
			} else if (type == 3) {
				// The interstitial uses the application context and has no ad view. It is shown
				// later through show().
				EtapBuild.Builder builder = new EtapBuild.Builder(activity.getApplicationContext(), placementId,
						EtapAdType.INTERSTITIAL_320X480.getType(), this);
				EtapLib.load(builder.build());

				handler.postDelayed(timeoutTask, 10_000);
			}
		}
	}
	
	@Override
	public boolean isReady() {
		// Type 1 banners are never stored, so for type 1 this is always false.
		return (interstitial != null && interstitial.isAdLoaded())
				|| (rectangleBanner != null && rectangleBanner.isAdLoaded());
	}
	
	@Override
	public boolean canShow() {
		boolean didShow = false;
		// The rectangle is already inside the ad view once loaded, so show only confirms it. Type 1
		// always returns false.
		if (adType == 7) {
			if (rectangleBanner != null && rectangleBanner.isAdLoaded()) {
				didShow = true;
			}
		} else if (adType == 3) {
			if (interstitial != null && interstitial.isAdLoaded()) {
				interstitial.show();
				didShow = true;
			}
		} else {
			didShow = false;
		}
		return didShow;
	}
	
	@Override
	public void onAdLoadFinish(Object ad) {
		// Cancelling first stops the timeout from reporting a failure after this success. The
		// listener is told before the ad is attached.
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdReceived(super.adType);
		}
		// The banner and rectangle branches cast the ad view, which only types 1 and 7 create.
		// removeAllViews drops any earlier ad, so a reload replaces it.
		if (ad instanceof EtapBanner) {
			((ViewGroup) this.view).removeAllViews();
			EtapBanner banner = (EtapBanner) ad;
			((ViewGroup) this.view).addView(banner.getView());
			this.view.requestLayout();
		} else if (ad instanceof EtapRectangleBanner) {
			rectangleBanner = (EtapRectangleBanner) ad;
			((ViewGroup) this.view).removeAllViews();
			View view = rectangleBanner.getView();
			// The rectangle goes into the wrapper's contentFrame, and the wrapper goes into the ad
			// view.
			final CloseableAdLayout closeableLayout = new CloseableAdLayout(view.getContext());
			((ViewGroup) this.view).addView(closeableLayout);
			closeableLayout.contentFrame.addView(view);
			// Closing hides the wrapper and reports it dismissed. The rectangle itself is kept.
			closeableLayout.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdStateChanged(Batmobi.super.adType, true);
					}
					closeableLayout.setVisibility(View.GONE);
				}
			});
		} else if (ad instanceof EtapInterstitial) {
			// Kept so that isReady and canShow can check it and show it later.
			interstitial = (EtapInterstitial) ad;
		}
	}
	
	@Override
	public void onAdError(AdError error) {
		// Cancelling the timeout keeps one failed load from being reported twice.
		handler.removeCallbacks(timeoutTask);
		if (listener != null) {
			listener.onAdFailed(super.adType, 0);
		}
	}

	@Override
	public void onAdShowed() {
		if (listener != null) {
			listener.onAdShown(super.adType);
		}
	}

	@Override
	public void onAdClosed() {
		if (listener != null) {
			listener.onAdStateChanged(super.adType, true);
		}
	}

	@Override
	public void onAdClicked() {
		// Clicks reach the listener as onAdClosed, the same call BatmobiReward makes for a
		// call-to-action click.
		if (listener != null) {
			listener.onAdClosed(super.adType);
		}
	}

	@Override
	public void release() {
		// Cancelling the timeout keeps a failure report from reaching the listener after release.
		// Only the interstitial is destroyed here.
		super.release();
		handler.removeCallbacks(timeoutTask);
		if (interstitial != null) {
			interstitial.onDestory();
		}
	}
}
