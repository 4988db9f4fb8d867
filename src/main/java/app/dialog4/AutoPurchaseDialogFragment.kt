/*
 * Shows a bottom-anchored dialog holding one checkbox whose check changes go to a listener passed
 * in through create. onCreate applies the bottom-dialog style. onCreateView removes the title,
 * clears the window padding and background, and pins the window full width at the bottom before
 * inflating the layout. onViewCreated then attaches the stored listener to the checkbox.
 */
package app.dialog4

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import com.sysato.comic.base.ui.R

class AutoPurchaseDialogFragment : DialogFragment() {
    private lateinit var autoPurchaseCheckBox: CheckBox
    /**
     * Set only by create; if it is still null, setOnCheckedChangeListener(null) leaves check
     * changes unobserved.
     */
    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists when onCreateView runs, but its content is not set yet, which
        // Android requires before a window feature can be requested.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // make dialog bottom
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.gravity = Gravity.BOTTOM
        // The attributes are written back so the window actually applies the new width, height and
        // gravity.
        window?.attributes = attributes
        return inflater.inflate(R.layout.dialog_auto_purchase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        autoPurchaseCheckBox = view.findViewById(R.id.auto_purchase_check_box)
        autoPurchaseCheckBox.setOnCheckedChangeListener(checkedListener)
    }

    companion object {
        fun create(listener: CompoundButton.OnCheckedChangeListener): AutoPurchaseDialogFragment {
            // The listener is kept in a field rather than in the arguments bundle, so only this
            // instance carries it.
            return AutoPurchaseDialogFragment().also { it.checkedListener = listener }
        }
    }
}
