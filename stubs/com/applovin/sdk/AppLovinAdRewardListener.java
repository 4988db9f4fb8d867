// Stand-in for an AppLovin SDK listener (see AppLovinSdk).
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    /**
     * These stubs call only this, with an empty map, at the video's end, while the SDK may call
     * the others.
     */
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
