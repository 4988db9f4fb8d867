/*
 * Registers a preloadable AdColonyBase variant under vendor key 27, whose factory builds it only
 * for source 3 and returns null otherwise. Each instance reads extra_position once from the extras
 * and attaches it to every tracking event: a request on construction, a show from b, and
 * completed, skipped or closed from a.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jirbo.adcolony.g;
import annotation.Preloadable;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.bravovio.ad.TrackingUtils;

@Preloadable
public class AdColonyPre extends AdColonyBase {

	static {
		AdManager.registerVendor(AdManager.getVendorKey(27), new AdColonyPreFactory());
	}
	
	private String extraPosition;
	
	protected AdColonyPre(String clientId, Activity activity, Bundle extras, AdListener listener) {
		super(27, clientId, true, activity, listener);
		extraPosition = getBundleString(extras, "extra_position");
		TrackingUtils.trackRequest(this.activity, "adcolony", extraPosition);
	}
	
	@Override
	public void a(g zone) {
		super.a(zone);
		// Tracking depends on a(), c() and b() of the zone. If a() is true, c() chooses skipped
		// over completed. If only c() is true, nothing is tracked. Closed is reached only when a()
		// and c() are both false and b() is true.
		if (zone != null && (zone.a() || zone.c())) {
			if (zone.a()) {
				if (zone.c()) {
					TrackingUtils.trackSkipped(activity, "adcolony", zone.d(), 0, extraPosition);
				} else {
					TrackingUtils.trackCompleted(activity, "adcolony", zone.d(), 0, extraPosition);
				}
			}
		} else if (zone != null && zone.b()) {
			TrackingUtils.trackClosed(activity, "adcolony", zone.d(), 0, extraPosition);
		}
	}

	@Override
	public void b(g zone) {
		super.b(zone);
		if (zone != null) {
			TrackingUtils.trackShow(activity, "adcolony", zone.d(), extraPosition);
		}
	}
	
	private static class AdColonyPreFactory extends AdVendor {

		@Override
		public AdBaseView createAdView(int source, String adId, Bundle extras, Activity activity, ViewGroup container,
                             AdListener listener) {
			if (source == 3) {
				return new AdColonyPre(adId, activity, extras, listener);
			}
			return null;
		}
	}
}
