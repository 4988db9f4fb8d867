package media.ake.showfun.main.guide

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import media.ake.showfun.main.R

/**
 * Tells once that a long press on a row starts editing the list; [onDone] runs when it is closed.
 */
class EditGuideDialogFragment(private val onDone: () -> Unit = {}) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.main_edit_guide_content)
            .setPositiveButton(R.string.dialog_ok, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDone()
    }
}
