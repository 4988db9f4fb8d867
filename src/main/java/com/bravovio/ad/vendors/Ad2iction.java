package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.ad2iction.b.by;
import com.ad2iction.b.u;
import com.ad2iction.mobileads.Ad2ictionErrorCode;
import com.ad2iction.mobileads.Ad2ictionInterstitial;
import com.ad2iction.mobileads.Ad2ictionView;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdNetworkBase;
import com.bravovio.ad.AdRegistry;

import java.util.HashMap;

/**
 * One instance serves a banner (type 1), an interstitial (type 3) or a native adapter (type 5). It
 * forwards SDK callbacks to the listener, tagged with networkId.
 */
public class Ad2iction 
extends AdNetworkBase
implements Ad2ictionInterstitial.InterstitialAdListener,
	Ad2ictionView.BannerAdListener {

	int adId;

	static {
		// Registration happens when the class is loaded. The key uses the same network number
		// passed to super below.
		AdRegistry.register(AdRegistry.keyOf(12),
				new Ad2ictionFactory());
	}

	private Handler handler = new Handler();

	private Ad2ictionInterstitial interstitial;
	private boolean interstitialReady;

	com.ad2iction.b.a_2 nativeAdLoader;

	private BaseAdapter adapter;

	Ad2iction(String id, Activity activity, Object param, AdEventListener listener, int adType) {
		super(12, listener);

		if (adType == 1) { // 标准广告位

			Ad2ictionView adView = new Ad2ictionView(activity);
			adView.setAdBannerId(id);
			adView.setAdBannerSize("320x50");
			adView.setBannerAdListener(this);
			adView.loadAd();
			adObject = adView;
		} else if (adType == 3) { // 插页

			interstitial = new Ad2ictionInterstitial(activity, id);
			interstitial.setInterstitialAdListener(this);
			interstitialReady = false;
			interstitial.load();
		} else if (adType == 5) { // 原生

			@SuppressWarnings("unchecked")
			HashMap<String, Object> param2 = (HashMap<String, Object>) param;
			String[] ids = id.split(",");

			if (ids.length >= 2) {

				adapter = (BaseAdapter) param2.get("child_adapter");
				// A missing ad_height throws NullPointerException when unboxed.
				int h = (Integer) param2.get("ad_height");

				if (adapter != null) {

					// Throws NumberFormatException if the first part is not an integer.
					adId = Integer.valueOf(ids[0]);
					nativeAdLoader = new com.ad2iction.b.a_2(activity, adapter, com.ad2iction.b.s.a().a(adId));
					nativeAdLoader.a(new AdapterDataListener(this));
					u nativeAdSettings = new u(
							new by((Integer) param2.get("layout_id")).a((Integer) param2.get("title_id")).b((Integer) param2.get("desc_id")).d((Integer) param2.get("image_id")).e((Integer) param2.get("icon_id")).c((Integer) param2.get("download_id")).a());
					nativeAdLoader.a(nativeAdSettings);
					// Runs later on the looper of the thread that built this object, after the
					// constructor returns.
					handler.post(new AdapterSetupTask(this, ids));
				}
			}
		}
	}

	@Override
	public BaseAdapter getAdapter() {

		return nativeAdLoader;
	}

	@Override
	public int getAdId() {

		return adId;
	}

	@Override
	public void destroy2() {
		if (adObject != null) {

			if (adObject instanceof Ad2ictionView) {

				Ad2ictionView adView = (Ad2ictionView) adObject;
				adView.destroy();
			}
		}

		if (interstitial != null) {

			interstitial.destroy();
			interstitial = null;
		}

		super.destroy2();
	}

	@Override
	public boolean showInterstitial() {

		// Needs both the load callback and the SDK's own readiness check.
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

			listener.onAdClicked(networkId);
		}
	}

	@Override
	public void onInterstitialDismissed(Ad2ictionInterstitial arg0) {
		if (listener != null) {

			listener.onAdDismissed(networkId);
		}
	}

	@Override
	public void onInterstitialFailed(Ad2ictionInterstitial arg0, Ad2ictionErrorCode arg1) {
		// After a failure the interstitial is gone, so showInterstitial returns false from then
		// on.
		if (interstitial != null) {

			interstitial.destroy();
			interstitial = null;
		}

		if (listener != null) {

			// The failure reason is always 0.
			listener.onAdFailed(networkId, 0);
		}
	}

	@Override
	public void onInterstitialLoaded(Ad2ictionInterstitial arg0) {
		interstitialReady = true;

		if (listener != null) {

			listener.onAdLoaded(networkId);
		}
	}

	@Override
	public void onInterstitialShown(Ad2ictionInterstitial arg0) {
		if (listener != null) {

			listener.onAdShown(networkId);
		}
	}

	@Override
	public void onBannerClicked(Ad2ictionView arg0) {
		if (listener != null) {

			listener.onAdClicked(networkId);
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
		if (adObject != null && adObject instanceof Ad2ictionView) {

			Ad2ictionView adView = (Ad2ictionView) adObject;
			adView.destroy();
		}

		if (listener != null) {

			listener.onAdFailed(networkId, 0);
		}
	}

	@Override
	public void onBannerLoaded(Ad2ictionView arg0) {
		if (listener != null) {

			listener.onAdLoaded(networkId);
		}
	}
}
