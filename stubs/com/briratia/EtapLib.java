// Stand-in for the Batmobi ad SDK (its package com.briratia): every load succeeds at once (reported
// on the main looper) with a plain placeholder banner, 300x250 banner or interstitial.
package com.briratia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class EtapLib {
    private EtapLib() {
    }

    public static void init(Context context, String appId) {
    }

    public static void load(final EtapBuild build) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object ad;
            if (build.type == EtapAdType.INTERSTITIAL_320X480.getType()) {
                ad = new EtapInterstitial(build.context, build.placementId, build.listener);
            } else if (build.type == EtapAdType.Banner.MEDIUM_300X250.getType()) {
                ad = new EtapRectangleBanner(build.context, "banner " + build.placementId, build.listener);
            } else {
                ad = new EtapBanner(build.context, "banner " + build.placementId, build.listener);
            }
            build.listener.onAdLoadFinish(ad);
        });
    }
}
