/*
 * A bottom-anchored, full-width dialog for typing and sending one danmu of at most 20 characters.
 * onCreateView builds the binding, onViewCreated fills and limits the text and observes the view
 * model, and onActivityCreated raises the keyboard and wires the send button to sendDanMu.
 * sendDanMu checks login and text, blocks repeat sends, shows a loading dialog and hands the text
 * to VideoDanMuViewModel; sendResult then clears the sending flag. On dismissal the host always
 * gets onSend with isSent, and if nothing was sent it also gets the unsent text through
 * onDismissCallback.
 */
package media.ake.base.player.danmu

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import app.account2.UserSession
import app.comic.util2.SpmReporter
import app.dialog2.LoadingDialogFragment

import danmu.DanMuInputFilter
import danmu.SendStateObserver
import danmu.VideoDanMuViewModel

import databinding.DanMuAddDialogBinding

import extras.PageSource

import kotlin.random.Random

import media.ake.base.player.R

class DanMuAddDialogFragment : DialogFragment(), PageSource {
    /**
     * Read from the fragment arguments and attached to the click report. When it is absent, the
     * view model receives an empty string.
     */
    private val episodeId by lazy { arguments?.getString("episode_id") }

    private val viewModel by lazy {
        ViewModelProvider(this).get(VideoDanMuViewModel::class.java)
    }

    internal var binding: DanMuAddDialogBinding? = null
    /**
     * Invoked from onDismiss on every dismissal, sent or not. It gets a DanMuItem with a random
     * id, parentId, the session user id and pendingContent.
     */
    var onSend: ((sent: Boolean, payload: DanMuItem) -> Unit)? = null
    var onDismissCallback: ((content: String) -> Unit)? = null
    var initialText: String = ""
    var parentId: Long? = null

    /**
     * The text captured at the last accepted send tap. It stays empty if no send was started.
     */
    private var pendingContent: String = ""
    internal var isSent = false // 是否发送了弹幕
    /**
     * Set when a send is issued and cleared when sendResult emits, so taps made in between are
     * ignored.
     */
    private var isSending = false
    internal var sendStartTime = 0L
    /**
     * Limits the too-long toast to once per fragment instance.
     */
    private var lengthToastShown = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after 100 ms and re-reads binding inside, returning early if the view was destroyed
        // in the meantime.
        binding!!.editText.postDelayed({
            // Show soft keyboard
            val editText = binding?.editText ?: return@postDelayed
            editText.requestFocus()
            val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
        // Reset each time the activity is created, so onDismiss reports the state of this showing.
        isSent = false
        binding!!.sendButton.setOnClickListener { sendDanMu(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullWidthDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_add_danmu_dialog_fragment, container, false)
        // id follows the view being looked up, so the exception names the one that is missing.
        var id = R.id.danmu_edit
        val editText = view.findViewById<EditText>(id)
        if (editText != null) {
            id = R.id.danmu_sender
            val sendButton = view.findViewById<AppCompatImageView>(id)
            if (sendButton != null) {
                val root = view as ConstraintLayout
                binding = DanMuAddDialogBinding(root, editText, sendButton)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The item is built locally from pendingContent, whether or not the send succeeded.
        onSend?.invoke(isSent, DanMuItem(Random.nextLong(), parentId, accountModel.userId, listOf(DanMuTextItem(pendingContent, null))))
        if (!isSent) {
            onDismissCallback?.let {
                // The text still in the box, not pendingContent, is handed back when nothing was
                // sent.
                val content = binding!!.editText.text?.toString() ?: ""
                it.invoke(content)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            // Set in onStart, once the dialog window exists, to pin it to the bottom at full width
            // with a transparent window background.
            params?.gravity = Gravity.BOTTOM
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
            it.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.editText.setText(initialText)
        binding!!.editText.setSelection(initialText.length)
        // Replaces any existing filters, leaving DanMuInputFilter as the only one.
        binding!!.editText.filters = arrayOf<InputFilter>(DanMuInputFilter)
        binding!!.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: pasting 25 characters keeps the first 20 and puts the cursor at 20. The
                // setText call re-enters this listener with 20 characters, which fails the check,
                // so the recursion stops.
                if (s.toString().length > 20) {
                    binding!!.editText.setText(s.toString().substring(0, 20))
                    binding!!.editText.setSelection(20)
                    if (!lengthToastShown) {
                        Toast.makeText(context, R.string.danmu_too_long, Toast.LENGTH_SHORT).show()
                        lengthToastShown = true
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        // Both observers follow the view lifecycle, so they stop when the view is destroyed.
        viewModel.sendState.observe(viewLifecycleOwner, SendStateObserver(view, this))
        viewModel.sendResult.observe(viewLifecycleOwner) {
            isSending = false
        }
    }

    companion object {
        /**
         * Fetched once for the class. Its userId fills the DanMuItem built in onDismiss.
         */
        private val accountModel = UserSession.getInstance()

        private fun sendDanMu(fragment: DanMuAddDialogFragment) {
            // The click is reported before any check, so it is logged even when the user is not
            // logged in or the text is blank.
            SpmReporter.reportClick("add_danmu.send.0", Bundle().apply { putString("episode_id", fragment.episodeId) })
            if (UserSession.isLoggedIn()) {
                val text = fragment.binding!!.editText.text?.toString()
                if (!text.isNullOrBlank()) {
                    if (fragment.isSending) // 防止多次点击
                        return
                    // Stored before the request so that onDismiss can build the item from it.
                    fragment.pendingContent = text
                    fragment.isSending = true
                    val loadingFragment = LoadingDialogFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("cancelable", false)
                        }
                    }
                    // Replace a loading dialog that is still attached under the same tag
                    val previous = fragment.parentFragmentManager.findFragmentByTag("LoadingDialogFragment")
                    val transaction = fragment.parentFragmentManager.beginTransaction()
                    if (previous != null) {
                        transaction.remove(previous)
                    }
                    // Removing and adding in one transaction leaves at most one loading dialog
                    // under this tag.
                    transaction.add(loadingFragment, "LoadingDialogFragment")
                    // Lets the commit go through even after the state has been saved, though the
                    // change is then not restored with that state.
                    transaction.commitAllowingStateLoss()
                    fragment.sendStartTime = System.currentTimeMillis()
                    // A missing episode id becomes an empty string and a missing parentId becomes
                    // 0.
                    fragment.viewModel.sendDanMu(fragment.episodeId ?: "", fragment.parentId ?: 0, text)
                } else {
                    Toast.makeText(fragment.context, R.string.danmu_empty, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns a page id built from a fixed spm string. getExtras adds nothing and enable always
     * returns true.
     */
    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("add_danmu.0.0")
    }

    override fun getExtras(): Bundle {
        return Bundle()
    }

    override fun enable(): Boolean {
        return true
    }
}
