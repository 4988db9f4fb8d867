package app.dialog

import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * The shell of the profile editor's pickers (WheelPickerDialog, BirthdayChoiceDialog): cancel only
 * closes, sure closes and hands on what is picked.
 */
abstract class PickerDialog : DialogFragment() {
    protected fun withButtons(
        root: View,
        setCancel: (View.OnClickListener) -> Unit,
        setSure: (View.OnClickListener) -> Unit,
        onSure: () -> Unit
    ): View {
        setCancel(View.OnClickListener { dismiss() })
        setSure(View.OnClickListener {
            dismiss()
            onSure()
        })
        return root
    }
}
