// Stand-in for Facebook Audience Network: a rewarded video; loads at once, show() lays a plain placeholder video over the activity
// (adstub.AdPanel), reported seen; only once it has played to its end is it reported completed; Close
// reports it closed.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import adstub.AdPanel;

public class RewardedVideoAd extends LoadableAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!loaded || !(context instanceof Activity)) {
            return false;
        }
        loaded = false;
        final RewardedVideoAdListener listener = config.listener;
        AdPanel.show((Activity) context, "rewarded video " + placementId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(RewardedVideoAd.this);
            }

            @Override
            public void ended() {
                if (listener != null) listener.onRewardedVideoCompleted();
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onRewardedVideoClosed();
            }
        });
        if (listener != null) listener.onLoggingImpression(this);
        return true;
    }
}
