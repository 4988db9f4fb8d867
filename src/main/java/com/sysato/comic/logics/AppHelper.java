package com.sysato.comic.logics;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The old screens' helpers for the display's size.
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
}
