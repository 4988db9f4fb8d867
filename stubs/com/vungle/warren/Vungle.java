// Stand-in for the Vungle SDK: init succeeds at once and loadAd() loads a placement at once (both
// reported on the main looper); playAd() opens the SDK's player screen (ui.VungleActivity, declared
// in the manifest as the SDK's own manifest does), which shows a plain placeholder video. Its end is
// reported completed only when it played to its end.
package com.vungle.warren;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.ui.VungleActivity;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Set<String> LOADED = new HashSet<>();
    private static Context appContext;
    private static PlayAdCallback playCallback;

    private Vungle() {
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public static boolean canPlayAd(String placementId) {
        return LOADED.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LOADED.add(placementId);
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        LOADED.remove(placementId);
        playCallback = callback;
        appContext.startActivity(new Intent(appContext, VungleActivity.class)
                .putExtra(VungleActivity.EXTRA_PLACEMENT, placementId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The player screen's report: started, then ended. */
    public static void onPlayerEvent(String placementId, boolean started, boolean completed, boolean clicked) {
        if (playCallback == null) {
            return;
        }
        if (started) {
            playCallback.onAdStart(placementId);
        } else {
            playCallback.onAdEnd(placementId, completed, clicked);
        }
    }
}
