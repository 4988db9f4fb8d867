package com.bravovio.ad.vendors;

import android.app.Activity;
import android.view.InflateException;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdNetworkBase;
import com.bravovio.ad.AdRegistry;

import java.util.Map;

/**
 * Banner-only adapter; failures, loads, shows and dismissals go to the listener tagged with
 * networkId.
 */
public class AdInMobi extends AdNetworkBase implements IMBannerListener {

	static {
		AdRegistry.register(AdRegistry.keyOf(2),
				new AdInMobiFactory());
	}

	AdInMobi(String id, Activity activity, AdEventListener listener) {
		super(2, listener);

		// Construction failures leave adObject null instead of throwing to the caller.
		try {

			IMBanner view = new IMBanner(activity, id, 15);
			view.setIMBannerListener(this);
			view.setRefreshInterval(30);
			view.loadBanner();
			adObject = view;
		} catch (InflateException ie) {

			adObject = null;
		} catch (IllegalArgumentException iae) {

			adObject = null;
		} catch (NullPointerException npe) {

			adObject = null;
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

			// The failure reason passed on is the error object's hash code.
			listener.onAdFailed(networkId, paramIMErrorCode.hashCode());
		}
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner paramIMBanner) {
		if (listener != null) {

			listener.onAdLoaded(networkId);
		}
	}

	@Override
	public void onDismissBannerScreen(IMBanner paramIMBanner) {
		if (listener != null) {

			listener.onAdDismissed(networkId);
		}
	}

	@Override
	public void onLeaveApplication(IMBanner paramIMBanner) {

	}

	@Override
	public void onShowBannerScreen(IMBanner paramIMBanner) {
		if (listener != null) {

			listener.onAdShown(networkId);
		}
	}

}
