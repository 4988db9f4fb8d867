/*
 * Permission helper for an androidx Fragment host: requests and rationale checks are made on the
 * fragment itself. Rationale dialogs go into its child fragment manager.
 */
package permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class FragmentPermissionHelper extends FragmentManagerPermissionHelper {
    public FragmentPermissionHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        ((Fragment) getHost()).requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // The context is the fragment's activity, which is null while the fragment is not
        // attached.
        return ((Fragment) getHost()).getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ((Fragment) getHost()).shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        // A child manager ties the rationale dialog to this fragment's lifecycle rather than the
        // activity's.
        return ((Fragment) getHost()).getChildFragmentManager();
    }
}
