/*
 * Static accessors over Preferences for two boolean keys. The 3G download flag is read with false
 * as its fallback, and the notify flag with true. The notify flag is the only one that can be
 * written here.
 */
package app.download;

import app.storage.Preferences;

import android.content.Context;

public abstract class DownloadPrefs {

    public static boolean canDownloadBy3g(Context context) {
        return Preferences.getBoolean("can_download_by_3g", false);
    }

    public static boolean isDownloadNotifyEnabled(Context context) {
        return Preferences.getBoolean("download_notify", true);
    }

    public static void setDownloadNotifyEnabled(Context context, boolean enabled) {
        Preferences.putBoolean("download_notify", enabled);
    }
}
