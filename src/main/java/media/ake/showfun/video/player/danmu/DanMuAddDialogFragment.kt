/*
 * Lets a logged-in user type a danmu for one episode, send it through VideoDanMuViewModel, and
 * report the outcome to the caller. create() puts the episode id in the arguments bundle and sets
 * replyId, the starting text and both callbacks directly on the instance. onViewCreated prepares
 * the input field and observes the view model's result and error. The send button shows a loading
 * dialog and calls sendDanMu. Either reply closes the dialog, and onDismiss then calls onSent with
 * sendSuccess and calls onDraftSaved with the leftover text when the send did not succeed.
 */
package media.ake.showfun.video.player.danmu

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import app.shared.core.config.DanMuConfig
import app.shared.core.dialog.LoadingDialogs
import app.shared.core.loading.LoadingDialogFragment
import app.shared.core.video.player.danmu.DanMuContent
import app.shared.core.video.player.danmu.DanMuItem

import lib.report.source.ReportSource

import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.model.ApiPostResult
import media.ake.showfun.video.R

/**
 * 发送弹幕
 */
class DanMuAddDialogFragment : DialogFragment(), ReportSource {

    /**
     * Read lazily from the bundle that create() fills, so it is null only when the fragment was
     * built some other way.
     */
    private val episodeId: String? by lazy {
        arguments?.getString("episode_id")
    }

    private val viewModel: VideoDanMuViewModel by lazy {
        ViewModelProvider(this).get(VideoDanMuViewModel::class.java)
    }

    /**
     * Holds the value currentPos() returned at creation; it is passed to sendDanMu and copied into
     * the DanMuItem built for onSent.
     */
    private var replyId: Long? = null
    private var initialText = ""
    private var onSent: ((sendSuccess: Boolean, post: DanMuItem) -> Unit)? = null

    private var onDraftSaved: ((String) -> Unit)? = null

    /**
     * Set only by the result or error handlers and read in onDismiss to decide whether the text is
     * handed back as a draft.
     */
    private var sendSuccess = false
    /**
     * Captured at send time so onDismiss can build the item from the sent text even after the
     * field has been cleared.
     */
    private var pendingText: String = ""
    /**
     * Blocks repeat taps while a request is in flight; the result and error handlers both clear
     * it.
     */
    private var sending = false
    /**
     * Makes the too-long toast appear at most once for the life of this instance.
     */
    private var lengthWarned = false

    private var lastSendTime = 0L

    /**
     * Looked up on each access, so it is null before the view exists and after it is destroyed.
     */
    private val danmu_edit: EditText? get() = view?.findViewById(R.id.danmu_edit)

    /**
     * 创建实例类
     */
    companion object Factory {

        /**
         * 创建新的实例
         */
        fun create(
            episodeId: String?,
            currentPos: () -> Long,
            previousInput: String,
            onDraftSaved: ((String) -> Unit)?,
            onSent: ((sendSuccess: Boolean, post: DanMuItem) -> Unit)?
        ): DanMuAddDialogFragment {
            // Both null and "" are rejected before any fragment is created.
            if (episodeId.isNullOrEmpty()) {
                throw IllegalArgumentException("episodeId not set error ，please set videoId or episodeId: episodeId:$episodeId")
            }
            return DanMuAddDialogFragment().apply {
                arguments = bundleOf(
                    "episode_id" to episodeId,
                )
                // currentPos is called once here, and later position changes are not picked up.
                this.replyId = currentPos()
                this.initialText = previousInput
                this.onSent = onSent
                this.onDraftSaved = onDraftSaved
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullWidthDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_add_danmu_dialog_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        focusInputAndShowKeyboard()
        sendSuccess = false

        requireView().findViewById<View>(R.id.danmu_sender).setOnClickListener {
            // Reported on every tap, before the login, empty-text and in-flight checks.
            Analytics.report("add_danmu.send.0", buildArguments())
            if (AccountManager.isLoggedIn()) {
                val content = danmu_edit?.text?.toString()
                if (!isTextNonEmpty(content)) return@setOnClickListener
                // Checked after the empty check, so a blank tap during a send still shows the
                // empty-text toast.
                if (sending) return@setOnClickListener

                pendingText = content ?: ""
                sending = true
                LoadingDialogs.show(
                    this,
                    LoadingDialogFragment.newInstance(),
                    "LoadingDialogFragment",
                )
                lastSendTime = System.currentTimeMillis()
                // content cannot be null here because isTextNonEmpty returned true; a missing
                // replyId is sent as 0.
                viewModel.sendDanMu(episodeId ?: "", replyId ?: 0L, content!!)
            } else {
                // A user who is not logged in gets the login screen instead, and nothing is sent.
                TabFragmentFactory.showLogin(requireContext(), Analytics.formatSpmId("add_danmu.send.0"), childFragmentManager)
            }
        }
    }

    /**
     * 测试点是否为空
     */
    private fun isTextNonEmpty(content: String?): Boolean {
        // isBlank also rejects whitespace-only input such as "   ", which shows the same hint.
        if (content.isNullOrEmpty() || content.isBlank()) {
            Toast.makeText(context, R.string.danmu_text_empty_hint, Toast.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

    /**
     * 构建发送的弹幕对象
     */
    private fun buildPostRequest(text: String): DanMuItem {
        val userInfo = AccountManager.getUserInfo()
        return DanMuItem(
            replyId,
            userInfo?.userId,
            listOf(DanMuContent(text, null)),
        )
    }

    private fun remainingDelay(): Long {
        val elapsed = System.currentTimeMillis() - lastSendTime
        // Keeps the loading dialog up at least 700 ms after sending; a reply after 250 ms waits
        // another 450 ms, and a reply after 900 ms waits 0.
        return if (elapsed < 700L) 700L - elapsed else 0L
    }

    /**
     * 显示发送结果
     */
    private fun showSendResult(sendResult: ApiPostResult) {
        // The loading dialog is closed and the in-flight flag cleared before any toast, whatever
        // the outcome.
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        sending = false

        val success = sendResult.isSuccess

        if (success) {
            // A server message, when present, replaces the default success or error string.
            if (!sendResult.message.isNullOrEmpty()) {
                Toast.makeText(context, sendResult.message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.danmu_send_success, Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            if (!sendResult.message.isNullOrEmpty()) {
                Toast.makeText(context, sendResult.message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.danmu_send_error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Must be set before dismissing, because onDismiss reads it to choose between reporting a
        // sent item and saving a draft.
        sendSuccess = success
        if (success) {
            danmu_edit?.setText("")
        }
        // Dismissing while allowing state loss lets this run even when the delayed post fires
        // after the host has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val danmu_edit = view.findViewById<EditText>(R.id.danmu_edit)
        danmu_edit.setText(initialText)
        danmu_edit.setSelection(initialText.length)
        // This replaces every existing filter on the field, so only newline stripping applies; the
        // length limit is enforced in the watcher below.
        danmu_edit.filters = arrayOf(NewlineFilter)
        danmu_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                val maxLength = DanMuConfig.mMaxLength
                // With a limit of 20 and a paste reaching 23 characters, the text is cut to its
                // first 20 and the cursor moved to the end; setText calls this method again, but
                // 20 is no longer over the limit, so the trimming stops.
                if (sequence.toString().length > maxLength) {
                    danmu_edit.setText(sequence.toString().substring(0, maxLength))
                    danmu_edit.setSelection(maxLength)
                    if (!lengthWarned) {
                        Toast.makeText(
                            context,
                            R.string.danmu_length_too_long,
                            Toast.LENGTH_SHORT
                        ).show()
                        lengthWarned = true
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // The wait is worked out when the result arrives, using the lastSendTime recorded at send.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            view.postDelayed({ showSendResult(result) }, remainingDelay())
        }

        // Errors get the same cleanup and dismissal as a failed result but skip the 700 ms minimum
        // wait.
        viewModel.error.observe(viewLifecycleOwner) { message ->
            LoadingDialogs.dismiss(this, "LoadingDialogFragment")
            sending = false
            sendSuccess = false
            if (!message.isNullOrEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.danmu_send_error, Toast.LENGTH_SHORT)
                    .show()
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Runs from onActivityCreated, after the view exists, so danmu_edit resolves; the 100 ms post
     * delays focusing and showing the keyboard.
     */
    private fun focusInputAndShowKeyboard() {
        // 延迟后请求焦点并弹出键盘
        danmu_edit?.postDelayed({
            danmu_edit?.requestFocus()

            val imm = danmu_edit?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(danmu_edit, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    }

    override fun onStart() {
        super.onStart()
        // Places the dialog at the bottom of the screen at full width on a transparent background,
        // each time it starts.
        dialog?.window?.let { window ->
            val params: WindowManager.LayoutParams? = window.attributes
            params?.gravity = Gravity.BOTTOM
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // onSent runs on every dismissal, including a cancel without sending, when pendingText is
        // still "".
        onSent?.invoke(sendSuccess, buildPostRequest(pendingText))

        // 如果没有发送成功
        if (!sendSuccess) {
            // After a failure or a cancel, the current text is handed back as a draft, or "" if
            // the view is already gone.
            onDraftSaved?.invoke(danmu_edit?.text?.toString() ?: "")
        }
    }

    /**
     * The same id formatter also builds the id passed to the login screen.
     */
    override fun getSpmId(): String {
        return Analytics.formatSpmId("add_danmu.0.0")
    }

    /**
     * Uses the same key as the fragment arguments, so analytics gets the episode id.
     */
    private fun buildArguments(): Bundle {
        return bundleOf(
            "episode_id" to episodeId,
        )
    }

    /**
     * 换行过滤器，去除换行符
     */
    private object NewlineFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Only a source exactly equal to "\n" is dropped, so a pasted "a\nb" keeps its
            // newline.
            return if (source.toString().contentEquals("\n")) {
                ""
            } else {
                source
            }
        }

    }
}
