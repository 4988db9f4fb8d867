// Stand-in for the Batmobi video SDK's listener (see ZzVideoAd).
package com.videoplay.sdk;

import com.briratia.AdError;

public interface ZzVideoAdListener {
    void onAdPlayable();

    void onAdStart();

    void onReward(String placementId, String rewardName, String rewardAmount);

    void onAdEnd(AdResult result);

    void onAdError(AdError error);
}
