// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the toolbar's back arrow, which closes the screen.
package widget;

import android.app.Activity;
import android.view.View;

public class NavigationClickListener implements View.OnClickListener {
    private final Activity activity;

    public NavigationClickListener(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
