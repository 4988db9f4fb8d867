/*
 * Shows a confirmation dialog with title, message, cancel and confirm text views, built on a
 * DialogMessageConfirmView. onViewCreated looks up the four views, fills their texts from the
 * arguments bundle with string-resource fallbacks, and then reattaches the stored message and
 * cancel listeners. Each public setter writes straight to a lateinit view, so calling one before
 * onViewCreated throws UninitializedPropertyAccessException.
 */
package app.dialog4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sysato.comic.base.ui.R
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView

class MessageConfirmDialogFragment : DialogFragment() {
    private lateinit var titleView:TextView
    private lateinit var tipsView:TextView
    private lateinit var cancelView:TextView
    private lateinit var sureView:TextView



    /**
     * Kept in a field as well as on the view, so onViewCreated can reattach it when the view is
     * rebuilt.
     */
    private var cancelListener:View.OnClickListener? = null
    fun setCancelListener(onClickListener:View.OnClickListener?){
        cancelListener = onClickListener
        cancelView.setOnClickListener(cancelListener)
    }
    fun setCancelText(text:String?){
        cancelView.text = text
    }

    private var tipsListener:View.OnClickListener? =null
    fun setTipsListener(onClickListener:View.OnClickListener?){
        tipsListener = onClickListener
        tipsView.setOnClickListener(tipsListener)
    }
    fun setSureText(text:String?){
        sureView.text = text
    }



    fun setTipsText(text:String?){
        tipsView.text = text
    }
    fun setTitle(title:String?){
        titleView.text = title
    }

    /**
     * The view is built in code rather than inflated, so the inflater and container are not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = DialogMessageConfirmView(context)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.n)
        tipsView = view.findViewById(R.id.m)
        cancelView = view.findViewById(R.id.k)
        sureView = view.findViewById(R.id.l)
        // When there are no arguments, none of these setters runs and the four views keep whatever
        // text the view sets itself.
        arguments?.run {
            // Bundle.getString(key) returns null for a missing key, so the fallback applies.
            // Inside run, the Int overload resolves to the fragment's getString, which reads a
            // string resource.
            setCancelText(getString(MESSAGE_DIALOG_CANCEL)?: getString(R.string.dialog_cancel))
            setSureText(getString(MESSAGE_DIALOG_CONFIRM)?: getString(R.string.dialog_confirm))
            // Unlike the other three texts, the message has no resource fallback and uses the
            // supplied default when the key is missing.
            setTipsText(getString(MESSAGE_DIALOG_MESSAGE,""))
            setTitle(getString(MESSAGE_DIALOG_TITLE)?: getString(com.bravovio.comic.base.res.R.string.dialog_title))

        }
        // Must come after the findViewById calls above, because the setters dereference the
        // lateinit views.
        setTipsListener(tipsListener)
        setCancelListener(cancelListener)


    }

    companion object{
        private const val MESSAGE_DIALOG_CANCEL = "MESSAGE_DIALOG_CANCEL"
        private const val MESSAGE_DIALOG_CONFIRM = "MESSAGE_DIALOG_CONFIRM"
        private const val MESSAGE_DIALOG_MESSAGE = "MESSAGE_DIALOG_MESSAGE"
        private const val MESSAGE_DIALOG_TITLE = "MESSAGE_DIALOG_TITLE"
    }
}
