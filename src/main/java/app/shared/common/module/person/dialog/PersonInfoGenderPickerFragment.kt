/*
 * A bottom sheet with two choices: a tap passes 1 or 2 to the callback given to newInstance, then
 * the sheet closes.
 */
package app.shared.common.module.person.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import media.ake.showfun.main.R

/**
 * Picks a gender for the profile: 1 male, 2 female.
 */
class PersonInfoGenderPickerFragment : BottomSheetDialogFragment() {
    /**
     * Set only through newInstance; while it is null, a tap just dismisses the sheet.
     */
    private var callback: ((Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_fragment_person_info_gender, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These view ids must exist in dialog_fragment_person_info_gender, or findViewById returns
        // null and the call fails.
        view.findViewById<View>(R.id.gender_male).setOnClickListener { pick(1) }
        view.findViewById<View>(R.id.gender_female).setOnClickListener { pick(2) }
    }

    /**
     * The callback runs before dismiss, so the caller gets the choice while the sheet is still
     * attached.
     */
    private fun pick(gender: Int) {
        callback?.invoke(gender)
        dismiss()
    }

    companion object {
        fun newInstance(callback: (Int) -> Unit) = PersonInfoGenderPickerFragment().apply { this.callback = callback }
    }
}
