// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the status bar's height and colour.
package widget;

import android.content.Context;
import android.view.Window;

public final class SystemBarUtils {
    public static final ColorSetter colorSetter = new ColorSetter();

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static final class ColorSetter {
        public void setStatusBarColor(Window window, int color) {
            window.setStatusBarColor(color);
        }
    }
}
