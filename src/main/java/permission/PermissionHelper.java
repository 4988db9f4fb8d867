/*
 * Base class for asking for runtime permissions from different kinds of host. The factories pick a
 * subclass by host type, and that subclass supplies the host-specific request, rationale check,
 * context and dialog. The shared logic shows a rationale dialog when any permission needs one and
 * otherwise requests directly. The host object is fixed at construction and handed to subclasses
 * through getHost.
 */
package permission;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

public abstract class PermissionHelper {
    /**
     * Set once in the constructor; subclasses cast it to the type their factory passed in.
     */
    private Object host;

    public abstract Context getContext();

    public abstract void requestPermissions(int requestCode, String... perms);

    public abstract boolean shouldShowRationale(String perm);

    public abstract void showRationaleDialog(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms);

    public PermissionHelper(Object host) {
        this.host = host;
    }

    /**
     * An AppCompatActivity gets the support-fragment helper; any other Activity falls back to the
     * framework-fragment helper.
     */
    public static PermissionHelper forActivity(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return new AppCompatPermissionHelper((AppCompatActivity) activity);
        }
        return new ActivityPermissionHelper(activity);
    }

    public static PermissionHelper forFragment(Fragment fragment) {
        return new FragmentPermissionHelper(fragment);
    }

    /**
     * Stops at the first permission that needs a rationale; an empty array gives false.
     */
    private boolean anyShouldShowRationale(String... perms) {
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public Object getHost() {
        return this.host;
    }

    /**
     * Counts a permission as denied whenever no rationale is called for, so it is simply the
     * negation of shouldShowRationale.
     */
    public boolean isDenied(String perm) {
        return !shouldShowRationale(perm);
    }

    /**
     * With perms ["A","B"] where only "B" needs a rationale, the dialog is shown for both; if
     * neither does, both are requested at once.
     */
    public void requestWithRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, String... perms) {
        if (anyShouldShowRationale(perms)) {
            showRationaleDialog(rationale, positiveButton, negativeButton, theme, requestCode, perms);
        } else {
            requestPermissions(requestCode, perms);
        }
    }

    /**
     * Returns on the first denied entry; an empty list gives false.
     */
    public boolean anyDenied(List<String> list) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (isDenied(it.next())) {
                return true;
            }
        }
        return false;
    }
}
