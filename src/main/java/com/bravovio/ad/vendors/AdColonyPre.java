package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jirbo.adcolony.g;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdRegistry;
import com.bravovio.ad.AdTracker;
import com.bravovio.ad.BaseAd;
import com.bravovio.ad.annotations.SupportPreCinema;

/**
 * Registering in the static initializer means this factory only becomes available once the class
 * has been loaded.
 */
@SupportPreCinema
public class AdColonyPre extends AdColonyBase {

	static {
		AdRegistry.register(AdRegistry.key(27), new AdColonyPreFactory());
	}
	
	private String extraPosition;
	
	protected AdColonyPre(String clientId, Activity activity, Bundle extras, AdEventListener listener) {
		super(27, clientId, true, activity, listener);
		extraPosition = getBundleString(extras, "extra_position");
		AdTracker.track(this.activity, "adcolony", extraPosition);
	}
	
	@Override
	public void onStatusChanged(g zone) {
		super.onStatusChanged(zone);
		// Each status change tracks at most one event. The a()/c() branch takes priority, and b()
		// is only checked when neither holds. When c() holds without a(), nothing is tracked.
		if (zone != null && (zone.a() || zone.c())) {
			if (zone.a()) {
				if (zone.c()) {
					AdTracker.trackSkipped(activity, "adcolony", zone.d(), 0, extraPosition);
				} else {
					AdTracker.trackCompleted(activity, "adcolony", zone.d(), 0, extraPosition);
				}
			}
		} else if (zone != null && zone.b()) {
			AdTracker.track(activity, "adcolony", zone.d(), 0, extraPosition);
		}
	}

	@Override
	public void onCompleted(g zone) {
		super.onCompleted(zone);
		if (zone != null) {
			AdTracker.track(activity, "adcolony", zone.d(), extraPosition);
		}
	}
	
	private static class AdColonyPreFactory extends AdFactory {

		@Override
		public BaseAd create(int source, String adId, Bundle extras, Activity activity, ViewGroup container,
                             AdEventListener listener) {
			// Only source 3 is served; every other source gets null.
			if (source == 3) {
				return new AdColonyPre(adId, activity, extras, listener);
			}
			return null;
		}
	}
}
