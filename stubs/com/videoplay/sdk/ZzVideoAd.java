// Stand-in for the Batmobi video SDK's rewarded video: load() makes it playable at once (reported on
// the main looper); playAd() lays a plain placeholder video over the activity (adstub.AdPanel),
// reported started; only once it has played to its end is the reward reported; Close reports its end
// (with whether the ad was tapped).
package com.videoplay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import adstub.AdPanel;

public class ZzVideoAd {
    private final String placementId;
    private final List<ZzVideoAdListener> listeners = new ArrayList<>();
    private boolean playable;

    ZzVideoAd(String placementId) {
        this.placementId = placementId;
    }

    public void addListener(ZzVideoAdListener listener) {
        listeners.add(listener);
    }

    public void clearListener() {
        listeners.clear();
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = true;
            for (ZzVideoAdListener l : new ArrayList<>(listeners)) l.onAdPlayable();
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(Activity activity) {
        playable = false;
        final boolean[] clicked = {false};
        AdPanel.show(activity, "rewarded video " + placementId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                clicked[0] = true;
            }

            @Override
            public void ended() {
                for (ZzVideoAdListener l : new ArrayList<>(listeners)) l.onReward(placementId, "reward", "1");
            }

            @Override
            public void closed(boolean ended) {
                for (ZzVideoAdListener l : new ArrayList<>(listeners)) l.onAdEnd(new AdResult(clicked[0]));
            }
        });
        for (ZzVideoAdListener l : new ArrayList<>(listeners)) l.onAdStart();
    }
}
