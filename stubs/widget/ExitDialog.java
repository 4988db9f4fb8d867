// Stand-in for the mediation SDK's test suite (com.mitavio.testsuite, its helpers under the package names its screens import):
// the notice the suite opens with: it is a test tool, to be taken out before the app ships.
package widget;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.mitavio.testsuite.R;

public class ExitDialog {
    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity).setMessage(R.string.adts_exit_notice).setPositiveButton(android.R.string.ok, null).show();
    }
}
