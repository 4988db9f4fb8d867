package com.bravovio.ad.vendors;

import com.ad2iction.b.a_2;

/**
 * Hears Ad2iction's ad adapter place an ad in the list and refreshes the list the adapter feeds.
 */
class AdapterDataListener implements a_2.AdLoadedListener {
	private final Ad2iction ad;

	AdapterDataListener(Ad2iction ad) {
		this.ad = ad;
	}

	@Override
	public void onAdLoaded(int position) {
		ad.getAdapter().notifyDataSetChanged();
	}
}
