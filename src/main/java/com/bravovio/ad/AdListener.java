package com.bravovio.ad;

// Ad listener.
public interface AdListener {
	/**
	 * adViewType is the caller's type code, e.g. 3 interstitial, 7 mini-interstitial.
	 */
	void onAdShown(int adViewType);
	void onAdClosed(int adViewType);
	void onAdReceived(int adViewType);
	void onAdFailed(int adViewType, int error);
	void onAdStateChanged(int adViewType, boolean opened);
	void onAdClicked(String url);
}
// vi: ai nowrap tabstop=4 shiftwidth=4
