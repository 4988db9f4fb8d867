/*
 * Shows a full-screen confirmation dialog with a message, a confirm button and a cancel button.
 * Callers normally go through show, which builds the instance with newInstance, puts the message
 * and button text in arguments, and returns a lambda that dismisses it. onCreateView sizes the
 * window and onViewCreated binds the text and clicks. The two listeners live only in fields set
 * before showing, so an instance the framework recreates without them still dismisses on each
 * click but calls nothing.
 */
package app.dialog4

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.sysato.comic.base.ui.R

/**
 * 二次确认弹框
 *
 */
class ConfirmDialog : DialogFragment() {
    companion object {
        /**
         * 需要提示用户是否继续的弹框，点击确认按钮后回调。
         */
        fun newInstance(confirmClickListener: View.OnClickListener): ConfirmDialog {
            val dialog = ConfirmDialog()
            dialog.confirmListener = confirmClickListener
            return dialog
        }

        /**
         * Shows [message] with [confirmText] on the confirm button; returns what dismisses it.
         */
        fun show(fragmentManager: FragmentManager, message: String, confirmText: String,
                 cancelListener: View.OnClickListener, confirmListener: View.OnClickListener): () -> Unit {
            val dialog = newInstance(confirmListener)
            dialog.cancelListener = cancelListener
            dialog.arguments = bundleOf("message" to message, "confirm_text" to confirmText)
            dialog.show(fragmentManager, "confirm_dialog")
            // The returned lambda uses dismissAllowingStateLoss, so it can be called after the
            // host has saved its state without throwing.
            return { dialog.dismissAllowingStateLoss() }
        }
    }
    private lateinit var clContainer: View
    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.b)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature must be requested before the dialog's content view is set. The
        // window is then stretched over the whole screen with a transparent background, so only
        // the inflated layout is seen.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.confirm_dialog, container, false);
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.clContainer = view.findViewById(R.id.h)
        // Tapping this view dismisses the dialog without calling either listener.
        this.clContainer.setOnClickListener {
            dismiss()
        }

        this.tvConfirm = view.findViewById(R.id.g1)
        arguments?.getString("confirm_text")?.let { tvConfirm.text = it }
        arguments?.getString("message")?.let { view.findViewById<TextView>(R.id.confirm_message).text = it }
        // The listener runs before dismiss, so it still sees this fragment attached.
        this.tvConfirm.setOnClickListener {
            this.confirmListener?.onClick(it)
            dismiss()
        }
        this.tvCancel = view.findViewById(R.id.e1)
        this.tvCancel.setOnClickListener {
            this.cancelListener?.onClick(it)
            dismiss()
        }
    }
}
