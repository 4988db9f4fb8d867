/*
 * Builds a dialog anchored to the bottom of the screen from a layout holding a confirm view and a
 * close view. Each view gets its constructor callback as its click listener. The callbacks do not
 * dismiss the dialog themselves, and a touch outside it cancels it.
 */
package app.dialog4

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.sysato.comic.base.ui.R
import com.bravovio.comic.base.fastlogin.R.style

/**
 * Both callbacks default to no-ops, which also gives a no-argument constructor; a fragment
 * recreated through it has callbacks that do nothing.
 */
class ConfirmDialog2(
        private val yesCallback: (View) -> Unit = {},
        private val closeCallback: (View) -> Unit = {}
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.o, null);

        val yesView = contentView.findViewById<View>(R.id.B1)
        yesView.setOnClickListener(yesCallback)
        val closeView = contentView.findViewById<View>(R.id.e0)
        closeView.setOnClickListener(closeCallback);

        val dialog = ContentDialog(activity, style.a)
        dialog.setDialogView(contentView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        window?.also {
            val attributes = it.attributes
            attributes.gravity = Gravity.BOTTOM
            // The width is the default display's full pixel width, and the height is MATCH_PARENT.
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dm)
            attributes.width = dm.widthPixels
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning the attributes back makes the window apply the new gravity and size.
            window.attributes = attributes
        }
        return dialog
    }
}
