// Stand-in for the Batmobi video SDK's manager: hands out a video ad for a placement (see ZzVideoAd);
// init and the lifecycle calls are taken.
package com.videoplay.sdk;

import android.app.Activity;

public final class ZzVideoAdsManager {
    private ZzVideoAdsManager() {
    }

    public static void init(Activity activity, ZzVideoConfig config) {
    }

    public static ZzVideoAd getInstance(Activity activity, String placementId) {
        return new ZzVideoAd(placementId);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
