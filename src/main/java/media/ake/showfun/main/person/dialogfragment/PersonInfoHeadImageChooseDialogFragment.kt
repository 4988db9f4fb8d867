/*
 * Shows a bottom sheet that lets the user pick an album, the camera or, when a head image exists,
 * a big-picture view. newInstance stores the flag in arguments and the callback in a field.
 * onViewCreated greys out or enables the big-picture row. onActivityCreated then wires each row to
 * report its code and dismiss.
 */
package media.ake.showfun.main.person.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import media.ake.showfun.main.R

class PersonInfoHeadImageChooseDialogFragment : BottomSheetDialogFragment() {

    companion object {

        fun newInstance(hasHeadImage: Boolean, chooseCallback: (Int) -> Unit): PersonInfoHeadImageChooseDialogFragment {

            return PersonInfoHeadImageChooseDialogFragment().apply {

                // The callback is kept only in this field, not in the Bundle, so with no callback
                // set a click just dismisses the sheet.
                this.chooseCallback = chooseCallback

                arguments = bundleOf(
                    "has_head_image" to hasHeadImage
                )
            }
        }

    }

    /**
     * Read from arguments on first access; missing arguments give false, which disables the
     * big-picture row.
     */
    val hasHeadImage: Boolean by lazy { arguments?.getBoolean("has_head_image") ?: false }

    // Receives 0 for albums, 1 for photograph, 2 for big picture
    private var chooseCallback: ((Int) -> Unit)? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.albums).setOnClickListener {
            chooseCallback?.invoke(0)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.photograph).setOnClickListener {
            chooseCallback?.invoke(1)
            dismiss()
        }

        // When there is no head image, no listener is set here, so along with isClickable = false
        // a tap on big_picture does nothing.
        if (hasHeadImage) {
            requireView().findViewById<TextView>(R.id.big_picture).setOnClickListener {
                chooseCallback?.invoke(2)
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_fragment_person_info_head_image_choose, container, false)

    /**
     * For example, hasHeadImage = false gives the row the disable colour before any listener is
     * attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!hasHeadImage) {
            requireView().findViewById<TextView>(R.id.big_picture).setTextColor(resources.getColor(R.color.base_ui_disable_color_light))
            requireView().findViewById<TextView>(R.id.big_picture).isClickable = false
        } else {
            requireView().findViewById<TextView>(R.id.big_picture).setTextColor(resources.getColor(R.color.base_ui_title_color_light))
            requireView().findViewById<TextView>(R.id.big_picture).isClickable = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
