/*
 * Holds a GDPR key string, a fixed network version string and a helper that saves a Mintegral app
 * id and key to shared preferences on a background task, so callers never block on storage.
 */
package com.torvanix.network.mintegral;

import android.content.Context;
import android.text.TextUtils;

import com.torvanix.core.common.SdkConfig;
import com.torvanix.core.utils.SpUtil;

public class MintegralTorvaNixConst {

    public static final String LOCATION_MAP_KEY_GDPR ="MintegralTorvaNixGdpr";

    public static void saveAppId(final Context context, final String appId, final String appKey) {
        // Store the Mintegral id and key in the background, only when none are saved yet
        com.torvanix.core.utils.task.TaskManager.getInstance().run(new Runnable() {
            @Override
            public final void run() {
                String oldId = SpUtil.getString(context, SdkConfig.PREFS_NAME, "mg_id", "");
                String oldKey = SpUtil.getString(context, SdkConfig.PREFS_NAME, "mg_key", "");
                // If either stored value is empty, both are rewritten together, so a half-saved
                // pair is replaced; once both are set, later calls leave them unchanged.
                if (TextUtils.isEmpty(oldId) || TextUtils.isEmpty(oldKey)) {
                    SpUtil.putString(context, SdkConfig.PREFS_NAME, "mg_id", appId);
                    SpUtil.putString(context, SdkConfig.PREFS_NAME, "mg_key", appKey);
                }
            }
        });
    }

    public static String getNetworkVersion() { return "MAL_9.6.01"; }
}
