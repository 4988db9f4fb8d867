/*
 * Applies the app's window brightness choice. With follow-system set, it clears the window
 * override; otherwise it applies the stored app brightness, which WindowBrightnessUtils treats as
 * a percentage.
 */
package app.comic.util2;

import android.view.Window;

import app.prefs.AppPrefs;

public abstract class BrightnessController {
    public static void applyAutoBrightness(final Window window) {
        if (window == null) {
            return;
        }
        if (AppPrefs.isFollowSystem(window.getContext())) {
            WindowBrightnessUtils.resetWindowBrightness(window);
        }
        else {
            WindowBrightnessUtils.setWindowBrightness(window, AppPrefs.getApplicationBrightness(window.getContext()));
        }
    }

    /**
     * A null window is ignored. The brightness value reaches WindowBrightnessUtils unchanged, and
     * that class scales and clamps it.
     */
    public static void setScreenBrightness(final Window window, final int brightness) {
        if (window != null) {
            WindowBrightnessUtils.setWindowBrightness(window, brightness);
        }
    }
}
