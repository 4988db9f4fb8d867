/*
 * Permission helper for an AppCompatActivity host: requests and rationale checks go through
 * ActivityCompat. The support fragment manager is returned to the base class, which shows the
 * compat rationale dialog.
 */
package permission;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

class AppCompatPermissionHelper extends FragmentManagerPermissionHelper {
    public AppCompatPermissionHelper(AppCompatActivity activity) {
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

    /**
     * The base class uses this manager to look up and show the rationale dialog.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return ((AppCompatActivity) getHost()).getSupportFragmentManager();
    }
}
