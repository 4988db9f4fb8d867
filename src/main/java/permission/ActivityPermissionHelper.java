/*
 * Permission helper for a plain Activity host. Permission requests and rationale checks go through
 * ActivityCompat with the host cast to Activity. Rationale dialogs use the platform fragment
 * manager and the framework RationaleDialogFragment.
 */
package permission;

import pub.devrel.easypermissions.RationaleDialogFragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

class ActivityPermissionHelper extends PermissionHelper {
    public ActivityPermissionHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        ActivityCompat.requestPermissions((Activity) getHost(), perms, requestCode);
    }

    @Override
    public Context getContext() {
        return (Context) getHost();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) getHost(), perm);
    }

    @Override
    public void showRationaleDialog(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        FragmentManager fragmentManager = ((Activity) getHost()).getFragmentManager();
        // A dialog already present under this tag means one is showing, so a second request does
        // not stack another dialog.
        if (fragmentManager.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
            return;
        }
        // Allowing state loss lets the dialog be shown even after the activity has saved its
        // state.
        RationaleDialogFragment.newInstance(positiveButton, negativeButton, rationale, theme, requestCode, perms).showAllowingStateLoss(fragmentManager, "RationaleDialogFragment");
    }
}
