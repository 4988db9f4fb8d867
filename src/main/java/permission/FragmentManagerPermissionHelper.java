/*
 * Shared rationale-dialog logic for hosts that supply an androidx FragmentManager. Subclasses only
 * say which manager to use, and the dialog is shown there at most once per tag.
 */
package permission;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

import androidx.fragment.app.FragmentManager;

public abstract class FragmentManagerPermissionHelper extends PermissionHelper {
    public FragmentManagerPermissionHelper(Object host) {
        super(host);
    }

    @Override
    public void showRationaleDialog(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        FragmentManager fragmentManager = getFragmentManager();
        // Returns early when a compat rationale dialog is already attached under the tag, so
        // repeated calls show only one.
        if (fragmentManager.findFragmentByTag("RationaleDialogFragmentCompat") instanceof RationaleDialogFragmentCompat) {
            return;
        }
        RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms).showAllowingStateLoss(fragmentManager, "RationaleDialogFragmentCompat");
    }

    public abstract FragmentManager getFragmentManager();
}
