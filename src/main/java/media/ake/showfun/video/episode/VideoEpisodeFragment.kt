/*
 * Shows one video episode as a full-page fragment: it draws the title, like, collect, comment,
 * share and danmu controls, and hands playback to PlayerManager, which attaches a player to the
 * view tagged auto_play_container_tag. The create factory stores the host callbacks and passes the
 * ids plus a hash of the VideoInfo. onCreate uses that hash to look the video up in
 * VideoInfoRepository. Messages on a private Handler run the overlay's show-then-auto-hide cycle
 * and the related-recommend panel. onHiddenChanged, onPause and onResume all go through
 * onVisible/onInvisible to start or pause playback. ViewModel LiveData results and account changes
 * flow back into the like, collect and episode views.
 */
package media.ake.showfun.video.episode

import lib.report.source.ReportSource

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.common.core.account.AccountListener
import media.ake.showfun.base.BaseFragment
import app.shared.base.store.VideoInfoRepository
import media.ake.showfun.event.VideoInfoChangedEvent
import media.ake.showfun.model.VideoInfo
import app.shared.base.share.ShareActions
import app.shared.core.text.CountFormatter
import app.player3.DanmuSwitch
import app.common.core.video.effect.LikeEffect
import extensions.findFragmentManager as hostFragmentManager
import app.common.core.video.overlay.OverlayController
import app.common.core.video.player.PlayerManager
import app.shared.core.video.player.PlaybackController as VideoPlayer
import app.common.core.video.unlock.listener.PlayStateListener
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.navigation.TabFragmentFactory

import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar
import com.bravovio.context.AppContext

import lib.log.core.Logger

import media.ake.showfun.manager.AccountManager
import media.ake.showfun.menu.MenuDialogFragment
import media.ake.showfun.menu.MenuInfo
import media.ake.showfun.menu.ShareInfo
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R
import media.ake.showfun.video.player.PlayerFragment
import media.ake.showfun.video.player.danmu.DanMuAddDialogFragment
import media.ake.showfun.video.widget.PlayerLoadingView
import media.ake.showfun.video.widget.VideoCustomRatioFrameLayout
import media.ake.showfun.widget.RelatedRecommendView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * As a ReportSource, every analytics call here takes its payload from getReportBundle (video id,
 * episode id, episode index) and its page id from getSpmId.
 */
class VideoEpisodeFragment : BaseFragment(), ReportSource {
    /**
     * Resolved in onCreate from VideoInfoRepository. It stays null when the hash lookup fails, and
     * then most view updates and actions do nothing.
     */
    private var videoInfo: VideoInfo? = null
    /**
     * The entry in videoInfo.episodes whose id matches the argument. The currentEpisodeLiveData
     * observer and the account listener mutate it in place, so the views always read this object.
     */
    private var episode: VideoEpisode? = null
    /**
     * Set only when PlayerManager.attach returns a player in addFirstView. Every use goes through
     * ?. so calls made before attachment do nothing.
     */
    private var player: VideoPlayer? = null
    /**
     * This callback and the ones down to overlayController are assigned only by create and are
     * never read from arguments.
     */
    private var onPlayCompleted: (() -> Unit)? = null
    private var onPlaylistClick: ((VideoEpisode?) -> Unit)? = null
    private var playStateListener: PlayStateListener? = null
    private var onPlayerReady: ((VideoPlayer) -> Unit)? = null
    private var onCollectChanged: ((VideoInfo) -> Unit)? = null
    private var onFirstFrame: ((VideoInfo?) -> Unit)? = null
    /**
     * While it reports isShowing, a single tap on the overlay area only hides it and does not
     * toggle playback or the controls.
     */
    private var overlayController: OverlayController? = null
    /**
     * The tv_retry view inside retry_container. Each playback error replaces its click listener,
     * so hideRetry's performClick always reruns the most recent retry lambda.
     */
    private var retryView: View? = null
    private lateinit var motionLayout: MotionLayout
    private lateinit var relatedRecommendView: RelatedRecommendView
    /**
     * Makes the related-recommend panel expand at most once per visible period. pausePlayer resets
     * it to false.
     */
    private var relatedLoaded = false
    /**
     * Mirrors the last onHiddenChanged value, so onPause/onResume leave a hidden fragment alone.
     */
    private var hidden = false
    /**
     * Last resize mode reported by the aspect ratio listener, starting at 1. addFirstView applies
     * it to a player created after the ratio was reported.
     */
    private var resizeMode = 1
    /**
     * Unsent danmu draft: the input dialog is opened with it and writes edits back through its
     * callback, so text survives closing and reopening.
     */
    private var danmuText = ""
    /**
     * Scoped to this fragment through ViewModelProvider(this), and created on first access.
     */
    private val viewModel: VideoEpisodeViewModel by lazy {
        ViewModelProvider(this).get(VideoEpisodeViewModel::class.java)
    }
    private lateinit var handler: Handler
    private val logger = Logger.tag("video_episode")

    /**
     * Message loop for the overlay. HIDDEN hides the controls, SHOW shows them, DELAYED shows them
     * and queues HIDDEN 5000 ms later, and HIDE_RELATED collapses the related panel. Unknown codes
     * return false so the Handler's own handling still runs.
     */
    init {
        handler = Handler(Handler.Callback { msg ->
            when (msg.what) {
                MSG_HIDDEN_CONTROLLER -> {
                    setOverlayVisible()
                }
                MSG_SHOW_CONTROLLER -> {
                    showOverlay()
                }
                MSG_DELAYED_HIDDEN_CONTROLLER -> {
                    showOverlay()
                    // Callers post DELAYED only after hideController has removed any queued
                    // HIDDEN, so each new tap restarts the 5 s countdown rather than stacking
                    // several hides.
                    handler.sendEmptyMessageDelayed(MSG_HIDDEN_CONTROLLER, 5000L)
                }
                MSG_HIDE_RELATED -> {
                    motionLayout.transitionToStart()
                }
                else -> return@Callback false
            }
            // Returning true marks the message as handled.
            true
        })
    }

    /**
     * On logout it clears the collect and like flags locally and redraws without animation. On
     * login it refetches the episode, so the server's liked state and counts arrive through
     * currentEpisodeLiveData. It is added in onActivityCreated and removed in onDestroy.
     */
    private val accountListener = object : AccountListener {
        override fun onLoginStatusChanged(loggedIn: Boolean) {
            if (!loggedIn) {
                videoInfo?.collectStatus = 0
                episode?.liked = 0
                updateLikeInfo(false)
                updateCollectState(videoInfo)
            } else {
                viewModel.getCurrentVideoEpisode(videoInfo?.id, episode?.episodeNum)
            }
        }
    }

    /**
     * Resolves against the fragment's root view and returns null when there is none, so a handler
     * message or player callback arriving without a view becomes a no-op.
     */
    private fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    /**
     * Only cancels the queued overlay messages and changes no view. Callers use it to reset the
     * timer before posting a new message.
     */
    private fun hideController() {
        // 取消所有待处理的控制层显示/隐藏消息
        handler.removeMessages(MSG_HIDDEN_CONTROLLER)
        handler.removeMessages(MSG_SHOW_CONTROLLER)
        handler.removeMessages(MSG_DELAYED_HIDDEN_CONTROLLER)
    }

    /**
     * Hides every overlay control. With changeLayout false and the overlay on screen it uses
     * INVISIBLE, so nothing shifts while scrubbing; onScrubStop later checks for INVISIBLE to know
     * the controls should come back. Handler-driven hides use the default true and get GONE.
     */
    private fun setOverlayVisible(changeLayout: Boolean = true) {
        hideController()
        // 不改变布局且叠层正在显示时只做 INVISIBLE，否则 GONE
        val overlay = findViewById<FrameLayout>(R.id.overlay)
        // Example: when a scrub starts with the overlay shown, the result is INVISIBLE. When the 5
        // s timer fires, the result is GONE.
        val visibility =
            if (!changeLayout && overlay != null && overlay.isShown) View.INVISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.overlay)?.visibility = visibility
        findViewById<RelativeLayout>(R.id.like_container)?.visibility = visibility
        findViewById<RelativeLayout>(R.id.comment_container)?.visibility = visibility
        findViewById<RelativeLayout>(R.id.share_container)?.visibility = visibility
        findViewById<ImageView>(R.id.playlist)?.visibility = visibility
        findViewById<TextView>(R.id.episode_title)?.visibility = visibility
        findViewById<TextView>(R.id.title)?.visibility = visibility
        findViewById<LottieAnimationView>(R.id.collect)?.visibility = visibility
        // 控制层隐藏后展开相关推荐，5 秒后收起
        videoInfo?.let { info ->
            info.relatedRecommend?.let { related ->
                if (relatedLoaded) return
                // Runs only when videoInfo has a relatedRecommend and the panel has not opened yet
                // in this visible period. It binds the view, expands the MotionLayout and queues a
                // collapse 5000 ms later. The return leaves the whole method.
                relatedLoaded = true
                relatedRecommendView.bind(
                    related,
                    HiddenDescLambda1(related, this),
                    HiddenDescLambda2(related, this))
                motionLayout.transitionToEnd()
                handler.sendEmptyMessageDelayed(MSG_HIDE_RELATED, 5000L)
            }
        }
    }

    /**
     * Inverse of setOverlayVisible for the action buttons and titles, but it sets the collect
     * button to GONE here as well.
     */
    private fun showOverlay() {
        findViewById<FrameLayout>(R.id.overlay)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.like_container)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.comment_container)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.share_container)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.playlist)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.episode_title)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.collect)?.visibility = View.GONE
        val fakeSeekBar = findViewById<DefaultTimeBar>(R.id.fake_seek_bar)
        // The real seek bar is shown only once the fake placeholder bar is off screen, which
        // onFirstFrame arranges.
        if (fakeSeekBar != null && !fakeSeekBar.isShown) {
            findViewById<PlayerControlView>(R.id.real_seekbar)?.visibility = View.VISIBLE
        }
        // Drops any queued collapse and collapses at once, so showing the controls always folds
        // the related panel away.
        handler.removeMessages(MSG_HIDE_RELATED)
        handler.sendEmptyMessage(MSG_HIDE_RELATED)
    }

    /**
     * Starts a fresh overlay cycle: cancel pending messages, then show now and hide after 5 s.
     */
    private fun showController() {
        hideController()
        handler.sendEmptyMessage(MSG_DELAYED_HIDDEN_CONTROLLER)
    }

    /**
     * Time labels shown only during a scrub. onScrubStart fills them from the player's position
     * and duration views.
     */
    private fun showSeekPos() {
        findViewById<TextView>(R.id.seek_pos)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.seek_separate)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.seek_duration)?.visibility = View.VISIBLE
    }

    private fun hideSeekPos() {
        findViewById<TextView>(R.id.seek_pos)?.visibility = View.GONE
        findViewById<TextView>(R.id.seek_separate)?.visibility = View.GONE
        findViewById<TextView>(R.id.seek_duration)?.visibility = View.GONE
    }

    /**
     * Leaves the waiting state: hides the play button, starts the loading indicator and the
     * overlay cycle, then attaches the player.
     */
    private fun addPlayView() {
        findViewById<ImageView>(R.id.play_btn)?.visibility = View.GONE
        findViewById<PlayerLoadingView>(R.id.page_loading)?.showDelayed()
        findViewById<PlayerLoadingView>(R.id.page_loading)?.playAnimation()
        showController()
        addFirstView()
    }

    /**
     * autoPlayPending is shared by all instances and nothing here resets it, so after the first
     * user click or episode switch every later page plays at once. shouldAutoPlay is evaluated
     * only when the flag is still false, so lastEpisodeId stops updating after that.
     */
    private fun preparePlay() {
        // 未处于自动播放状态时，显示播放按钮等待用户点击
        if (!autoPlayPending && !shouldAutoPlay()) {
            findViewById<PlayerLoadingView>(R.id.page_loading)?.hideLoading()
            findViewById<PlayerLoadingView>(R.id.page_loading)?.pauseAnimation()
            findViewById<ImageView>(R.id.play_btn)?.visibility = View.VISIBLE
            // The first tap attaches the player. It then replaces its own listener so later taps
            // only toggle play and pause.
            findViewById<ImageView>(R.id.play_btn)?.setOnClickListener {
                autoPlayPending = true
                addPlayView()
                findViewById<ImageView>(R.id.play_btn)?.visibility = View.GONE
                findViewById<ImageView>(R.id.play_btn)?.setOnClickListener {
                    player?.togglePlay()
                }
            }
        } else {
            addPlayView()
        }
    }

    /**
     * Attaches the player into the tagged container with the real seek bar. The listener below
     * converts player events into loading, retry, play-button and history updates.
     */
    private fun addFirstView() {
        val container = view?.findViewWithTag<ViewGroup>("auto_play_container_tag")
        val seekBar = findViewById<PlayerControlView>(R.id.real_seekbar)
        val create =
            PlayerManager.attach(hostFragmentManager(), container, seekBar, videoInfo?.id, episode,
                object : PlayerFragment.PlayerListener {
                    // Tells a buffering stall from a real pause: when playback stops during
                    // buffering the loading view is shown rather than the play button.
                    private var bufferingState = false

                    // Notifies the host that playback stopped, shows the error page and reports
                    // it. The retry lambda is captured into retryView's listener, and tapping it
                    // shows loading before calling it.
                    override fun onPlaybackError(type: Int, retry: (() -> Unit)?) {
                        playStateListener?.onPlayStateChanged(episode, false)
                        findViewById<PlayerLoadingView>(R.id.page_loading)?.hideLoading()
                        findViewById<View>(R.id.retry_container)?.visibility = View.VISIBLE
                        Analytics.report("video_episode.error_view.0", getReportBundle())

                        retryView?.setOnClickListener {
                            findViewById<PlayerLoadingView>(R.id.page_loading)?.showDelayed()
                            Analytics.report("video_episode.error_view.retry_btn", getReportBundle())
                            retry?.invoke()
                        }
                    }

                    override fun onPrepared() {
                        findViewById<View>(R.id.retry_container)?.visibility = View.GONE
                    }

                    // Saves history on every state change with the current position. ENDED calls
                    // onPlayCompleted only when eof is true and no comment dialog is open.
                    override fun onStateChanged(eof: Boolean, status: Int, position: Long) {
                        logger.log("onPlayStatusChanged = $status")
                        viewModel.saveHistory(videoInfo?.title, videoInfo?.author, videoInfo?.id, episode, position)
                        when (status) {
                            Player.STATE_BUFFERING -> {
                                bufferingState = true
                                findViewById<PlayerLoadingView>(R.id.page_loading)?.showDelayed()
                            }
                            Player.STATE_READY -> {
                                bufferingState = false
                                findViewById<PlayerLoadingView>(R.id.page_loading)?.hideLoading()
                            }
                            Player.STATE_ENDED -> {
                                if (isCommentDialogShowing()) return
                                if (eof) {
                                    onPlayCompleted?.invoke()
                                }
                            }
                        }
                    }

                    // Toggling play while the error page is up performs the retry click.
                    override fun onPlayToggle() {
                        hideRetry()
                    }

                    // Swaps the fake seek bar for the enabled real one, starts the overlay cycle
                    // and saves history. If the episode counts as new relative to
                    // historyEpisodeIndex, it reports it and passes a lambda that calls
                    // onFirstFrame with videoInfo.
                    override fun onFirstFrame(position: Long) {
                        findViewById<PlayerControlView>(R.id.real_seekbar)?.visibility = View.VISIBLE
                        findViewById<PlayerControlView>(R.id.real_seekbar)?.isEnabled = true
                        findViewById<DefaultTimeBar>(R.id.fake_seek_bar)?.visibility =
                            View.GONE
                        showController()
                        viewModel.saveHistory(videoInfo?.title, videoInfo?.author, videoInfo?.id, episode, position)
                        episode?.let {
                            if (it.isNewHistory(videoInfo?.historyEpisodeIndex)) {
                                viewModel.reportLatestEpisodePlayed(videoInfo?.id) {
                                    onFirstFrame?.invoke(videoInfo)
                                }
                            }
                        }
                    }

                    // Playing hides loading, the play button and the error page, and notifies the
                    // host. Stopping shows loading if buffering. Otherwise it shows the play
                    // button when the fragment is visible and notifies the host of the pause.
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        logger.log("onIsPlayingChanged = $isPlaying")
                        if (isPlaying) {
                            findViewById<PlayerLoadingView>(R.id.page_loading)?.hideLoading()
                            findViewById<ImageView>(R.id.play_btn)?.visibility = View.GONE
                            playStateListener?.onPlayStateChanged(episode, true)
                            findViewById<View>(R.id.retry_container)?.visibility =
                                View.GONE
                        } else {
                            if (bufferingState) {
                                findViewById<PlayerLoadingView>(R.id.page_loading)?.showDelayed()
                            } else {
                                if (isVisible) {
                                    findViewById<ImageView>(R.id.play_btn)?.visibility = View.VISIBLE
                                }
                                playStateListener?.onPlayStateChanged(episode, false)
                            }

                        }
                    }
                })
        // attach can return null. Only a real player is stored, handed to onPlayerReady and given
        // the stored resizeMode.
        if (create != null) {
            player = create
            onPlayerReady?.invoke(create)
            player?.setResizeMode(resizeMode)
        }
        // If an error page is already shown when attaching, this triggers its retry.
        hideRetry()
    }

    private fun hideRetry() {
        // 错误页正在显示时，自动触发一次重试
        val retryContainer = findViewById<View>(R.id.retry_container)
        // isShown is true only when the view and all its ancestors are visible, so a hidden or
        // detached page does not retry.
        if (retryContainer != null && retryContainer.isShown) {
            retryView?.performClick()
        }
    }

    private fun onOverlayClick() {
        hideController()
        // 叠层显示时隐藏，否则显示后延时隐藏
        val visiable = findViewById<FrameLayout>(R.id.overlay)
        // Example: a tap while the overlay is shown posts HIDDEN and hides it immediately. A tap
        // while it is hidden posts DELAYED, which shows it and hides it again after 5 s.
        handler.sendEmptyMessage(if (visiable != null && visiable.isShown) MSG_HIDDEN_CONTROLLER else MSG_DELAYED_HIDDEN_CONTROLLER)
    }

    private fun onLikeClick() {
        val bundle = getReportBundle()
        // is_cancel records the state before the toggle. getReportBundle() builds a new Bundle on each
        // access, so this key does not leak into other reports.
        bundle.putBoolean("is_cancel", episode?.isLiked == true)
        Analytics.trackClick("video_episode.like_btn.0", bundle)
        // The login gate uses REQUEST_CODE_LIKE. onActivityResult sends that code back to
        // onLikeClick on RESULT_OK, so the click is reported again and the toggle reruns.
        TabFragmentFactory.requireLogin(this, REQUEST_CODE_LIKE, "video_episode.like_btn.0") {
            // 已点赞则取消点赞，否则点赞
            if (episode?.isLiked == true) {
                // The outcome arrives through likeResultLiveData, which animates the icon. The
                // episode object is not changed here.
                viewModel.dislike(episode, videoInfo?.id, episode?.id)
            } else {
                viewModel.like(episode, videoInfo?.id, episode?.id)
            }
        }
    }

    /**
     * Same gate-and-toggle flow as likes, keyed on collectStatus 1. It also restarts the overlay
     * timer. The collect button's click listener calls it.
     */
    private fun onCollectClick() {
        showController()
        val bundle = getReportBundle()
        bundle.putBoolean("is_cancel", videoInfo?.collectStatus == 1)
        Analytics.trackClick("video_episode.collect_btn.0", bundle)
        // 已收藏则取消收藏，否则添加收藏
        TabFragmentFactory.requireLogin(this, REQUEST_CODE_COLLECT, "video_episode.collect_btn.0") {
            // Local copy so the null check holds inside the lambda. With no videoInfo the action
            // does nothing.
            val info = videoInfo
            if (info != null) {
                if (info.collectStatus == 1) {
                    viewModel.cancelCollect(info)
                } else {
                    viewModel.collect(info)
                }
            }
        }
    }

    /**
     * Plays the heart effect at the touch point only when a MotionEvent exists. The
     * onActivityResult replay passes null and skips it. After login it only likes and never
     * unlikes.
     */
    private fun likeFromDoubleTap(event: MotionEvent?) {
        event?.let {
            LikeEffect.play(hostFragmentManager(),
                findViewById<FrameLayout>(R.id.play_container),
                it)
        }
        Analytics.trackClick("video_episode.like_double_tap.0", getReportBundle())
        TabFragmentFactory.requireLogin(this, REQUEST_CODE_DOUBLE_TAP, "video_episode.like_double_tap.0") {
            // 双击只点赞，不取消点赞
            val video = episode
            if (video != null && !video.isLiked) {
                viewModel.like(episode, videoInfo?.id, episode?.id)
            }
        }
    }

    /**
     * Cancels overlay timers, freezes the loading animation, hides the play button and pauses
     * through PlayerManager.
     */
    private fun onInvisible() {
        hideController()
        findViewById<PlayerLoadingView>(R.id.page_loading)?.pauseAnimation()
        findViewById<ImageView>(R.id.play_btn)?.visibility = View.GONE
        pausePlayer()
    }

    /**
     * Resyncs the collect icon, runs preparePlay (attach the player or show the play button) and
     * applies the danmu switch, then unpauses the attached container.
     */
    private fun onVisible() {
        updateCollectState(videoInfo)
        preparePlay()
        updateDanmuInfo()
        PlayerManager.setPaused(false,
            hostFragmentManager(),
            view?.findViewWithTag<ViewGroup>("auto_play_container_tag"))
    }

    /**
     * Resets relatedLoaded so the panel can expand again, collapses the panel immediately and
     * pauses the player in the tagged container.
     */
    private fun pausePlayer() {
        relatedLoaded = false
        handler.removeMessages(MSG_HIDE_RELATED)
        handler.sendEmptyMessage(MSG_HIDE_RELATED)
        PlayerManager.setPaused(true,
            hostFragmentManager(),
            view?.findViewWithTag<ViewGroup>("auto_play_container_tag"))
    }

    /**
     * Does nothing when there is no host fragment manager. The menu is built from the current
     * episode's shareInfo.
     */
    private fun onDetailMenuClicked() {
        val manager = hostFragmentManager()
        if (manager != null) {
            MenuDialogFragment.show(manager,
                "DETAIL_MENU_DIALOG_TAG",
                createMenuInfo(episode?.shareInfo))
        }
    }

    /**
     * Builds a title plus up to three items. Facebook appears only with a non-empty link, TikTok
     * only with a non-empty video list, and "more" always appears. Example: a TikTok list of two
     * entries is shared as two lines joined with a newline.
     */
    private fun createMenuInfo(shareInfo: ShareInfo?): MenuInfo {
        val builder = MenuInfo.Builder()
        builder.addTitle(getString(R.string.base_ui_cmui_all_share_to))
        shareInfo?.fb?.let { fb ->
            if (!fb.link.isNullOrEmpty()) {
                val label = AppContext.getApplication().getString(R.string.base_ui_cmui_all_share_to_fb)
                builder.addItem(label, R.drawable.base_menu_ic_share_facebook) {
                    ShareActions.shareTo(this,
                        shareInfo.fb?.link,
                        Analytics.formatSpmId("video_episode.share_menu.fb"))
                }
            }
        }
        shareInfo?.tiktok?.let { tiktok ->
            if (!tiktok.videos.isNullOrEmpty()) {
                val label = AppContext.getApplication().getString(R.string.base_ui_cmui_all_share_to_tiktok)
                builder.addItem(label, R.drawable.base_menu_ic_share_tictok) {
                    ShareActions.share(context,
                        shareInfo.tiktok?.videos?.joinToString("\n"))
                }
            }
        }
        val label = AppContext.getApplication().getString(R.string.base_ui_cmui_all_share_to_more)
        builder.addItem(label, R.drawable.base_menu_ic_share_more) {
            ShareActions.share(context, shareText())
        }
        return builder.build()
    }

    /**
     * Text for the "more" item. It comes from shareInfoV1, not from the shareInfo that drives the
     * other items.
     */
    private fun shareText(): String? {
        return episode?.shareInfoV1?.content
    }

    private fun errorMessage(message: String?): String {
        // 提示信息为空时使用默认的网络错误提示
        if (message.isNullOrEmpty()) {
            return resources.getString(R.string.network_error)
        }
        return message
    }

    /**
     * True only when a fragment with the comment-dialog tag exists in the host fragment manager
     * and is added.
     */
    private fun isCommentDialogShowing(): Boolean {
        val fragment = hostFragmentManager()?.findFragmentByTag("DIALOG_VIDEO_COMMENT_TAG") ?: return false
        return fragment.isAdded
    }

    /**
     * Builds a new Bundle on each call, and missing ids are stored as null values.
     */
    override fun getReportBundle(): Bundle {
        return bundleOf(Pair("video_id", videoInfo?.id),
            Pair("episode_id", episode?.id),
            Pair("episode_index", episode?.episodeNum))
    }

    override fun getSpmId(): String = Analytics.formatSpmId("video_episode.0.0")

    /**
     * The hidden state is stored before acting so onPause/onResume can check it later.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        logger.log("this: $this onHiddenChanged $hidden")
        this.hidden = hidden
        if (hidden) {
            onInvisible()
        } else {
            onVisible()
        }
    }

    /**
     * Uses companion state shared across pages. An episode that is null counts as id "". Example:
     * the first page stores its id and returns false; the same id again returns false; a different
     * id while a non-empty id is stored is recorded, sets autoPlayPending and returns true.
     */
    private fun shouldAutoPlay(): Boolean {
        val currentEpisodeId = episode?.id ?: ""
        if (currentEpisodeId != lastEpisodeId) {
            if (lastEpisodeId != "") {
                // 切换了分集，之后自动播放
                lastEpisodeId = currentEpisodeId
                autoPlayPending = true
                return true
            }
            lastEpisodeId = currentEpisodeId
        }
        return false
    }

    /**
     * Lifecycle pause and resume use the same onInvisible/onVisible paths as hide/show, but only
     * while the page is not hidden.
     */
    override fun onPause() {
        super.onPause()
        logger.log("onPause()")
        pauseIfVisible()
    }

    override fun onResume() {
        super.onResume()
        logger.log("onResume()")
        resumeIfVisible()
    }

    private fun pauseIfVisible() {
        if (hidden) return
        onInvisible()
    }

    private fun resumeIfVisible() {
        if (hidden) return
        onVisible()
    }

    /**
     * Ignores the event's contents and repaints the collect icon from this page's own videoInfo.
     * Registration happens in onAttach and onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoInfoChangedEvent(event: VideoInfoChangedEvent) {
        updateCollectState(videoInfo)
    }

    /**
     * Replays the gated action after a successful login result and ignores any other result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_LIKE -> {
                onLikeClick()
            }
            REQUEST_CODE_DOUBLE_TAP -> {
                likeFromDoubleTap(null)
            }
            REQUEST_CODE_COLLECT -> {
                onCollectClick()
            }
        }
    }

    /**
     * Shows the formatted count when positive, otherwise the plain "comment" label.
     */
    private fun updateCommentInfo() {
        episode?.let { video ->
            findViewById<TextView>(R.id.comment)?.text =
                if (video.commentCount > 0) CountFormatter.format(video.commentCount) else getString(R.string.comment)
        }
    }

    /**
     * State 0 sets the close icon and shows danmu. State 1 sets the open icon and hides danmu. Any
     * other value changes nothing.
     */
    private fun updateDanmuInfo() {
        when (DanmuSwitch.INSTANCE.danmuSwitchState) {
            0 -> {
                findViewById<ImageView>(R.id.danmu_switcher)!!.setImageResource(R.drawable.ic_danmu_close_24dp)
                player?.setDanmuVisible(true)
            }

            1 -> {
                findViewById<ImageView>(R.id.danmu_switcher)!!.setImageResource(R.drawable.ic_danmu_open_24dp)
                player?.setDanmuVisible(false)
            }
        }
    }

    /**
     * A blank name leaves the previous title text in place.
     */
    private fun updateTitle() {
        episode?.let { video ->
            if (!video.episodeName.isNullOrBlank()) {
                findViewById<TextView>(R.id.episode_title)?.text = video.episodeName
            }
        }
    }

    /**
     * When animated, plays the like animation forward from 0 when liked and backward from 1 when
     * unliked. The count is then updated by the animator listener at the halfway point. When not
     * animated, it jumps to the end frame and updates the count right away.
     */
    private fun updateLikeInfo(animation: Boolean = false) {
        episode?.let { video ->
            if (animation) {
                // 根据点赞状态播放点赞动画
                findViewById<LottieAnimationView>(R.id.like_lottie)?.apply {
                    if (video.isLiked) {
                        this.progress = 0f
                        this.speed = 1f
                        playAnimation()
                    } else {
                        this.progress = 1f
                        this.speed = -1f
                        playAnimation()
                    }
                }
            } else {
                findViewById<LottieAnimationView>(
                    R.id.like_lottie)?.progress = if (video.isLiked) 1f else 0f
                updateLikeNum(
                    video.isLiked,
                    video.likeCount,
                    ResourcesCompat.getColor(requireContext().resources,
                        if (video.isLiked) R.color.color_thumb_up_like else R.color.color_thumb_up_dislike,
                        null))
            }
        }
    }

    /**
     * isSelected records which state the number currently shows. The animator listener compares
     * against it to avoid redundant updates.
     */
    private fun updateLikeNum(liked: Boolean, likeCount: Long, @ColorInt textColor: Int) {
        findViewById<TextView>(R.id.like_num)?.apply {
            this.text = if (likeCount > 0) CountFormatter.format(likeCount) else getString(R.string.like)
            this.isSelected = liked
            setTextColor(textColor)
        }
    }

    /**
     * Treats any Lottie progress above 0 as shown-as-collected. Example: progress 0 while
     * isCollected is true notifies onCollectChanged and plays forward from 0. When icon and state
     * already agree, nothing happens and no callback fires.
     */
    private fun updateCollectInfo() {
        videoInfo?.let { video ->
            val collected = video.isCollected
            val lottieProgress = findViewById<LottieAnimationView>(R.id.collect)!!.progress
            val isCollectionSelected = lottieProgress > 0
            if (isCollectionSelected && !collected) {
                onCollectChanged?.invoke(video)
                // 收藏图标与收藏状态不一致时播放动画切换
                findViewById<LottieAnimationView>(R.id.collect)?.apply {
                    setProgress(1.0f)
                    setSpeed(-1.0f)
                    playAnimation()
                }
            } else if (!isCollectionSelected && collected) {
                onCollectChanged?.invoke(video)
                findViewById<LottieAnimationView>(R.id.collect)?.apply {
                    setProgress(0f)
                    setSpeed(1.0f)
                    playAnimation()
                }
            }
        }
    }

    /**
     * Sets the icon directly with no animation. The speed is set so a later playAnimation runs
     * toward the opposite state. Values other than 0 and 1 leave the icon as it is.
     */
    private fun updateCollectState(videoInfo: VideoInfo?) {
        if (videoInfo == null) return
        when (videoInfo.collectStatus) {
            0 -> {
                // 未收藏
                findViewById<LottieAnimationView>(R.id.collect)?.setProgress(0f)
                findViewById<LottieAnimationView>(R.id.collect)?.setSpeed(1.0f)
            }
            1 -> {
                // 已收藏
                findViewById<LottieAnimationView>(R.id.collect)?.setProgress(1.0f)
                findViewById<LottieAnimationView>(R.id.collect)?.setSpeed(-1.0f)
            }
        }
    }

    /**
     * motionLayout and relatedRecommendView are assigned first because setOverlayVisible and the
     * HIDE_RELATED message use them. The view fill-in, gestures, listeners, observers and the
     * initial fetch follow.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        motionLayout = view.findViewById(R.id.motion_layout)
        relatedRecommendView = view.findViewById(R.id.related_recommend)
        // retryView is the retry button nested in the error container.
        retryView = findViewById<View>(R.id.retry_container)?.findViewById(R.id.tv_retry)
        findViewById<View>(R.id.retry_container)?.setBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.color_player_error_bg, null))

        // 初始化基本信息
        videoInfo?.let { video ->
            if (!video.title.isNullOrBlank()) {
                findViewById<TextView>(R.id.title)?.text = video.title
            }
            updateCollectState(video)
        }

        // 初始化分集信息
        episode?.let { video ->
            video.playerInfo?.let { info ->
                                findViewById<VideoCustomRatioFrameLayout>(
                    R.id.player_placeholder)?.setAspectRatioListener(object :
                    VideoCustomRatioFrameLayout.AspectRatioListener {
                    // Stores the mode for a player created later and applies it to the cover and
                    // any current player. scaleToViewPager decides whether the bottom spacer
                    // shows.
                    override fun onRatioChanged(resizeMode: Int, scaleToViewPager: Boolean) {
                        this@VideoEpisodeFragment.resizeMode = resizeMode
                        findViewById<AspectRatioFrameLayout>(R.id.cover_container)?.resizeMode =
                            resizeMode
                        player?.setResizeMode(resizeMode)
                        findViewById<View>(
                            R.id.video_bottom_placeholder)?.visibility =
                            if (scaleToViewPager) View.VISIBLE else View.GONE
                    }
                })
                // The cover and the player placeholder get the same aspect ratio, so the poster
                // lines up with the video frame.
                findViewById<AspectRatioFrameLayout>(
                    R.id.cover_container)?.setAspectRatio(info.getAspectRatioValue())
                findViewById<VideoCustomRatioFrameLayout>(
                    R.id.player_placeholder)?.setVideoAspectRatio(info.getAspectRatioValue())
            }
            video.playerInfo?.poster?.let { el ->
                if (el.isNotEmpty()) {
                    findViewById<SimpleDraweeView>(R.id.cover)?.setImageURI(el)
                }
            }
            updateLikeInfo(false)
            updateCommentInfo()
            updateTitle()
            updateDanmuInfo()
        }

        // onSingleTapConfirmed fires only after the double-tap timeout, so a double tap likes
        // without also toggling playback.
        val gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    if (overlayController?.isShowing() == true) {
                        overlayController?.hide()
                    } else if (event != null) {
                        if (findViewById<ConstraintLayout>(R.id.overlay_container) != null) {
                            val content = findViewById<ConstraintLayout>(R.id.overlay_container)!!
                            // 点击底部叠层区域切换控制层，其余区域切换播放/暂停
                            if (event.y > content.height - findViewById<FrameLayout>(
                                    R.id.overlay)!!.height
                            ) {
                                onOverlayClick()
                            } else {
                                player?.togglePlay()
                            }
                        }
                    }

                    return super.onSingleTapConfirmed(event)
                }

                override fun onDoubleTap(event: MotionEvent): Boolean {
                    likeFromDoubleTap(event)
                    return super.onDoubleTap(event)
                }
            })

        // The listener returns the detector's result, which decides whether the touch is consumed.
        findViewById<ConstraintLayout>(R.id.overlay_container)?.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        findViewById<ImageView>(R.id.playlist)?.setOnClickListener {
            onPlaylistClick?.invoke(episode)
        }

        // Copies the player's position and duration text into the seek labels. onScrubStart hides
        // the overlay with INVISIBLE and shows the labels. onScrubStop hides the labels and
        // restarts the overlay cycle only if it was INVISIBLE, meaning it was on screen when the
        // scrub began.
        findViewById<DefaultTimeBar>(R.id.exo_progress)?.addListener(object :
            TimeBar.OnScrubListener {
            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                findViewById<TextView>(R.id.seek_pos)?.text =
                    findViewById<TextView>(R.id.exo_position)?.text
            }

            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                findViewById<TextView>(R.id.seek_pos)?.text =
                    findViewById<TextView>(R.id.exo_position)?.text
                findViewById<TextView>(R.id.seek_duration)?.text =
                    findViewById<TextView>(R.id.exo_duration)?.text
                setOverlayVisible(false)
                showSeekPos()
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                findViewById<TextView>(R.id.seek_pos)?.text =
                    findViewById<TextView>(R.id.exo_position)?.text
                hideSeekPos()
                if (findViewById<FrameLayout>(R.id.overlay)?.visibility == View.INVISIBLE) {
                    showController()
                }
            }
        })

        findViewById<ImageView>(R.id.play_btn)?.setOnClickListener {
            player?.togglePlay()
        }

        // The pair's first value 0 or 1 syncs the collect icon, and 2 shows a toast with the
        // message or the default network error text.
        viewModel.collectResultLiveData.observe(viewLifecycleOwner, Observer { pair ->
            val first = pair?.first
            if (first == 0 || first == 1) {
                updateCollectInfo()
            } else if (first == 2) {
                Toast.makeText(context, errorMessage(pair?.second), Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<LottieAnimationView>(
            R.id.collect)?.setOnClickListener {
            Analytics.trackClick("video_episode.collect_btn.0")
            onCollectClick()
        }

        // Same result codes as collect. A success triggers the animated like update.
        viewModel.likeResultLiveData.observe(viewLifecycleOwner, Observer { pair ->
            val first = pair?.first
            if (first == 0 || first == 1) {
                updateLikeInfo(true)
            } else if (first == 2) {
                Toast.makeText(context, errorMessage(pair?.second), Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<TextView>(
            R.id.title)?.setOnClickListener {
            // 点击标题，打开视频详情
            Analytics.trackClick("video_episode.video_title.0", getReportBundle())
            TabFragmentFactory.openVideo(videoInfo?.id ?: "")
        }
        findViewById<RelativeLayout>(
            R.id.like_container)?.setOnClickListener {
            onLikeClick()
        }

        // Example: while liking, the animation runs from 0 to 1, and once the value passes 0.5
        // with the number unselected, the count and color flip. Unliking runs from 1 to 0 and
        // flips below 0.5.
        findViewById<LottieAnimationView>(
            R.id.like_lottie)
            ?.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
                findViewById<AppCompatTextView>(R.id.like_num) ?: return@AnimatorUpdateListener
                val video = episode ?: return@AnimatorUpdateListener
                val value = animator.animatedValue as? Float ?: 0f
                // 动画过半且数字的选中状态与点赞状态不一致时刷新点赞数
                val needUpdate =
                    (video.isLiked && value > 0.5f && !findViewById<AppCompatTextView>(R.id.like_num)!!.isSelected) ||
                        (!video.isLiked && value < 0.5f && findViewById<AppCompatTextView>(R.id.like_num)!!.isSelected)
                if (!needUpdate) {
                    return@AnimatorUpdateListener
                }
                updateLikeNum(video.isLiked,
                    video.likeCount,
                    ResourcesCompat.getColor(requireContext().resources,
                        if (video.isLiked) R.color.color_thumb_up_like else R.color.color_thumb_up_dislike,
                        null))
            })
        // The dialog is shown through childFragmentManager under the tag isCommentDialogShowing
        // searches for.
        findViewById<RelativeLayout>(
            R.id.comment_container)?.setOnClickListener {
            Analytics.trackClick("video_episode.comment_btn.0", getReportBundle())
            val commentDialog = TabFragmentFactory.createCommentDialog(requireContext(),
                hostFragmentManager(),
                videoInfo?.id,
                episode?.id)
            commentDialog?.show(childFragmentManager, "DIALOG_VIDEO_COMMENT_TAG")
        }
        findViewById<RelativeLayout>(
            R.id.share_container)?.setOnClickListener {
            Analytics.trackClick("video_episode.share_btn.0", getReportBundle())
            onDetailMenuClicked()
        }

        // Copies the refreshed fields into the existing episode object so other references see
        // them. Only the title, like and comment views are redrawn, without animation.
        viewModel.currentEpisodeLiveData.observe(viewLifecycleOwner, Observer { info ->
            if (info == null) return@Observer
            episode?.let { video ->
                video.episodeName = info.episodeName
                video.commentCount = info.commentCount
                video.likeCount = info.likeCount
                video.liked = info.liked
                video.shareInfoV1 = info.shareInfoV1
                video.shareInfo = info.shareInfo
                video.playerInfo = info.playerInfo
            }
            updateTitle()
            updateLikeInfo(false)
            updateCommentInfo()
        })

        // Initial refresh of the episode. The result arrives through currentEpisodeLiveData.
        viewModel.getCurrentVideoEpisode(videoInfo?.id, episode?.episodeNum)

        // is_cancel records whether the state was 1 before the toggle. The icon and the danmu
        // visibility are refreshed right after.
        findViewById<FrameLayout>(
            R.id.danmu_switcher_container)!!.setOnClickListener {
            val bundle = getReportBundle()
            bundle.putBoolean("is_cancel", DanmuSwitch.INSTANCE.danmuSwitchState == 1)
            Analytics.trackClick("video_episode.danmuku_btn.0", bundle)
            DanmuSwitch.INSTANCE.toggleDanmuSwitch()
            updateDanmuInfo()
        }
        // Pauses while typing. On close the dialog resumes whenever the player is not playing and
        // adds the danmu only when it was sent with info. It reads the position through a lambda
        // so it gets the time at send.
        findViewById<RelativeLayout>(
            R.id.danmu_container)!!.setOnClickListener {
            Analytics.trackClick("video_episode.danmuku_input.0", getReportBundle())
            // 输入弹幕时暂停播放，关闭输入框后恢复
            if (player?.isPlaying() == true) {
                player?.togglePlay()
            }
            val danMuAddDialogFragment =
                DanMuAddDialogFragment.create(episode?.id,
                    { player?.getCurrentPosition() ?: 0L }, danmuText, { text ->
                        danmuText = text
                    }) { send, info ->
                    if (player?.isPlaying() == false) {
                        player?.togglePlay()
                    }
                    if (send && info != null) {
                        player?.addDanMu(info)
                    }
                }
            danMuAddDialogFragment.show(parentFragmentManager, "DIALOG_VIDEO_DAN_MU_TAG")
        }
    }

    /**
     * Releases the player again, even though onDestroyView already did, removes the account
     * listener and cancels queued overlay messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        PlayerManager.release(hostFragmentManager())
        AccountManager.removeListener(accountListener)
        hideController()
    }


    /**
     * Releases the player and cancels messages once the views go away, since the views those
     * messages touch are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PlayerManager.release(hostFragmentManager())
        hideController()
    }

    /**
     * Looks up videoInfo by the hash passed in arguments, and selects an episode only when the
     * stored video id matches. Otherwise episode stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = arguments?.getString("video_id")
        val videoHash = arguments?.getInt("video_hash")
        videoInfo = VideoInfoRepository.findByHash(videoHash)
        val info = videoInfo
        if (info != null) {
            if (videoId == info.id) {
                val episodeId = arguments?.getString("episode_id")
                episode = info.episodes.firstOrNull { it.id == episodeId }
                val url = episode?.playerInfo?.playUrl
                if (url != null && url.isNotEmpty()) {
                    // 播放地址存在时无需额外处理
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_fragment_video_episode, container, false)
    }

    /**
     * Register here and unregister in onDetach, so VideoInfoChangedEvent is received for the whole
     * attached period.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Paired with removeListener in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AccountManager.addListener(accountListener)
    }

    companion object {
        /**
         * Request codes for the login gate. onActivityResult uses them to replay the matching
         * action.
         */
        const val REQUEST_CODE_LIKE = 10000
        const val REQUEST_CODE_DOUBLE_TAP = 10001
        const val REQUEST_CODE_COLLECT = 10002
        /**
         * Handler message codes used by the init block.
         */
        private const val MSG_HIDDEN_CONTROLLER = 1
        private const val MSG_SHOW_CONTROLLER = 3
        private const val MSG_DELAYED_HIDDEN_CONTROLLER = 4
        private const val MSG_HIDE_RELATED = 5

        /**
         * Companion state shared by every instance in the process. Together these two fields
         * decide whether a page plays at once or waits for a tap.
         */
        var autoPlayPending = false
        var lastEpisodeId: String = ""

        /**
         * The VideoInfo must already be findable through VideoInfoRepository.findByHash with its
         * hashCode, or the page gets no video or episode. The callbacks are stored directly on the
         * instance.
         */
        fun create(
            videoInfo: VideoInfo,
            videoEpisode: VideoEpisode,
            onPlayCompleted: (() -> Unit)?, // 视频分集播放完成时回调
            onPlaylistClick: (
                (VideoEpisode?) -> Unit)?, // 选集按钮点击时回调
            playStateListener: PlayStateListener?, // 播放状态变化回调
            onPlayerReady: ((VideoPlayer) -> Unit)?, // 播放器创建后回调，提供播放器的引用
            onCollectChanged: ((VideoInfo) -> Unit)?, // 收藏状态变化回调
            onFirstFrame: ((VideoInfo?) -> Unit)?, // 首帧渲染后添加观看历史时回调
            overlayController: OverlayController?, // 底部操控面板
        ): Fragment {
            val fragment = VideoEpisodeFragment()
            fragment.arguments = bundleOf(Pair("video_id", videoInfo.id),
                Pair("episode_id", videoEpisode.id),
                Pair("video_hash", videoInfo.hashCode()))
            fragment.onPlayCompleted = onPlayCompleted
            fragment.onPlaylistClick = onPlaylistClick
            fragment.playStateListener = playStateListener
            fragment.onPlayerReady = onPlayerReady
            fragment.onCollectChanged = onCollectChanged
            fragment.onFirstFrame = onFirstFrame
            fragment.overlayController = overlayController
            return fragment
        }
    }

}
