// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the home screen's "more" menu window under the toolbar.
package widget;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import popup.PopupActionListener;

public class PopupMenuHelper {
    public final Activity activity;
    public PopupActionListener listener;
    public PopupWindow popupWindow;

    public PopupMenuHelper(Activity activity, View anchor) {
        this.activity = activity;
    }
}
