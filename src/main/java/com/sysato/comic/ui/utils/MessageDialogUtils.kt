/*
 * Shows one shared message dialog per fragment manager, found by a fixed tag, and returns a lambda
 * that closes it. If a dialog already exists under that tag, it is reused and its texts and
 * listeners are replaced. A new dialog gets the texts both as arguments and as properties before
 * it is shown.
 */
package com.sysato.comic.ui.utils

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.comic.base.ui.dialog.MessageDialogFragment

object MessageDialogUtils {

    /**
     * Returns a function that dismisses the dialog.
     */
    @JvmOverloads
    @JvmStatic
    fun showMessageDialog(
        manager: FragmentManager?,
        title: String? = null,
        message: String? = null,
        cancel: String? = null,
        confirm: String? = null,
        cancelListener: View.OnClickListener? = null,
        confirmListener: View.OnClickListener? = null
    ): (() -> Unit)? {
        // Nothing is shown when there is no manager or its state is already saved, but the caller
        // still gets a no-op dismisser.
        if (manager == null || manager.isStateSaved) {
            return {}
        }

        var alert = manager.findFragmentByTag("TAG_MESSAGE_DIALOG") as? MessageDialogFragment

        if (alert == null) {
            val arguments = bundleOf(
                "MESSAGE_DIALOG_TITLE" to title,
                "MESSAGE_DIALOG_MESSAGE" to message,
                "MESSAGE_DIALOG_CANCEL" to cancel,
                "MESSAGE_DIALOG_CONFIRM" to confirm
            )
            alert = MessageDialogFragment().apply { setArguments(arguments) }
        }

        alert.title = title
        alert.message = message
        alert.confirmText = confirm
        alert.cancelText = cancel
        alert.setCancelListener(cancelListener)
        alert.setConfirmListener(confirmListener)

        // A dialog that is already added is only updated in place, so repeated calls never show a
        // second copy.
        if (!alert.isAdded) {
            alert.show(manager, "TAG_MESSAGE_DIALOG")
        }

        val dialog = alert

        // The lambda captures this manager and dialog. It does nothing after the state is saved or
        // once the dialog is no longer added, and it ignores any exception from dismissing.
        return {
            if (!manager.isStateSaved && dialog.isAdded) {
                try {
                    dialog.dismissAllowingStateLoss()
                } catch (ignored: Exception) {
                }
            }
        }
    }

}
