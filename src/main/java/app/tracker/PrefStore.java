/*
 * Wraps one private SharedPreferences file holding the tracker's persistent state: the device
 * identifier, the install referrer, a flag telling whether the referrer was obtained, and the last
 * upload time. Each accessor opens the file by name. Reads return a default when the key is
 * absent, and writes go through apply.
 */
package app.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefStore {
    /**
     * Shared file name; every method opens it with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String PREFERENCES_FILE = "tcclick.preferences";

    static long getLastUploadTime(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        // -1 signals that no upload time has been recorded yet.
        return prefs.getLong("last_upload_time", -1L);
    }

    static String getStoredReferrer(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        // The empty default lets callers test with TextUtils.isEmpty rather than checking for
        // null.
        return prefs.getString("pref_referrer", "");
    }

    static String getStoredUdid(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        return prefs.getString("UDID", "");
    }

    static boolean isReferrerObtained(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        return prefs.getBoolean("referrer_obtained", false);
    }

    static void setLastUploadTime(Context ctx, long time) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        // apply writes to disk asynchronously, so the value is visible in memory at once but may
        // not yet be saved.
        prefs.edit().putLong("last_upload_time", time).apply();
    }

    static void storeReferrer(Context ctx, String ref) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        prefs.edit().putString("pref_referrer", ref).apply();
    }

    static void markReferrerObtained(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        prefs.edit().putBoolean("referrer_obtained", true).apply();
    }

    static void storeUdid(Context ctx, String udid) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES_FILE, 0);
        prefs.edit().putString("UDID", udid).apply();
    }
}
