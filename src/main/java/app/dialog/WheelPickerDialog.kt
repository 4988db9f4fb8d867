package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mine.binding.GenderChoiceDialogBinding

/**
 * The profile editor's gender picker: a wheel of the gender labels (PersonGenderChoiceView). Its
 * sure button hands the picked index to the listener, cancel only closes.
 */
class WheelPickerDialog : PickerDialog() {
    private var listener: IndexSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = GenderChoiceDialogBinding.inflate(inflater, container, false)
        val picker = binding.genderChoiceView
        return withButtons(binding.root, picker::setCancelClickListener, picker::setSureClickListener) {
            listener?.onIndexSelected(picker.currentPosition)
        }
    }

    companion object factory {
        fun create(listener: IndexSelectListener): WheelPickerDialog {
            val dialog = WheelPickerDialog()
            dialog.listener = listener
            return dialog
        }
    }
}
