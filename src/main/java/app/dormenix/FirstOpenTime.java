/*
 * Reads and writes one first-open time in Preferences; getFirstOpenTime returns -1 when none has
 * been saved, which DormeNixSync treats as no threshold.
 */
package app.dormenix;

import android.content.Context;

import app.storage.Preferences;

public abstract class FirstOpenTime {
    public static Long getFirstOpenTime(Context context) {
        return  Preferences.getLong("first_open_time_by_version_3_2_0", -1L);
    }

    public static void setFirstOpenTime(Context context, long firstOpenTime) {
        Preferences.putLong("first_open_time_by_version_3_2_0",firstOpenTime);
    }
}
