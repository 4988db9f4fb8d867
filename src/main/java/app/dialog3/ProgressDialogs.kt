/*
 * Shows and hides a single progress dialog fragment kept under a fixed tag; showProgressDialog
 * returns a dismiss function, while dismissProgressDialog finds the fragment by tag for callers
 * that lack one.
 */
package app.dialog3

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import app.dialog4.CancelableDialogFragment

object ProgressDialogs {
    @JvmStatic
    fun showProgressDialog(
        fragmentManager: FragmentManager?,
        isCancelable: Boolean = false,
        cancelListener: DialogInterface.OnCancelListener? = null
    ): () -> Unit {
        if (fragmentManager != null && !fragmentManager.isStateSaved) {
            // Reusing the fragment under the tag means repeated calls update its cancelability and
            // listener rather than adding a second dialog.
            val dialogFragment = (fragmentManager.findFragmentByTag("DIALOG_PROGRESS_DIALOG_TAG") as? CancelableDialogFragment) ?: CancelableDialogFragment()
            dialogFragment.isCancelable = isCancelable
            dialogFragment.setCancelListener { dialog -> cancelListener?.onCancel(dialog) }
            if (!dialogFragment.isAdded) {
                fragmentManager.beginTransaction()
                    .add(dialogFragment, "DIALOG_PROGRESS_DIALOG_TAG")
                    .commit()
            }
            // This dismiss does not check saved state first; any exception it throws is swallowed.
            return {
                try {
                    dialogFragment.dismissAllowingStateLoss()
                } catch (ignored: Exception) {
                }
            }
        }
        return {}
    }

    @JvmStatic
    fun dismissProgressDialog(fragmentManager: FragmentManager?) {
        // While state is saved this does nothing, so the dialog stays up.
        if (fragmentManager != null && !fragmentManager.isStateSaved) {
            val dialogFragment = fragmentManager.findFragmentByTag("DIALOG_PROGRESS_DIALOG_TAG") as? CancelableDialogFragment
            if (dialogFragment != null && dialogFragment.isAdded) {
                dialogFragment.dismissAllowingStateLoss()
            }
        }
    }
}
