/*
 * Adapts one vendor SDK to the AdBaseView contract for banner, interstitial and native-list ads.
 * Loading the class registers a factory under vendor key 12, and that factory builds instances
 * only for types 1 and 3. The constructor creates the SDK object for the requested type and starts
 * loading it. The SDK then calls back into the instance, which maps each event onto an AdListener
 * call tagged with the base class's adType. canShow doubles as the display trigger for a loaded
 * interstitial, and release tears down the banner and interstitial.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ad2iction.b.by;
import com.ad2iction.b.u;
import com.ad2iction.mobileads.Ad2ictionErrorCode;
import com.ad2iction.mobileads.Ad2ictionInterstitial;
import com.ad2iction.mobileads.Ad2ictionView;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

import java.util.HashMap;

/**
 * One instance serves a banner (type 1), an interstitial (type 3) or a native adapter (type 5). It
 * forwards SDK callbacks to the listener, tagged with its vendor index (12).
 */
public class Ad2iction 
extends AdBaseView
implements Ad2ictionInterstitial.InterstitialAdListener,
	Ad2ictionView.BannerAdListener {

	/**
	 * Numeric ad id, set only on the native path from the first comma-separated part of the id.
	 */
	int adId;

	static {
		// Runs once, when the class is first loaded; until then AdManager has no factory for this
		// key.
		AdManager.registerVendor(AdManager.getVendorKey(12),
				new Ad2ictionFactory());
	}

	private static class Ad2ictionFactory extends AdVendor {
		@Override
		public AdBaseView createAdView(int adViewType, String key, Bundle args, Activity activity, ViewGroup container, AdListener listener) {
			// Banners (type 1) and interstitials (type 3); the native branch takes a list adapter
			// that the ad views of this layer don't hand on.
			return adViewType == 1 || adViewType == 3 ? new Ad2iction(key, activity, args, listener, adViewType) : null;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the instance, so posted setup runs there after
	 * the constructor returns.
	 */
	private Handler handler = new Handler();

	private Ad2ictionInterstitial interstitial;
	/**
	 * Set by onInterstitialLoaded and read by canShow.
	 */
	private boolean interstitialReady;

	com.ad2iction.b.a_2 nativeAdLoader;

	private BaseAdapter adapter;

	Ad2iction(String id, Activity activity, Object param, AdListener listener, int adType) {
		super(12, listener);

		if (adType == 1) { // 标准广告位

			// Banner: a fixed 320x50 slot; loading starts at once, and results arrive through the
			// BannerAdListener callbacks.
			Ad2ictionView adView = new Ad2ictionView(activity);
			adView.setAdBannerId(id);
			adView.setAdBannerSize("320x50");
			adView.setBannerAdListener(this);
			adView.loadAd();
			view = adView;
		} else if (adType == 3) { // 插页

			// Readiness is cleared before load(), so canShow returns false until
			// onInterstitialLoaded.
			interstitial = new Ad2ictionInterstitial(activity, id);
			interstitial.setInterstitialAdListener(this);
			interstitialReady = false;
			interstitial.load();
		} else if (adType == 5) { // 原生

			@SuppressWarnings("unchecked")
			HashMap<String, Object> param2 = (HashMap<String, Object>) param;
			// With fewer than two comma-separated parts, nothing is set up. The first part must
			// parse as an integer, and ad_height must be present because it is unboxed to int.
			String[] ids = id.split(",");

			if (ids.length >= 2) {

				adapter = (BaseAdapter) param2.get("child_adapter");
				int h = (Integer) param2.get("ad_height");

				if (adapter != null) {

					adId = Integer.valueOf(ids[0]);
					nativeAdLoader = new com.ad2iction.b.a_2(activity, adapter, com.ad2iction.b.s.a().a(adId));
					nativeAdLoader.a(new AdapterDataListener(this));
					u nativeAdSettings = new u(
							new by((Integer) param2.get("layout_id")).a((Integer) param2.get("title_id")).b((Integer) param2.get("desc_id")).d((Integer) param2.get("image_id")).e((Integer) param2.get("icon_id")).c((Integer) param2.get("download_id")).a());
					nativeAdLoader.a(nativeAdSettings);
					handler.post(new AdapterSetupTask(this, ids));
				}
			}
		}
	}

	/**
	 * Returns the native loader as the list adapter; it is null unless the native path ran with a
	 * non-null child adapter.
	 */
	public BaseAdapter getAdapter() {

		return nativeAdLoader;
	}

	public int getAdId() {

		return adId;
	}

	/**
	 * Clearing interstitial here makes canShow return false afterwards.
	 */
	@Override
	public void release() {
		if (view != null) {

			if (view instanceof Ad2ictionView) {

				Ad2ictionView adView = (Ad2ictionView) view;
				adView.destroy();
			}
		}

		if (interstitial != null) {

			interstitial.destroy();
			interstitial = null;
		}

		super.release();
	}

	@Override
	public boolean canShow() {

		if (interstitialReady) {

			if (interstitial != null && interstitial.isReady()) {

				interstitial.show();

				return true;
			}
		}

		return false;
	}

	@Override
	public void onInterstitialClicked(Ad2ictionInterstitial arg0) {
		if (listener != null) {

			listener.onAdClosed(super.adType);
		}
	}

	@Override
	public void onInterstitialDismissed(Ad2ictionInterstitial arg0) {
		if (listener != null) {

			listener.onAdStateChanged(super.adType, true);
		}
	}

	@Override
	public void onInterstitialFailed(Ad2ictionInterstitial arg0, Ad2ictionErrorCode arg1) {
		// After a failure the interstitial is gone, so canShow returns false from then
		// on.
		if (interstitial != null) {

			interstitial.destroy();
			interstitial = null;
		}

		if (listener != null) {

			// Failures are reported with reason 0, whatever the SDK error code.
			listener.onAdFailed(super.adType, 0);
		}
	}

	@Override
	public void onInterstitialLoaded(Ad2ictionInterstitial arg0) {
		// The flag is set before notifying, so a listener may call canShow from onAdReceived.
		interstitialReady = true;

		if (listener != null) {

			listener.onAdReceived(super.adType);
		}
	}

	@Override
	public void onInterstitialShown(Ad2ictionInterstitial arg0) {
		if (listener != null) {

			listener.onAdShown(super.adType);
		}
	}

	@Override
	public void onBannerClicked(Ad2ictionView arg0) {
		// As with interstitials, a banner click is reported as onAdClosed.
		if (listener != null) {

			listener.onAdClosed(super.adType);
		}
	}

	@Override
	public void onBannerCollapsed(Ad2ictionView arg0) {

	}

	@Override
	public void onBannerExpanded(Ad2ictionView arg0) {

	}

	@Override
	public void onBannerFailed(Ad2ictionView arg0, Ad2ictionErrorCode arg1) {
		// The failed banner is destroyed before the failure is reported, again with reason 0.
		if (view != null && view instanceof Ad2ictionView) {

			Ad2ictionView adView = (Ad2ictionView) view;
			adView.destroy();
		}

		if (listener != null) {

			listener.onAdFailed(super.adType, 0);
		}
	}

	@Override
	public void onBannerLoaded(Ad2ictionView arg0) {
		if (listener != null) {

			listener.onAdReceived(super.adType);
		}
	}
}
