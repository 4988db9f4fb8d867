/*
 * Bottom dialog where a logged-in user types a danmaku of up to 20 characters and sends it for one
 * episode. newInstance checks the episode id and stores it in arguments, while the position, draft
 * and callbacks sit in plain fields. A send click shows a loading dialog and calls the view model.
 * The observed result or error closes that dialog, shows a toast and dismisses. onDismiss then
 * reports the outcome, and it returns the unsent draft when the send did not succeed.
 */
package app.danmu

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
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.account2.UserSession
import app.comic.util2.SpmReporter
import app.dialog2.LoadingDialogFragment
import app.user.UserPrefs
import app.util.DialogHelper
import databinding.DanMuSendBinding
import extras.PageSource
import kotlin.random.Random
import media.ake.base.player.R
import media.ake.base.player.danmu.DanMuItem
import media.ake.base.player.danmu.DanMuTextItem
import media.ake.base.player.model.ApiPostResult

class DanMuSendDialogFragment : DialogFragment(), PageSource {
    private var onSendCallback: ((Boolean, DanMuItem) -> Unit)? = null
    private var onDismissCallback: ((String) -> Unit)? = null
    /**
     * Becomes true only in onSendResult on success. onDismiss reads it to decide whether the draft
     * is returned.
     */
    private var sendSucceeded = false
    private var currentPosition: Long? = null
    private var initialInput: String = ""
    /**
     * Text of the last send attempt, used to build the item passed to onSendCallback.
     */
    private var lastInput: String = ""
    private var lengthWarningShown = false
    /**
     * Time the loading dialog was shown. remainingDelayMillis measures from this value.
     */
    private var lastLoadStartMillis = 0L
    private val episodeId: String? by lazy { arguments?.getString("episode_id") }
    private val vm:DanMuSendViewModel by lazy {
        ViewModelProvider(this).get(DanMuSendViewModel::class.java)
    }
    /**
     * Blocks repeated sends while a request is in flight. It is cleared on both the result path
     * and the error path.
     */
    private var sending = false

    fun isLoggedIn(context: Context?) = UserPrefs.getUserToken(context) != null

    private fun buildArguments(): Bundle {
        return bundleOf("episode_id" to episodeId)
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("add_danmu.0.0")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The keyboard request is posted 100 ms later on the input view instead of being made at
        // once.
        focusInputDelayed()
        sendSucceeded = false
        requireBinding().mySendButton.setOnClickListener {
            onSendClicked(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.a)
    }

    private var binding: DanMuSendBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DanMuSendBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * onSendCallback fires on every dismiss with the success flag. The draft callback fires only
     * when nothing was sent.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onSendCallback?.invoke(sendSucceeded, buildDanMuItem(lastInput))
        if (!sendSucceeded) {
            onDismissCallback?.invoke(requireBinding().mySendEdt.text?.toString() ?: "")
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().mySendEdt.setText(initialInput)
        requireBinding().mySendEdt.setSelection(initialInput.length)
        // Drops an insertion that is exactly one newline, such as the Enter key. Longer insertions
        // pass unchanged.
        val inputFilter: InputFilter =
            InputFilter { cs, _, _, _, _, _ ->
                return@InputFilter filterNewline(cs)
            }
        requireBinding().mySendEdt.filters = arrayOf(inputFilter)
        requireBinding().mySendEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Pasting 25 characters keeps the first 20 and puts the cursor at 20. The setText
                // call re-enters this method with length 20, which does nothing. The warning toast
                // appears at most once per dialog instance.
                if (s.toString().length > 20) {
                    // 截取新字符串
                    val newStr = s.toString().substring(0, 20)
                    requireBinding().mySendEdt.setText(newStr)
                    // 新字符串的长度
                    requireBinding().mySendEdt.setSelection(20)
                    if (!lengthWarningShown) {
                        Toast.makeText(context, R.string.danmu_too_long, Toast.LENGTH_SHORT).show()
                        lengthWarningShown = true
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Results go through deliverResult so the loading dialog stays up for a minimum time.
        // Errors are handled at once.
        vm.sendResult().observe(viewLifecycleOwner) { result ->
            deliverResult(view, result)
        }
        vm.sendError().observe(viewLifecycleOwner) { err ->
            onSendError(err as String?)
        }
    }

    private fun requireBinding(): DanMuSendBinding = binding!!

    private fun filterNewline(cs: CharSequence): CharSequence? {
        if ((cs.toString() == "\n")) return ""
        return cs
    }

    private fun onSendClicked(it: View) {
        SpmReporter.reportClick("add_danmu.send.0", buildArguments())
        // The click is reported before this check, so it is counted even when a logged-out tap
        // does nothing.
        if (!isLoggedIn(context)) {
            return
        }
        val comment = requireBinding().mySendEdt.text
        val text = comment?.toString()
        if (!isValidInput(text) || sending) return
        lastInput = text ?: ""
        sending = true
        DialogHelper.showDialog(this, LoadingDialogFragment.createInstance(), "LoadingDialogFragment")
        lastLoadStartMillis = System.currentTimeMillis()
        // text is non-null here because isValidInput rejects null. A missing episode id is sent as
        // empty text and a missing position as 0.
        vm.sendDanMu(episodeId ?: "", currentPosition ?: 0L, text!!)
    }

    private fun isValidInput(text: String?): Boolean {
        // Null, empty and whitespace-only input are rejected with a toast.
        if (text.isNullOrEmpty() || text.isBlank()) {
            Toast.makeText(context, R.string.danmu_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Builds a local copy of the sent danmaku as a single text piece, with a random id, the
     * position captured at creation and the session user's id.
     */
    private fun buildDanMuItem(text: String?) = DanMuItem(
        Random.nextLong(),
        currentPosition,
        DEFAULT_CONFIG.userId,
        listOf(DanMuTextItem(text, null))
    )

    private fun deliverResult(
        view: View,
        result: ApiPostResult
    ) {
        // If the loading dialog was shown 250 ms ago, the result is handled 450 ms later. After
        // 700 ms or more, it is posted with no delay.
        view.postDelayed({ handleResultDelayed(result) }, remainingDelayMillis())
    }

    private fun onSendResult(result: ApiPostResult) {
        DialogHelper.dismissDialog(
            this,
            "LoadingDialogFragment"
        )
        sending = false
        val ok = result.isSuccess
        // A non-empty server message takes priority over the built-in success or failure text.
        if (ok) {
            if (result.message.isNullOrEmpty()) {
                Toast.makeText(context, R.string.danmu_sent, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        } else {
            if (result.message.isNullOrEmpty()) {
                Toast.makeText(context, R.string.danmu_send_failed, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }
        sendSucceeded = ok
        if (ok) {
            // Clearing the field on success leaves no draft, and onDismiss skips the draft
            // callback in that case anyway.
            requireBinding().mySendEdt.setText("")
        }
        // State-loss dismissal lets this run even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    private fun handleResultDelayed(result: ApiPostResult) {
        // The post may run after the view is destroyed. Then binding is null and the result is not
        // handled.
        if (binding == null) return
        onSendResult(result)
    }

    private fun onSendError(err: String?) {
        DialogHelper.dismissDialog(
            this,
            "LoadingDialogFragment"
        )
        sending = false
        // Unlike a result, an error is handled at once, without the minimum loading time.
        sendSucceeded = false
        if (err.isNullOrEmpty()) {
            Toast.makeText(context, R.string.danmu_send_failed, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        }
        dismissAllowingStateLoss()
    }

    private fun remainingDelayMillis(): Long {
        val elapsed = System.currentTimeMillis() - lastLoadStartMillis
        // Returns how long to wait so the loading dialog is visible for at least 700 ms. The value
        // is never negative.
        return if (elapsed < 700) 700 - elapsed else 0
    }

    private fun focusInputDelayed() {
        requireBinding().mySendEdt.postDelayed({
            showSoftKeyboard()
        }, 100)
    }

    private fun showSoftKeyboard() {
        val et = requireBinding().mySendEdt
        et.requestFocus()
        val inputMethodManager = et.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {
        private val DEFAULT_CONFIG = UserSession.getInstance()

        fun newInstance(
            episodeId: String?,
            currentPosition: () -> Long?,
            initialInput: String,
            onDismissCallback: ((String) -> Unit)?,
            onSendCallback: ((Boolean, DanMuItem) -> Unit)?
        ): DanMuSendDialogFragment {

            // Throws IllegalArgumentException on a null or empty episode id.
            require(!episodeId.isNullOrEmpty()) { "episodeId not set error ，please set videoId or episodeId: episodeId:$episodeId" }
            return DanMuSendDialogFragment().apply {
                arguments = bundleOf("episode_id" to episodeId)
                // The position supplier is called only once, here. The sent item therefore carries
                // the position at the moment the dialog was created.
                this.currentPosition = currentPosition()
                this.initialInput = initialInput
                this.onSendCallback = onSendCallback
                this.onDismissCallback = onDismissCallback
            }
        }
    }
}
