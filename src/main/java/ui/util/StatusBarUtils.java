/*
 * Colors an activity's status bar with a darkened, fully opaque version of the given color.
 */
package ui.util;

import android.app.Activity;
import android.view.WindowManager;

public abstract class StatusBarUtils {

    // Blends the color towards black by the given alpha and makes it fully opaque
    private static int darkenColor(int color, int alpha) {
        // y is the fraction of each channel that is kept. With the default alpha of 112 it is
        // about 0.561, so after rounding a channel of 255 becomes 143 and a channel of 200 becomes
        // 112.
        float y = 1.0f - (alpha / 255.0f);
        int rgb = color & 255;
        int rgb2 = (color >> 8) & 255;
        return (-16777216)
                | (((int) ((((color >> 16) & 255) * y) + 0.5d)) << 16)
                | (((int) ((rgb2 * y) + 0.5d)) << 8)
                | ((int) ((rgb * y) + 0.5d));
    }

    public static void setStatusBarColor2(Activity activity, int color) {
        setStatusBarColorWithAlpha(activity, color, 112);
    }

    public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
        // The top-bit window flag is set and the translucent-status flag is cleared before the
        // color is applied.
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(darkenColor(color, alpha));
    }
}
