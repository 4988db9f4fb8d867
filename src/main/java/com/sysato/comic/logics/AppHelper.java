package com.sysato.comic.logics;

import android.content.Context;
import android.util.DisplayMetrics;

import app.storage.Preferences;

/**
 * The old screens' helpers for the display's size, and what the old "Me" page keeps of its
 * "my centre" rows: how often each was opened and when it was last read.
 */
public final class AppHelper {
    private AppHelper() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void saveItemClickCount(Context context, int id, long count) {
        Preferences.putLong("my_center_click_" + id, count);
    }

    /** When the row was last opened (0 never), in the seconds its update_time counts. */
    public static long getReadTime(Context context, int id) {
        return Preferences.getLong("my_center_read_" + id, 0L);
    }

    public static void markRead(Context context, int id) {
        Preferences.putLong("my_center_read_" + id, System.currentTimeMillis() / 1000);
    }
}
