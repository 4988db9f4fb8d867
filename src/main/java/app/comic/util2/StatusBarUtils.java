/*
 * Reads the status bar height from the framework resources, and makes an activity's status bar
 * transparent by setting decor view and window flags and a colour of 0.
 */
package app.comic.util2;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;

public abstract class StatusBarUtils {
    public static int getStatusBarHeight(final Activity activity) {
        final Resources resources = activity.getResources();
        // The dimension is looked up by name in the "android" package and returned as a
        // whole-pixel offset.
        return resources.getDimensionPixelOffset(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static void setTransparentStatusBar(final Activity activity) {
        final Window window = activity.getWindow();
        final ViewGroup viewGroup = (ViewGroup)window.getDecorView();
        viewGroup.setSystemUiVisibility(1024);
        window.addFlags(Integer.MIN_VALUE);
        // Colour 0 is fully transparent in ARGB.
        window.setStatusBarColor(0);
    }
}
