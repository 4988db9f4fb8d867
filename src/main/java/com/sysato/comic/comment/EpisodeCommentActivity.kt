/*
 * Hosts the comment screen for either an episode or a related item, choosing between them by the
 * related_id and episode_id extras, and lets the user post a new comment from the edit view at the
 * bottom. onCreate reads the ids, sets up the toolbar, puts the list fragment from
 * CommentNavigator into the container and wires the send button. A send goes from onSendClicked to
 * submitComment to a CommentApi call, whose answer arrives in requestCallback. On success that
 * callback posts a CommentEvent on the default EventBus so that other subscribers can reload their
 * comments.
 */
package com.sysato.comic.comment

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.layouts.CommentEditView
import com.sysato.comic.models.PostResult
import com.bravovio.web.ResponseCallback
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import app.args.ActivityExtras
import app.auth.AppConfig
import app.account2.UserSession
import app.api2.CommentApi
import app.comment.CommentNavigator
import app.comment.event.CommentEvent
import app.comment.event.CommentType
import app.comic.util2.SpmReporter
import com.blankj.utilcode.util.KeyboardUtils
import app.util2.ColorResolver
import app.dialog4.CancelableDialogFragment
import api.RequestCodes
import extras.PageSource
import org.greenrobot.eventbus.EventBus
import com.sysato.comic.base.ui.R as UiR
import com.bravovio.comic.base.res.R as ResR

class EpisodeCommentActivity : BaseDialogActivity(), PageSource {
    private lateinit var toolbar: Toolbar
    private lateinit var commentEditView: CommentEditView
    /**
     * Each id is -1 when its extra is absent, and -1 means "unset" everywhere in this class.
     */
    private var cartoonId: Int = 0
    private var episodeId: Int = 0
    private var relatedId: Int = 0

    /**
     * The loading dialog cannot be cancelled, so it stays up until requestCallback dismisses it.
     * Other tags go to the base class, and the !! throws if that returns null.
     */
    override fun createDialogFragment(tag: String): Fragment = if (DIALOG_SHOW_LOADING == tag) CancelableDialogFragment().apply {
        isCancelable = false
    } else {
        super.createDialogFragment(tag)!!
    }

    /**
     * Dismisses the loading dialog for any response, then handles only POST_COMMENT. A non-null
     * payload is cast to PostResult. Status "success" resets the hint, broadcasts a refresh and
     * shows a success toast. Otherwise the server message is shown if it is non-empty, or else a
     * generic failure text. A null payload shows the request error toast.
     */
    private val requestCallback = ResponseCallback { response ->
        dismissDialog(DIALOG_SHOW_LOADING)
        if (RequestCodes.POST_COMMENT == response.requestCode) {
            val data = response.data
            if (data != null) {
                val result = data as PostResult
                if ("success" == result.status) {
                    commentEditView.setEditTextHint(ResR.string.comment_input_hint)
                    postCommentRefresh()
                    ToastUtils.showShort(this@EpisodeCommentActivity.getString(ResR.string.comment_send_success))
                } else if (!TextUtils.isEmpty(result.message)) {
                    ToastUtils.showShort(result.message)
                } else {
                    ToastUtils.showShort(this@EpisodeCommentActivity.getString(ResR.string.comment_send_failed))
                }
            } else {
                ToastUtils.showShort(this@EpisodeCommentActivity.getString(ResR.string.request_error))
            }
        }
    }

    /**
     * Posts a Review-type CommentEvent with an empty second argument. This activity has no
     * subscriber of its own, so only other listeners react to it.
     */
    private fun postCommentRefresh() {
        EventBus.getDefault().post(CommentEvent(CommentType.Review, ""))
    }

    private fun onSendClicked(view: View) {
        KeyboardUtils.hideSoftInput(commentEditView)
        submitComment(commentEditView.editTextToString)
    }

    /**
     * The checks run in this order: network, login, then empty text. Each failure returns before
     * showDialog, so the loading dialog is only opened when a request is actually sent.
     */
    private fun submitComment(text: String) {
        if (!AppConfig.networkAvailable) {
            ToastUtils.showShort(this.getString(UiR.string.noNetwork))
            return
        }
        if (!UserSession.hasAccessToken()) {
            showLoginPrompt()
            return
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(this.getString(ResR.string.comment_empty))
            return
        }
        showDialog(DIALOG_SHOW_LOADING)
        // When both ids are set, posting prefers relatedId, as the list fragment below does.
        if (relatedId == -1) {
            // cartoonId is sent as well and can still be -1, because onCreate only requires
            // relatedId or episodeId to be set.
            CommentApi.postEpisodeComment(cartoonId, episodeId, text, requestCallback)
        } else {
            CommentApi.postRelatedComment(relatedId, text, requestCallback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.relatedId = ActivityExtras.getIntExtra(this, savedInstanceState, "related_id", -1)
        this.cartoonId = ActivityExtras.getIntExtra(this, savedInstanceState, "cartoon_id", -1)
        this.episodeId = ActivityExtras.getIntExtra(this, savedInstanceState, "episode_id", -1)
        // At least one of relatedId and episodeId must be set. Otherwise the screen shows an error
        // and closes before the layout is inflated, so the lateinit views are never touched.
        if (this.relatedId == -1 && this.episodeId == -1) {
            ToastUtils.showShort(this.getString(ResR.string.request_error))
            finish()
            return
        }
        setContentView(R.layout.activity_episode_comment)
        toolbar = findViewById(R.id.toolbar)
        toolbar.setTitleTextColor(ColorResolver.getColor(UiR.color.toolbarTitleColor))
        toolbar.setBackgroundResource(ResR.color.toolbar_background)
        // The title depends on episodeId, while the fragment below depends on relatedId. So when
        // both are set, the episode title is shown over the related list.
        if (this.episodeId != -1) {
            toolbar.title = this.getString(ResR.string.episode_comment_title)
        } else {
            toolbar.title = this.getString(ResR.string.comment_title)
        }
        setSupportActionBar(toolbar)
        val supportActionBar: ActionBar? = supportActionBar
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        val fragment: Fragment = if (relatedId != -1) {
            CommentNavigator.`createRelatedCommentFragment`(this, supportFragmentManager, this.relatedId)
        } else {
            CommentNavigator.`createEpisodeCommentFragment`(this, supportFragmentManager, this.episodeId)
        }

        // replace, rather than add, means a recreated activity ends up with a single fragment in
        // the container.
        supportFragmentManager.beginTransaction().replace(R.id.comment_fragment_container, fragment).commit()
        commentEditView = findViewById(R.id.comment_edit_view)
        commentEditView.setSendClickListener { view: View ->
            onSendClicked(view)
        }
        commentEditView.setEditTextHint(ResR.string.comment_input_hint)
        lifecycle.addObserver(PageStatObserver(this, "21"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen with the base class animation instead of using
        // the default up navigation.
        if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves only the set of ids in use: relatedId alone, or cartoonId together with episodeId, all
     * written as strings.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this.relatedId != -1) {
            outState.putString("related_id", this.relatedId.toString())
        } else {
            outState.putString("cartoon_id", this.cartoonId.toString())
            outState.putString("episode_id", this.episodeId.toString())
        }
    }

    override fun getSpmId(): String = SpmReporter.buildMainSpm("episode_comment.0.0")

    /**
     * Makes the same choice of ids as onSaveInstanceState, but stores them as Int values.
     */
    override fun getExtras(): Bundle = Bundle().apply {
        if (relatedId != -1) {
            putInt("related_id", relatedId)
        } else {
            putInt("cartoon_id", cartoonId)
            putInt("episode_id", episodeId)
        }
    }

    override fun enable(): Boolean = true

    companion object {
        private const val DIALOG_SHOW_LOADING = "show_loading"
    }
}
