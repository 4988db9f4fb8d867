/*
 * Lets a logged-in user type and send a comment or reply for a video or episode through
 * CommentViewModel, in a full-width dialog anchored to the bottom of the screen. onCreate rejects
 * an instance with no usable id, onViewCreated observes the view model's send result, and
 * onActivityCreated fills the edit box and wires the send button. Each send shows a loading dialog
 * and records its start time, and the result is shown no sooner than 700 ms after sending before
 * the dialog closes. On every dismiss the callback gets the success flag and the text left in the
 * box.
 */
package media.ake.showfun.comment.dialogfragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.analytics.Analytics
import app.shared.core.dialog.LoadingDialogs
import app.shared.core.loading.LoadingDialogFragment
import media.ake.showfun.comment.R
import media.ake.showfun.comment.model.CommentSendResult
import media.ake.showfun.comment.viewmodel.CommentViewModel
import media.ake.showfun.manager.AccountManager

class MakeCommentDialogFragment : DialogFragment() {
    // 是否发送成功
    private var sendSuccess = false
    private lateinit var viewModel: CommentViewModel
    /**
     * The -1 fallback applies only when arguments are null, because getInt returns a value
     * whenever a bundle exists; newInstance always stores both ids, using -1 by default.
     */
    private val videoId by lazy { arguments?.getInt(VIDEO_ID) ?: -1 }
    private val episodeId by lazy { arguments?.getInt(EPISODE_ID) ?: -1 }
    /**
     * Read with get and a safe cast so a stored null stays null, where getInt would give 0.
     */
    private val replyId by lazy { arguments?.get(REPLY_ID) as? Int }
    private val hint by lazy { arguments?.getString(HINT) }
    private val defaultText by lazy { arguments?.getString(DEFAULT_TEXT) }
    /**
     * Kept only in this field and not in the bundle, so a fragment the framework rebuilds has no
     * callback.
     */
    private var callback: ((Boolean, String?) -> Unit)? = null
    /**
     * Blocks a second send while one is pending; showSendResult clears it.
     */
    private var sending = false
    private var sendTime: Long = 0

    companion object {
        private const val VIDEO_ID = "video_id"
        private const val EPISODE_ID = "episode_id"
        private const val REPLY_ID = "reply_id"
        private const val HINT = "hint"
        private const val DEFAULT_TEXT = "default_text"
        fun newInstance(
            videoId: Int = -1,
            episodeId: Int = -1,
            replyId: Int? = null,
            defaultText: String? = null,
            hint: String? = null,
            callback: ((Boolean, String?) -> Unit)? = null,
        ): MakeCommentDialogFragment {
            return MakeCommentDialogFragment().apply {
                this.callback = callback
                // replyId may be null, and a null entry reads back as null in replyId.
                arguments = bundleOf(
                    VIDEO_ID to videoId,
                    EPISODE_ID to episodeId,
                    REPLY_ID to replyId,
                    DEFAULT_TEXT to defaultText,
                    HINT to hint
                )
            }
        }
    }

    /**
     * 判断是否能发送评论，
     */
    private fun validateContent(content: String?): Boolean {
        // 评论不能为空
        if (content.isNullOrEmpty() || content.isBlank()) {
            // Any null, empty or whitespace-only text stops the send with this toast.
            Toast.makeText(context, R.string.comment_content_not_empty_hint, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun checkIds() {
        // Both ids count as set at 0 or more, so a bare newInstance() with both ids at -1 throws
        // here.
        if (videoId < 0 && episodeId < 0) throw IllegalArgumentException("videoId and episodeId not set error ，please set videoId or episodeId: videoId:$videoId,episodeId:$episodeId")
    }


    // 距离发送满 700ms 还需等待的时间
    private val remainingDelay: Long get() = (System.currentTimeMillis() - sendTime).let { diff -> if (diff < 700) 700 - diff else 0L }
    /**
     * Runs for success and failure alike, showing the server's message when present or else a
     * default string. sendSuccess records the outcome for onDismiss.
     */
    private fun showSendResult(sendResult: CommentSendResult) {
        LoadingDialogs.dismiss(this@MakeCommentDialogFragment, "LoadingDialogFragment")//关闭在发送等待对话框
        sending = false
        if (sendResult.isSuccess) {
            if (!sendResult.message.isNullOrEmpty()) Toast.makeText(context, sendResult.message, Toast.LENGTH_SHORT).show() else Toast.makeText(context, R.string.comment_send_success, Toast.LENGTH_SHORT).show()
            sendSuccess = true
        } else {
            if (!sendResult.message.isNullOrEmpty()) Toast.makeText(context, sendResult.message, Toast.LENGTH_SHORT).show() else Toast.makeText(context, R.string.comment_send_failed, Toast.LENGTH_SHORT).show()
            sendSuccess = false
        }
        // Clearing before dismissing means the callback gets an empty string after any send.
        editMsg!!.setText("")
        this@MakeCommentDialogFragment.dismissAllowingStateLoss()
    }

    /**
     * Looked up on each access, so it is null once the view is gone.
     */
    private val editMsg: EditText? get() = view?.findViewById(R.id.comment_edit)

    private fun showKeyboard() {
        editMsg?.apply {
            // The 100 ms delay lets the window attach before focusing; editMsg is read again
            // inside in case the view changed.
            postDelayed({
                editMsg?.apply {
                    requestFocus()
                    val imm =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }, 100)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showKeyboard()
        // Reset so only a send made during this showing reports success.
        sendSuccess = false
        hint?.let { if (it.isNotEmpty()) editMsg!!.hint = it }
        defaultText?.let {
            editMsg!!.apply {
                setText(it)
                setSelection(it.length)
            }
        }
        view!!.findViewById<AppCompatImageView>(R.id.comment_send).setOnClickListener {
            Analytics.trackEvent("make_comment.send.0")
            // Logged-out users get the login screen instead, tagged with the same analytics id.
            if (AccountManager.isLoggedIn()) {
                val content = editMsg!!.text?.toString()
                // validateContent runs before the sending check, so blank text shows its toast
                // even while a send is pending.
                if (validateContent(content) && !sending) {
                    sending = true
                    LoadingDialogs.show(this@MakeCommentDialogFragment, LoadingDialogFragment.newInstance(), "LoadingDialogFragment")
                    sendTime = System.currentTimeMillis()
                    // content is non-null here because validateContent returns false for null.
                    viewModel.sendComment(videoId, episodeId, replyId, content!!)
                }
            } else context?.let { TabFragmentFactory.showLogin(it, Analytics.formatSpmId("make_comment.send.0"), childFragmentManager) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CommentTheme_FullWidthDialogTheme)
        // Runs in onCreate so a bad instance fails before any view is built.
        checkIds()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_make_comment_dialog_fragment, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also fires when the user closes without sending, with sendSuccess false and the unsent
        // text.
        callback?.invoke(sendSuccess, editMsg!!.text?.toString())
    }

    override fun onStart() {
        super.onStart()
        // Pins the window to the bottom at full width and drops the default background.
        dialog?.window?.apply {
            attributes?.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes = this
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[CommentViewModel::class.java]
        // Observing with viewLifecycleOwner stops delivery once this view is destroyed.
        viewModel.sendResult.observe(viewLifecycleOwner) {
            // If a result arrives 250 ms after sending, remainingDelay is 450, so it shows at 700
            // ms. At 700 ms or later the delay is 0.
            view.postDelayed({
                showSendResult(it)
            }, remainingDelay)
        }
    }
}
