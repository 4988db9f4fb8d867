/*
 * Shows a full-screen dialog with a transparent window background and two actions, block and
 * report, over a surrounding container area. create stores the two listeners in fields.
 * onViewCreated then points each view's click at a handler that calls the matching listener, if
 * any, and dismisses. The listeners live only in fields, so a fragment the framework recreates
 * holds null listeners, and its taps only dismiss.
 */
package app.dialog4

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.sysato.comic.base.ui.R

class BlockReportDialog : DialogFragment() {

    private lateinit var containerLayout: View
    private lateinit var blockLayout: FrameLayout
    private lateinit var reportLayout: FrameLayout
    private var blockClickListener: View.OnClickListener? = null
    private var reportClickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.b)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The dialog already exists here but has no content yet, so the no-title feature can still
        // be requested.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // Width and height are both set to MATCH_PARENT, and the changed attributes are assigned
        // back to the window so that it applies them.
        dialog?.window?.attributes?.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = it
        }
        // A transparent background leaves only the inflated layout visible across the full-screen
        // window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.i, container, false)
    }

    /**
     * A tap on the container outside the two actions closes the dialog without calling either
     * listener.
     */
    private fun onContainerClick(view: View) {
        dismiss()
    }

    /**
     * The listener runs before dismiss, so it gets the tapped view while the dialog is still
     * showing.
     */
    private fun onBlockClick(view: View) {
        blockClickListener?.onClick(view)
        dismiss()
    }

    private fun onReportClick(view: View) {
        reportClickListener?.onClick(view)
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerLayout = view.findViewById(R.id.h)
        containerLayout.setOnClickListener(this::onContainerClick)
        blockLayout = view.findViewById(R.id.B)
        blockLayout.setOnClickListener(this::onBlockClick)
        reportLayout = view.findViewById(R.id.D)
        reportLayout.setOnClickListener(this::onReportClick)
    }

    companion object {

        /**
         * Returns an unshown fragment with both listeners attached; the caller still has to show
         * it.
         */
        fun create(blockClickListener: View.OnClickListener, reportClickListener: View.OnClickListener): BlockReportDialog {
            val fragment = BlockReportDialog()
            fragment.blockClickListener = blockClickListener
            fragment.reportClickListener = reportClickListener
            return fragment
        }
    }

}
