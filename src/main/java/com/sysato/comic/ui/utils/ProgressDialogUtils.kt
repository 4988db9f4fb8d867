/*
 * Shows and hides one shared progress dialog per fragment manager, found by a fixed tag.
 * showProgressDialog reuses or creates the fragment, sets whether it can be cancelled, wraps the
 * optional cancel listener and adds it with a plain transaction. The returned lambda dismisses
 * that same instance, while dismissProgressDialog looks the dialog up again by tag.
 */
package com.sysato.comic.ui.utils

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import app.comic.base.ui.dialog.ProgressDialogFragment

object ProgressDialogUtils {

    @JvmStatic
    fun dismissProgressDialog(manager: FragmentManager?) {
        if (manager == null || manager.isStateSaved) return
        val alert = manager.findFragmentByTag("DIALOG_PROGRESS_DIALOG_TAG") as? ProgressDialogFragment
        if (alert != null && alert.isAdded) {
            alert.dismissAllowingStateLoss()
        }
    }

    /**
     * Returns a function that dismisses the dialog.
     */
    @JvmOverloads
    @JvmStatic
    fun showProgressDialog(
        manager: FragmentManager?,
        cancelable: Boolean = false,
        listener: DialogInterface.OnCancelListener? = null
    ): () -> Unit {
        if (manager == null || manager.isStateSaved) {
            return {}
        } else {
            var alert = manager.findFragmentByTag("DIALOG_PROGRESS_DIALOG_TAG") as? ProgressDialogFragment

            if (alert == null) {
                alert = ProgressDialogFragment()
            }

            alert.isCancelable = cancelable
            // The wrapper is always set, so a null listener simply does nothing on cancel.
            alert.setCancelListener(DialogInterface.OnCancelListener { dialog ->
                listener?.onCancel(dialog)
            })

            if (!alert.isAdded) {
                manager.beginTransaction().apply {
                    add(alert, "DIALOG_PROGRESS_DIALOG_TAG")
                }.commit()
            }

            // Unlike dismissProgressDialog, this lambda checks neither saved state nor isAdded,
            // and it ignores any dismiss exception.
            return {
                try {
                    alert.dismissAllowingStateLoss()
                } catch (ignored: Exception) {
                }

            }
        }
    }
}
