/*
 * Registers an AdColony vendor under the key for 26, whose factory builds an instance only when
 * the classifying type is 3, passing the tag name as the "appId,zoneId" config. All behaviour
 * lives in AdColonyBase; this class only fixes ad type 26 and turns autoShow off, so a ready ad
 * waits for canShow.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdColony extends AdColonyBase {

    static {
        AdManager.registerVendor(AdManager.getVendorKey(26), new AdColonyFactory());
    }

    private static class AdColonyFactory extends AdVendor {
        @Override
        public AdBaseView createAdView(int classifyingType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdListener listener) {
            return classifyingType == 3 ? new AdColony(tagName, activity, listener) : null;
        }
    }

    protected AdColony(String appIdAndZoneId, Activity activity, AdListener listener) {
        super(26, appIdAndZoneId, false, activity, listener);
    }
}
