// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the listener of the home screen's "more" menu.
package popup;

import android.app.Activity;

public class PopupActionListener {
    public PopupActionListener(Activity activity) {
    }
}
