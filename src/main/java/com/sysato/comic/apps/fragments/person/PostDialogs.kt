/*
 * Three alert dialogs for a user's posts: an action menu, a delete confirmation and an error
 * notice. The first two keep their callbacks in plain fields set by newInstance, defaulting to
 * no-ops, so a dialog that the system re-creates runs nothing on click. The error dialog instead
 * keeps its message in its arguments, which are restored with it.
 */
package com.sysato.comic.apps.fragments.person

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysato.comic.community.R

/** The menu of one's own post: delete or share. */
class ActionSheetDialog : DialogFragment() {
    private var onDelete: () -> Unit = {}
    private var onShare: () -> Unit = {}

    /**
     * Item 0 calls onDelete; any other index, here only 1 for share, calls onShare.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.post_menu_delete), getString(R.string.post_menu_share))) { _, which ->
                if (which == 0) onDelete() else onShare()
            }
            .create()

    /**
     * The companion is named factory, so Java callers reach it as
     * ActionSheetDialog.factory.newInstance.
     */
    companion object factory {
        fun newInstance(onDelete: () -> Unit, onShare: () -> Unit) = ActionSheetDialog().also {
            it.onDelete = onDelete
            it.onShare = onShare
        }
    }
}

/** Asks before a post is deleted. */
class ConfirmCancelDialog : DialogFragment() {
    private var onConfirm: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.post_delete_confirm)
            .setPositiveButton(R.string.post_menu_delete) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.community_close) { _, _ -> onCancel() }
            .create()

    companion object factory {
        fun newInstance(onConfirm: () -> Unit, onCancel: () -> Unit) = ConfirmCancelDialog().also {
            it.onConfirm = onConfirm
            it.onCancel = onCancel
        }
    }
}

/** Shows why a post could not be deleted. */
class ErrorDialog : DialogFragment() {
    /**
     * requireArguments throws when the dialog was made without arguments, so it must be created
     * through newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.community_close, null)
            .create()

    companion object factory {
        fun newInstance(message: String) = ErrorDialog().also {
            it.arguments = Bundle().apply { putString("message", message) }
        }
    }
}
