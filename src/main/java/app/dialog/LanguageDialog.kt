/*
 * A DialogFragment around SettingLanguageDialogView. Its outer listener exists only on the
 * instance create() built, so in a restored copy a pick just closes the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.dialog4.LanguageChangeListener
import app.mine.binding.SettingLanguageDialogBinding

/**
 * The settings' language picker: the three languages of SettingLanguageDialogView. A pick closes
 * the dialog and goes to the listener.
 */
class LanguageDialog : DialogFragment() {
    private var listener: LanguageChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SettingLanguageDialogBinding.inflate(inflater, container, false)
        // The view's callback is wrapped so that the dialog closes first. The outer listener then
        // receives the same language number unchanged.
        binding.layoutDialogContent.setChangeLanguageListener(LanguageChangeListener { language ->
            dismiss()
            listener?.onLanguageSelected(language)
        })
        return binding.root
    }

    companion object factory {
        fun create(listener: LanguageChangeListener): LanguageDialog {
            val dialog = LanguageDialog()
            dialog.listener = listener
            return dialog
        }
    }
}
