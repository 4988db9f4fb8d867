/*
 * Reports floating button visibility as always true, ignoring the controller.
 */
package app.activity;

import com.sysato.comic.activity.IFloatBtnController;

public abstract class FloatBtnGate {
    public static boolean isVisible(IFloatBtnController controller) {
        return true;
    }
}
