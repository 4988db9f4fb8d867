/*
 * Helpers that use the application context from Utils.getApp() to inflate a layout without a
 * parent and to test whether the current locale reads right to left.
 */
package app.util2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.Utils;

public abstract class LayoutUtils {
    /**
     * With a null root, the layout_ attributes on the layout's root are ignored, so the caller
     * must supply LayoutParams when adding the view.
     */
    public static View inflate2(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) Utils.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutResID, null);
    }

    public static boolean isRtl() {
        int directionality = 0;
        // Below API 24 Configuration exposes only the single locale field. From 24 the first entry
        // of the locale list is the primary locale.
        if (Build.VERSION.SDK_INT < 24) {
            directionality = TextUtils.getLayoutDirectionFromLocale(Utils.getApp().getResources().getConfiguration().locale);
        } else {
            directionality = TextUtils.getLayoutDirectionFromLocale(Utils.getApp().getResources().getConfiguration().getLocales().get(0));
        }

        // For example, an Arabic locale yields LAYOUT_DIRECTION_RTL and returns true.
        if (directionality == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

}
