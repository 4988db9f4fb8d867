package util;

import android.view.Window;

/** The window's brightness on the 0..255 scale of the system setting. */
public class BrightnessUtil {
    public static int getWindowBrightness(Window window) {
        float brightness = window.getAttributes().screenBrightness;
        // A negative value means the window follows the system brightness; half is taken then.
        return brightness < 0 ? 127 : Math.round(brightness * 255);
    }
}
