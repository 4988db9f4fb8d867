/*
 * Shows a comment input dialog pinned to the bottom of the screen, posts the comment for a video
 * or episode through CommentViewModel, and reports the outcome to the caller. newInstance puts the
 * ids and texts into arguments, which are read lazily and checked in onCreate; the view binding
 * exists only between onCreateView and onDestroyView. A send checks login and content, adds a
 * child progress dialog, records the start time and posts. The view model's result is handled only
 * once at least 700 ms have passed since the send: it shows a toast, clears the text and
 * dismisses, and onDismiss then hands submitSucceeded and the current text to the dismiss
 * callback.
 */
package com.sysato.comic.comment

import app.account2.UserSession
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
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
import com.sysato.comic.kotlin.ApiPostResult
import app.comment.CommentNavigator
import app.comment.CommentViewModel
import databinding.AccountRequest
import app.dialog4.CancelableDialogFragment
import app.comic.util2.SpmReporter

class CommentDialogFragment : DialogFragment() {

    /**
     * Non-null only while the view exists; requireBinding asserts this with !!.
     */
    private var binding: AccountRequest? = null
    private lateinit var mViewModel: CommentViewModel

    /**
     * Kept only in memory, not in arguments, so a fragment recreated by the system has no
     * callback.
     */
    private var dismissCallback: ((isSubmit: Boolean, content: String?) -> Unit)? = null

    /**
     * Set only by handleResult and reset in onActivityCreated.
     */
    private var submitSucceeded = false

    fun setDismissCallback(dismissCallback: ((isSubmit: Boolean, content: String?) -> Unit)?) {
        this.dismissCallback = dismissCallback
    }

    private val defaultText: String? by lazy { arguments?.getString("default_text") }

    private val hint: String? by lazy { arguments?.getString("hint") }

    /**
     * Bundle.getInt returns 0 for a missing key, so -1 applies only when arguments itself is null.
     */
    private val episodeId: Int by lazy { arguments?.getInt("episode_id") ?: -1 }

    private val videoId: Int by lazy { arguments?.getInt("video_id") ?: -1 }

    /**
     * Blocks a second post while one is in flight; handleResult clears it.
     */
    private var isSending = false
    private var sendStartTime: Long = 0


    companion object {
        /**
         * Callers must pass a non-negative videoId or episodeId, or onCreate throws; the listener
         * is attached directly, and everything else goes into arguments.
         */
        fun newInstance(
            videoId: Int = -1,
            episodeId: Int = -1,
            dataId: Int? = null,
            defaultText: String? = null,
            hint: String? = null,
            listener: ((isSubmit: Boolean, content: String?) -> Unit)? = null
        ): CommentDialogFragment {
            val fragment = CommentDialogFragment().apply {
                setDismissCallback(listener)
                arguments = bundleOf(
                    "video_id" to videoId,
                    "episode_id" to episodeId,
                    "reply_id" to dataId,
                    "default_text" to defaultText,
                    "hint" to hint
                )
            }
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CommentInputDialog)

         // With both ids at their default of -1, require throws IllegalArgumentException here.
         validateArguments()
    }


    private fun validateArguments() {
        require(videoId >= 0 || episodeId >= 0) {
            "videoId and episodeId not set error \uff0cplease set videoId or episodeId: videoId:$videoId,episodeId:$episodeId"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AccountRequest.inflate(inflater, container, false)

        return requireBinding().root
    }

    /**
     * The 100 ms delay gives the view time to be attached before focus is requested and the
     * keyboard is shown.
     */
    private fun focusInputDelayed() {
        binding?.commentEdit?.postDelayed({
            showSoftKeyboard()
        }, 100)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        focusInputDelayed()
        submitSucceeded = false
        if (!hint.isNullOrEmpty()) {
            requireBinding().commentEdit.hint = hint
        }
        // Puts the cursor after the prefilled text.
        defaultText?.let {
            requireBinding().commentEdit.setText(it)
            requireBinding().commentEdit.setSelection(it.length)
        }

        requireBinding().sendButton.setOnClickListener {
            onSendClicked()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModelProvider is scoped to this fragment, so the view model lives as long as the
        // dialog does.
        mViewModel = ViewModelProvider(this)[CommentViewModel::class.java]

        // Keep the progress dialog visible for a minimum time before showing the result
        mViewModel.postResult.observe(viewLifecycleOwner, { result ->
            view.postDelayed({
                // The !! assumes postResult never emits null.
                handleResult(result!!)
            }, getRemainingDelay())
        })

        requireBinding().commentEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Only the icon changes; empty or blank text is still rejected at send time by
                // isContentValid.
                if ((s?.length ?: 0) > 0) {
                    requireBinding().sendButton.setImageResource(R.drawable.ic_comment_send_enabled)
                } else {
                    requireBinding().sendButton.setImageResource(R.drawable.ic_comment_send_disabled)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After handleResult the text has already been cleared, so the callback gets an empty
        // string; on a manual dismiss it gets whatever was typed.
        dismissCallback?.invoke(submitSucceeded, requireBinding().commentEdit.text?.toString())
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so here it is placed at the bottom, stretched to
        // full width and given a transparent background.
        val window = dialog?.window
        val attributes = window?.attributes
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun requireBinding(): AccountRequest = binding!!

    private fun onSendClicked() {
        SpmReporter.reportClick("make_comment.send.0")
        // Without a token the user is sent to login, and the dialog stays open without posting.
        if (!UserSession.hasAccessToken()) {
            context?.let { CommentNavigator.openLogin(it) }
            return
        }
        val content = requireBinding().commentEdit.text?.toString()

        // isContentValid has already ruled out null, so content!! holds; isSending drops taps made
        // while a post is pending.
        if (isContentValid(content) && !isSending) {
            isSending = true
            showProgressDialog()
            sendStartTime = System.currentTimeMillis()
            mViewModel.postComment(videoId, episodeId, content!!)
        }
    }

    private fun showProgressDialog() {
        val progressDialog = CancelableDialogFragment()
        // The tag is how dismissProgressDialog finds this fragment again.
        childFragmentManager.beginTransaction().add(progressDialog, "make_dialog_progress").commit()
    }

    private fun showSoftKeyboard() {
        binding?.run {
            val editText = commentEdit
            editText.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun handleResult(result: ApiPostResult) {
        dismissProgressDialog()
        isSending = false
        if (result.isSuccess) {
            if (!result.message.isNullOrEmpty()) {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, com.bravovio.comic.base.res.R.string.comment_send_success, Toast.LENGTH_SHORT).show()
            }
            submitSucceeded = true
        } else {
            if (!result.message.isNullOrEmpty()) {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, com.bravovio.comic.base.res.R.string.comment_send_failed, Toast.LENGTH_SHORT).show()
            }
            submitSucceeded = false
        }
        // The text is cleared before dismissal, whether the post succeeded or failed.
        binding?.commentEdit?.setText("")
        dismissAllowingStateLoss()
    }

    private fun dismissProgressDialog() {
        // Does nothing if the progress dialog is already gone or has a different type.
        val f = childFragmentManager.findFragmentByTag("make_dialog_progress")
        if (f is CancelableDialogFragment) {
            childFragmentManager.beginTransaction().remove(f).commit()
        }
    }

    private fun isContentValid(content: String?): Boolean {
        // Empty or whitespace-only text shows a toast and rejects the send.
        if (content.isNullOrEmpty() || content.isBlank()) {
            Toast.makeText(context, com.bravovio.comic.base.res.R.string.comment_content_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun getRemainingDelay(): Long {
        val elapsed = System.currentTimeMillis() - sendStartTime
        // For example, a result arriving 250 ms after the send waits 450 ms more, while one
        // arriving after 900 ms is handled at once.
        return if (elapsed < 700) (700 - elapsed) else 0
    }
}
