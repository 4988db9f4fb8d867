/*
 * Wraps an InMobi SDK banner as an AdBaseView. Loading the class registers a factory under vendor
 * key 2, and that factory builds instances only for banner type 1. The constructor creates the
 * banner, starts loading it and keeps it as the base view. Banner listener callbacks are then
 * relayed to the AdListener with the base class's adType.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.InflateException;
import android.view.ViewGroup;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

import java.util.Map;

/**
 * Banner-only adapter; failures, loads, shows and dismissals go to the listener tagged with
 * its vendor index (2).
 */
public class AdInMobi extends AdBaseView implements IMBannerListener {

	static {
		// Registration happens on first class load; the factory cannot be reached through
		// AdManager before that.
		AdManager.registerVendor(AdManager.getVendorKey(2),
				new AdInMobiFactory());
	}

	private static class AdInMobiFactory extends AdVendor {
		@Override
		public AdBaseView createAdView(int adViewType, String key, Bundle args, Activity activity, ViewGroup container, AdListener listener) {
			// Banners (type 1) only.
			return adViewType == 1 ? new AdInMobi(key, activity, listener) : null;
		}
	}

	AdInMobi(String id, Activity activity, AdListener listener) {
		super(2, listener);

		// Construction failures leave the view null instead of throwing to the caller.
		try {

			// The local view shadows the field, so the field is set through this.view only after
			// loadBanner returns.
			IMBanner view = new IMBanner(activity, id, 15);
			view.setIMBannerListener(this);
			view.setRefreshInterval(30);
			view.loadBanner();
			this.view = view;
		} catch (InflateException ie) {

			this.view = null;
		} catch (IllegalArgumentException iae) {

			this.view = null;
		} catch (NullPointerException npe) {

			this.view = null;
		}
	}

	static boolean initialized = false;

	@Override
	public void onBannerInteraction(IMBanner paramIMBanner,
			Map<String, String> paramMap) {

	}

	@Override
	public void onBannerRequestFailed(IMBanner paramIMBanner,
			IMErrorCode paramIMErrorCode) {
		if (listener != null) {

			// The failure reason passed on is the error code's ordinal.
			listener.onAdFailed(adType, paramIMErrorCode.ordinal());
		}
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner paramIMBanner) {
		if (listener != null) {

			listener.onAdReceived(adType);
		}
	}

	@Override
	public void onDismissBannerScreen(IMBanner paramIMBanner) {
		// Closing the banner's screen is reported as a state change with true.
		if (listener != null) {

			listener.onAdStateChanged(adType, true);
		}
	}

	@Override
	public void onLeaveApplication(IMBanner paramIMBanner) {

	}

	@Override
	public void onShowBannerScreen(IMBanner paramIMBanner) {
		// Opening the banner screen counts as the ad being shown.
		if (listener != null) {

			listener.onAdShown(adType);
		}
	}

}
