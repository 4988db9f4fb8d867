/*
 * Persists the gift-shown flag and the tiding max id and timestamp in the shared Preferences store
 * under fixed keys. Only the gift flag has a reader here, and it defaults to false.
 */
package app.comic.util2;

import android.content.Context;

import app.storage.Preferences;

public abstract class TidingPreferences {
    public static boolean isGiftShown(final Context context) {
        return Preferences.getBoolean("show_gift", false);
    }

    public static void setGiftShown(final Context context, final boolean shown) {
        Preferences.putBoolean("show_gift", shown);
    }

    public static void setTidingMaxId(final Context context, final int maxId) {
        Preferences.putInt("tiding_max_id", maxId);
    }

    public static void setTidingTimestamp(final Context context, final long timestamp) {
        Preferences.putLong("tiding_timestamp", timestamp);
    }
}
