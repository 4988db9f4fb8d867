package com.bravovio.ad.vendors;

/**
 * Posted by Ad2iction's native branch once its ad adapter is set up: loads the ads of the unit
 * named by the second part of the vendor key ("position,unit").
 */
class AdapterSetupTask implements Runnable {
	private final Ad2iction ad;
	private final String[] ids;

	AdapterSetupTask(Ad2iction ad, String[] ids) {
		this.ad = ad;
		this.ids = ids;
	}

	@Override
	public void run() {
		ad.nativeAdLoader.a(ids[1]);
	}
}
