/*
 * Sets or clears a window's screen brightness override through its layout attributes, which must
 * be written back with setAttributes to take effect.
 */
package app.comic.util2;

import android.view.Window;
import android.view.WindowManager;

public abstract class WindowBrightnessUtils {
    public static void resetWindowBrightness(final Window window) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // A negative value removes the override, so the system brightness applies again.
        attributes.screenBrightness = -1.0f;
        window.setAttributes(attributes);
    }

    public static void setWindowBrightness(final Window window, final int brightness) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Takes a percentage. For example, 45 gives 0.45, and values outside 0 to 100 are clamped,
        // so 150 gives 1.0 and -20 gives 0.0.
        attributes.screenBrightness = brightness / 100.0f;
        if (attributes.screenBrightness < 0.0f) {
            attributes.screenBrightness = 0.0f;
        }
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        }
        window.setAttributes(attributes);
    }
}
