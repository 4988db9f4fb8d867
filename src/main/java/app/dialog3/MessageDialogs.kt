/*
 * Shows one shared confirm dialog fragment under a fixed tag, reusing any instance already there,
 * and hands back a function that dismisses it.
 */
package app.dialog3

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.dialog4.MessageConfirmDialogFragment

object MessageDialogs {
    @JvmStatic
    fun showMessageDialog(
        fragmentManager: FragmentManager?,
        title: String? = null,
        message: String? = null,
        cancelText: String? = null,
        confirmText: String? = null,
        cancelListener: View.OnClickListener? = null,
        confirmListener: View.OnClickListener? = null
    ): () -> Unit {
        // After the manager has saved state, showing a fragment would throw, so the call does
        // nothing and returns a no-op dismiss function.
        if (fragmentManager != null && !fragmentManager.isStateSaved) {
            // Reusing the dialog found under the tag means a second call updates it instead of
            // stacking another; the arguments bundle is set only on a new instance.
            val dialog = (fragmentManager.findFragmentByTag("TAG_MESSAGE_DIALOG") as? MessageConfirmDialogFragment)
                ?: MessageConfirmDialogFragment().apply {
                    arguments = bundleOf(
                        "MESSAGE_DIALOG_TITLE" to title,
                        "MESSAGE_DIALOG_MESSAGE" to message,
                        "MESSAGE_DIALOG_CANCEL" to cancelText,
                        "MESSAGE_DIALOG_CONFIRM" to confirmText
                    )
                }
            dialog.title = title
            dialog.tipsText = message
            dialog.sureText = confirmText
            dialog.cancelText = cancelText
            dialog.cancelListener = cancelListener
            dialog.tipsListener = confirmListener
            if (!dialog.isAdded) {
                dialog.show(fragmentManager, "TAG_MESSAGE_DIALOG")
            }
            // The closure checks state again when it runs, since that may be after the host saved
            // state or the dialog was dismissed; any exception from dismissing is swallowed.
            return {
                if (!fragmentManager.isStateSaved && dialog.isAdded) {
                    try {
                        dialog.dismissAllowingStateLoss()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        return {}
    }
}
