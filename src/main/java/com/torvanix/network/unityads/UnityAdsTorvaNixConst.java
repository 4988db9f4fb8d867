/*
 * Holds the Unity Ads consent map key and reads the SDK version, returning empty on any Throwable.
 */
package com.torvanix.network.unityads;

import com.unity3d.ads.UnityAds;

public class UnityAdsTorvaNixConst {
    public static final String LOCATION_MAP_KEY_GDPR_CONSENT = "UnityArupGdprConsent";
    public static String getNetworkVersion() {
        try {
            return UnityAds.getVersion();
        } catch (Throwable e) {}
        return "";
    }
}
