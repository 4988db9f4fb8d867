package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdRegistry;
import com.bravovio.ad.BaseAd;

/**
 * Vendor 26, built only for ad type 3. It never shows by itself and waits for show().
 */
public class AdColony extends AdColonyBase {

    static {
        AdRegistry.register(AdRegistry.getKey(26), new AdColonyFactory());
    }

    private static class AdColonyFactory extends AdFactory {
        @Override
        public BaseAd create(int classifyingType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdEventListener listener) {
            return classifyingType == 3 ? new AdColony(tagName, activity, listener) : null;
        }
    }

    protected AdColony(String appIdAndZoneId, Activity activity, AdEventListener listener) {
        // false turns off auto show, so a ready zone is only reported as loaded.
        super(26, appIdAndZoneId, false, activity, listener);
    }
}
