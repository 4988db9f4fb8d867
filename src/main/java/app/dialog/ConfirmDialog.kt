/*
 * The dialog is built as an AlertDialog in onCreateDialog, with a checkbox created in code as its
 * only custom view. Whether folders are involved travels in the arguments, while the two callbacks
 * are plain fields that create() sets.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysato.comic.bookcase.R

/**
 * Asks before favorites are deleted. With folders among them it offers to delete the works in
 * those folders too; confirm hands on whether that box is checked.
 */
class ConfirmDialog : DialogFragment() {
    /**
     * The no-op defaults mean a restored instance, which lacks create's lambdas, still closes
     * quietly on either button.
     */
    private var onConfirm: (View, Boolean) -> Unit = { _, _ -> }
    private var onCancel: (View) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val box = CheckBox(requireContext()).apply { setText(R.string.favorite_delete_folder_items) }
        // With no folders among the items the box stays hidden. Since nothing can tick it, confirm
        // then reports false.
        box.visibility = if (requireArguments().getBoolean("contain_dir")) View.VISIBLE else View.GONE
        // The AlertDialog closes itself after each button's handler, and both handlers receive the
        // checkbox as their view.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.favorite_delete_confirm)
            .setView(box)
            .setPositiveButton(R.string.favorite_delete) { _, _ -> onConfirm(box, box.isChecked) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel(box) }
            .create()
    }

    companion object factory {
        fun create(containDir: Boolean, onConfirm: (View, Boolean) -> Unit, onCancel: (View) -> Unit) = ConfirmDialog().also {
            // containDir is stored in the arguments, so it survives recreation, unlike the two
            // lambdas.
            it.arguments = Bundle().apply { putBoolean("contain_dir", containDir) }
            it.onConfirm = onConfirm
            it.onCancel = onCancel
        }
    }
}
