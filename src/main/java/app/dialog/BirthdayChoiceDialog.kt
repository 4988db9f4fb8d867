package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mine.binding.BirthdayChoiceDialogBinding

/**
 * The profile editor's birthday picker: year, month and day wheels (PersonBirthdayChoiceView). Its
 * sure button hands the date ("2001-3-7") to the callback, cancel only closes.
 */
class BirthdayChoiceDialog : PickerDialog() {
    private var callback: ResultCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BirthdayChoiceDialogBinding.inflate(inflater, container, false)
        val picker = binding.birthChoiceView
        picker.bindWheelListeners()
        return withButtons(binding.root, picker::setCancelClickListener, picker::setSureClickListener) {
            callback?.onResult(picker.choiceResult)
        }
    }

    companion object factory {
        fun create(callback: ResultCallback): BirthdayChoiceDialog {
            val dialog = BirthdayChoiceDialog()
            dialog.callback = callback
            return dialog
        }
    }
}
