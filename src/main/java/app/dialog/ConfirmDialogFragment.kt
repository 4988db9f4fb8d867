/*
 * The message and the confirm listener are plain fields that only create() fills. They are not
 * arguments, so an instance the fragment manager recreates shows no message and confirm only
 * closes it.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.mine.binding.MessageConfirmDialogBinding

/**
 * Asks to confirm a message: confirm closes and runs the listener, cancel only closes.
 */
class ConfirmDialogFragment : DialogFragment() {
    private var message: String? = null
    private var confirmListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MessageConfirmDialogBinding.inflate(inflater, container, false)
        binding.dialogConfirm.setMessage(message)
        binding.dialogConfirm.setCancelClickListener { dismiss() }
        // The dialog closes before the listener runs. The view passed on is the one the confirm
        // click reported.
        binding.dialogConfirm.setConfirmClickListener { view ->
            dismiss()
            confirmListener?.onClick(view)
        }
        return binding.root
    }

    companion object factory {
        fun create(message: String, listener: View.OnClickListener): ConfirmDialogFragment {
            val dialog = ConfirmDialogFragment()
            dialog.message = message
            dialog.confirmListener = listener
            return dialog
        }
    }
}
