/*
 * Base for each ad source: subclasses must build the ad view, while availability defaults to true
 * and preloading does nothing unless overridden.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

// The ad vendor base class.
public abstract class AdVendor {

	public boolean isAvailable(Context context, int adViewType, String key) {
		return true;
	}

	public void onPreload(Context context, int adViewType, String key) {
	}

	public abstract AdBaseView createAdView(int adViewType, String key, Bundle args, Activity activity, ViewGroup container, AdListener listener);
}
// vi: ai nowrap tabstop=4 shiftwidth=4
