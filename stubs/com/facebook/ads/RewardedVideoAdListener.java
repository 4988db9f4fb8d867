// Stand-in for Facebook Audience Network: the rewarded video's listener (see RewardedVideoAd).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
