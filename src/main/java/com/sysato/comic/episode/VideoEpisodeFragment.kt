/*
 * Shows the player area for one video and plays its episodes, with a portrait or landscape control
 * overlay on top. getInstance puts only the detail id in the arguments, and onCreate uses it to
 * load the ComicDetail from VideoInfoStore. onViewCreated asks the view model for the current
 * episode on the IO dispatcher. showEpisode runs a purchase check for each episode it receives and
 * then shows the purchase panel or calls applyEpisode. applyEpisode sets selectedEpisode and calls
 * startPlay, which may first show a guide dialog and then attaches or creates a PlayerFragment in
 * the tagged container. binding and mVideoPurchaseLayoutControl are set in onCreateView, so any
 * method that touches views must run only while the view exists.
 */
package com.sysato.comic.episode

import action.MissionClickListener
import action.PlayerStateListener
import action.ProgressChangedListener
import action.RechargeClickListener
import action.SeekClickListener
import action.ViewClickListener
import analytics.AnalyticsTracker
import analytics.PlayStatistics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import buycallback.BuyCheckCallback
import buyresult.BuyCheckError
import buyresult.BuyCheckResult
import cache.VideoInfoStore
import callback.FullscreenClickListener
import callback.TouchListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.account.model.AccountManager
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import com.sysato.comic.global.WebServiceConfigure
import com.sysato.comic.layouts.LoadingView
import com.sysato.comic.layouts.dialog.IconDialogView
import com.sysato.comic.like.VideoLike.LikeAnimFragment
import com.sysato.comic.models.ComicDetailEpisodesResult.ComicEpisode
import com.sysato.comic.video.R
import com.bravovio.report.SpmReportManager
import databinding.PersonCenterWatchRecentlyRepository
import databinding.PlayerPurchaseContentBinding
import databinding.PlayerRetryBinding
import event.AdUnlockEvent
import history.WatchHistoryStore
import inlineplay.EpisodePlayer
import inlineplay.InlinePlayerCallback
import inlineplay.PlayOperation
import inlineplay.PlayerRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.BackClickListener
import listener.CloseClickListener
import listener.CollectClickListener
import listener.DanmuSwitchClickListener
import listener.DialogClickListener
import listener.LikeObserver
import listener.LockClickListener
import listener.ShareClickListener
import logging.Logger
import media.ake.base.player.PlayerFragment
import media.ake.base.player.danmu.DanMuActionPopupWindow
import media.ake.base.player.danmu.DanMuAddDialogFragment
import media.ake.base.player.overlay.PlayerOverlayLandscape
import media.ake.base.player.overlay.PlayerOverlayPortrait
import observer.EpisodeObserver
import observer.MessageObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import overlay.PlayerOverlay
import app.prefs.PreferenceStore
import purchase.BuyOptions
import purchase.VideoPurchaseLayoutControl
import record.WatchRecord
import stat.StatPage
import util.FragmentUtils
import video.ComicDetail
import videoplay.EpisodeBuyHelper
import videoplay.EpisodeCallback
import videoplay.SaveHistoryTask
import videoplay.VideoGuideTip
import web.WebPageLauncher
import java.lang.ref.SoftReference

/**
 * 播放器区域
 */
class VideoEpisodeFragment : BaseFragment(), StatPage {
    /**
     * Set only in onCreateView. Every later use dereferences it with !!, so any method reached
     * before the view is created throws.
     */
    private var binding: PersonCenterWatchRecentlyRepository? = null
    /**
     * Looked up in onCreate from VideoInfoStore. While it is null, showEpisode does nothing and
     * updateFavoriteState returns early.
     */
    private var videoInfo: ComicDetail? = null
    /**
     * Set by showEpisode as soon as an episode arrives, before the purchase check. The ad-unlock
     * path uses it to find the episode to buy.
     */
    private var currentEpisode: ComicEpisode? = null
    /**
     * Assigned in onCreateView. onConfigurationChanged, onResume and startPlay read it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mVideoPurchaseLayoutControl: VideoPurchaseLayoutControl
    /**
     * Assigned only when playInline commits a new PlayerFragment. When an existing player fragment
     * is reused, this field keeps its earlier value.
     */
    private var player: EpisodePlayer? = null
    /**
     * Keeps the unsent danmu draft between dialog openings. onSent clears it, and onInputSaved
     * overwrites it.
     */
    private var danmuInput = ""
    private var playStartTime = 0L
    private var playEndTime = 0L
    /**
     * Created on first access and handed to the overlay in setupOverlay.
     */
    private val danmuAction: DanMuActionPopupWindow.ActionListener by lazy { DanmuActionHandler(this) }
    /**
     * Each overlay is built once, on first use, and then reused, so it keeps its views across
     * rotations. requireContext makes first access throw if the fragment is not attached.
     */
    private val portraitOverlay by lazy {
        object : PlayerOverlayPortrait(requireContext()) {}
    }
    private val landscapeOverlay by lazy {
        object : PlayerOverlayLandscape(requireContext()) {}
    }
    /**
     * Scoped to this fragment, so it lives as long as the fragment and not just its view.
     */
    val viewModel: VideoEpisodeViewModel by lazy {
        ViewModelProvider(this).get(VideoEpisodeViewModel::class.java)
    }
    /**
     * Set only by applyEpisode, after the purchase check lets the episode through. While it is
     * null, startPlay and resumePlayback do nothing.
     */
    private var selectedEpisode: ComicEpisode? = null
    /**
     * Filled from getInstance's map argument. Given the current episode, it returns the one to
     * load next, and it is called on the IO dispatcher.
     */
    private var episodeResolver: ((ComicEpisode) -> ComicEpisode?)? = null
    /**
     * Filled from getInstance's callback argument. It supplies the episode to load and is called
     * on the IO dispatcher.
     */
    private var playerProvider: (() -> ComicEpisode?)? = null
    private var onDismiss: (() -> Unit)? = null
    private var onEpisodeChanged: ((ComicEpisode) -> Unit)? = null
    private var episodeCallback: EpisodeCallback? = null
    private var onPlayerReady: ((PlayOperation) -> Unit)? = null
    private var onFavoriteChanged: ((ComicDetail?, Boolean) -> Unit)? = null
    private var onVideoChanged: ((ComicDetail?) -> Unit)? = null
    private var onEpisodeUnlocked: ((ComicDetail?, ComicEpisode?) -> Unit)? = null
    private var onEpisodeBound: ((ComicDetail?, ComicEpisode?) -> Unit)? = null
    /**
     * These listeners are built once per fragment. setupOverlay passes the same instances to
     * whichever overlay is active, so they survive overlay swaps.
     */
    private val onCollectClick = CollectClickListener(this, 4)
    private val onShareClick = ShareClickListener(this, 6)
    private val onDanmuSwitchClick = DanmuSwitchClickListener(this, 4)
    private val onCommentClick = CloseClickListener(this, 5)
    private val onProgressChanged = ProgressChangedListener(this, 5)
    private val onPlayerStateChanged = PlayerStateListener(this, 5)
    private val onFullscreenClick = FullscreenClickListener(this, 4)
    private val onPlayerError = com.google.android.exoplayer2.ui.j_2(this, 7)
    private val onControlVisibility = com.google.android.exoplayer2.ui.i_2(this, 7)
    private val onSeekClick = SeekClickListener(this, 7)
    private val onTouchListener = TouchListener(this, 5)
    private val onLockClick = LockClickListener(this, 2)
    private val onBackClick = BackClickListener(this, 6)
    /**
     * Receives the result of the ad-unlock purchase. On success it re-applies currentEpisode so
     * playback starts; on failure nothing changes.
     */
    private val episodeCallbackHolder = object : BuyCheckCallback {
        override fun onSuccess(result: BuyCheckResult) {
            applyEpisode(currentEpisode)
        }

        override fun onFailure(error: BuyCheckError?) {
        }
    }
    private val onDialogClick = DialogClickListener(this, 6)
    private val onRechargeClick = RechargeClickListener(this, 5)
    private val onMissionClick = MissionClickListener(this, 7)

    /**
     * Supplies the same video and episode ids that the click reports in this fragment use.
     */
    override fun getTrackingBundle(): Bundle = buildTrackingBundle()

    override fun enable(): Boolean = true

    /**
     * Builds the content only for the tag for a failed episode purchase; every other tag goes to
     * the base implementation.
     */
    override fun onCreateDialogFragmentView(tag: String?, arg: Bundle): View {
        if ("buy_episode_fail_dialog_tag" == tag) {
            val msg: String? = arg.getString("return_message", null)
            // The id defaults to -1 when it is missing. It is stored as the tag on both action
            // views so their listeners know which episode the dialog is about.
            val episodeId = arg.getInt("episode_id", -1)
            // A null or empty message falls back to the insufficient-balance string.
            val realMsg = if (TextUtils.isEmpty(msg)) {
                getString(R.string.base_res_cmui_all_money_empty)
            } else {
                msg
            }

            val contentView = LayoutInflater.from(requireContext())
                .inflate(R.layout.base_ui_dialog_mili_not_enough_content_view, null)
            val itemTitle = contentView.findViewById<TextView>(R.id.item_title)
            itemTitle.text = realMsg
            val itemRecharge = contentView.findViewById<View>(R.id.item_recharge)
            val itemMission = contentView.findViewById<View>(R.id.item_mission)
            itemRecharge.tag = episodeId
            itemMission.tag = episodeId
            itemRecharge.setOnClickListener(onRechargeClick)
            itemMission.setOnClickListener(onMissionClick)

            val iconDialogView = IconDialogView(requireContext())
            iconDialogView.setIconResource(R.drawable.base_ui_ic_mili_not_enough)
            iconDialogView.setContentView(contentView)
            // The dialog action listener also receives the episode id.
            iconDialogView.setActionListener(episodeId, onDialogClick)
            return iconDialogView
        }

        return super.onCreateDialogFragmentView(tag, arg)
    }

    override fun getPageId(): String {
        return AnalyticsTracker.buildSpm("player_video_v2.video_page.00")
    }

    /**
     * setupOverlay must run first: getOverlay now returns the other orientation's overlay, and the
     * refresh calls that follow fill that freshly reset overlay.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupOverlay()
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            activity?.let {
                ImmersionBar.hideStatusBar(it.window)
            }
        } else {
            activity?.let {
                ImmersionBar.showStatusBar(it.window)
            }
        }

        // Re-runs startPlay so an existing player fragment gets the new overlay's control view.
        startPlay()
        updateResizeMode(newConfig)
        selectedEpisode?.let {
            updateLikeState(it)
            updateCommentCount(it)
            updateEpisodeInfo(it)
        }

        updateFavoriteState(videoInfo)
        // Passes the activity's requested orientation, not the orientation in newConfig.
        mVideoPurchaseLayoutControl.updateOrientation(requireActivity().requestedOrientation)
    }

    /**
     * Runs the provider on the IO dispatcher and hands its result back to the caller. It returns
     * null when no provider was set.
     */
    private suspend fun getCurrentEpisode(): ComicEpisode? {
        var episode: ComicEpisode? = null
        withContext(Dispatchers.IO) {
            episode = playerProvider?.invoke()
        }
        return episode
    }

    /**
     * Asks the resolver, on the IO dispatcher, for the episode after the given one. It returns
     * null when no resolver was set or there is no next episode.
     */
    private suspend fun getNextEpisode(episode: ComicEpisode): ComicEpisode? {
        var next: ComicEpisode? = null
        withContext(Dispatchers.IO) {
            next = episodeResolver?.invoke(episode)
        }
        return next
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is a string in the arguments and is converted to Int here; a non-numeric value
        // throws NumberFormatException.
        val id = arguments?.getString("detail_id")
        videoInfo = VideoInfoStore.get(id?.toInt())
        id == videoInfo?.id?.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Binds the layout by hand. Each required child is looked up by id, and a missing one
        // throws the NullPointerException built by missingViewError.
        val root = inflater.inflate(R.layout.layout_fragment_video_episode, container, false)

        // 手动绑定布局，缺少必需的子 View 时抛出异常
        val videoContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.auto_play_container)
            ?: throw missingViewError(root, R.id.auto_play_container)
        val cover = ViewBindings.findChildViewById<SimpleDraweeView>(root, R.id.cover)
            ?: throw missingViewError(root, R.id.cover)
        val coverContainer = ViewBindings.findChildViewById<AspectRatioFrameLayout>(root, R.id.cover_container)
            ?: throw missingViewError(root, R.id.cover_container)
        val coverIcon = ViewBindings.findChildViewById<TextView>(root, R.id.fullscreen)
            ?: throw missingViewError(root, R.id.fullscreen)
        val pageLoading = ViewBindings.findChildViewById<LoadingView>(root, R.id.page_loading)
            ?: throw missingViewError(root, R.id.page_loading)
        val placeholder = ViewBindings.findChildViewById<FrameLayout>(root, R.id.placeholder)
            ?: throw missingViewError(root, R.id.placeholder)
        val playerContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.player_container)
            ?: throw missingViewError(root, R.id.player_container)
        val playerPurchase = ViewBindings.findChildViewById<View>(root, R.id.player_dialog_purchase_content)
            ?: throw missingViewError(root, R.id.player_dialog_purchase_content)
        // These four lookups only check that the children exist; their results are not kept.
        ViewBindings.findChildViewById<Button>(playerPurchase, R.id.btn_1)
            ?: throw missingViewError(playerPurchase, R.id.btn_1)
        ViewBindings.findChildViewById<Button>(playerPurchase, R.id.btn_2)
            ?: throw missingViewError(playerPurchase, R.id.btn_2)
        ViewBindings.findChildViewById<Guideline>(playerPurchase, R.id.guideline)
            ?: throw missingViewError(playerPurchase, R.id.guideline)
        ViewBindings.findChildViewById<ImageView>(playerPurchase, R.id.iv_pay_return)
            ?: throw missingViewError(playerPurchase, R.id.iv_pay_return)
        // Casts the purchase view to ConstraintLayout, so a different root type in the layout
        // throws ClassCastException.
        val purchaseBinding = PlayerPurchaseContentBinding(playerPurchase as ConstraintLayout)
        val playerOverlayContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.player_overlay_container)
            ?: throw missingViewError(root, R.id.player_overlay_container)
        val retryContainer = ViewBindings.findChildViewById<View>(root, R.id.retry_container)
            ?: throw missingViewError(root, R.id.retry_container)
        ViewBindings.findChildViewById<ConstraintLayout>(retryContainer, R.id.cl_retry)
            ?: throw missingViewError(retryContainer, R.id.cl_retry)
        ViewBindings.findChildViewById<ImageView>(retryContainer, R.id.iv_error)
            ?: throw missingViewError(retryContainer, R.id.iv_error)
        ViewBindings.findChildViewById<TextView>(retryContainer, R.id.tv_error)
            ?: throw missingViewError(retryContainer, R.id.tv_error)
        val retryBtn = ViewBindings.findChildViewById<TextView>(retryContainer, R.id.tv_retry)
            ?: throw missingViewError(retryContainer, R.id.tv_retry)
        // The retry view must also be a ConstraintLayout, and its retry TextView goes into the
        // binding.
        val retryBinding = PlayerRetryBinding(retryContainer as ConstraintLayout, retryBtn)
        binding = PersonCenterWatchRecentlyRepository(
            videoContainer,
            cover,
            coverContainer,
            coverIcon,
            pageLoading,
            placeholder,
            playerContainer,
            purchaseBinding,
            playerOverlayContainer,
            retryBinding,
            root as ConstraintLayout
        )
        // setupOverlay reads binding, so it runs only after binding is assigned.
        setupOverlay()
        mVideoPurchaseLayoutControl = VideoPurchaseLayoutControl(binding!!.playerDialogPurchaseContent.root)
        binding!!.playerDialogPurchaseContent.root.background = ColorDrawable(Color.parseColor("#B3000000"))
        // Hides the purchase panel's return arrow in this player.
        binding!!.playerDialogPurchaseContent.root.findViewById<View>(R.id.iv_pay_return).visibility = View.GONE
        return binding!!.root
    }

    /**
     * Reports the missing id by its resource name, which makes a broken layout easy to trace.
     */
    private fun missingViewError(parent: View, id: Int): NullPointerException {
        return NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells PlayerRegistry about this fragment's manager and releases the active overlay.
        // onDestroyView does the same.
        PlayerRegistry.track(FragmentUtils.findManager(this))
        getOverlay().release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PlayerRegistry.track(FragmentUtils.findManager(this))
        getOverlay().release()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // EventBus registration follows attach and detach, so onAdUnlockEvent arrives only while
        // the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // The overlay is released on pause and resumed in onResume. The play button is hidden
        // until setupOverlay or the overlay shows it again.
        getOverlay().release()
        getOverlay().playBtn?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        getOverlay().resume()
        updateFavoriteState(videoInfo)
        updateDanmuSwitch()
        // If the error view is visible, a retry is triggered instead of playback. Otherwise
        // startPlay checks its own preconditions.
        if (binding!!.retryContainer.root.visibility == View.VISIBLE) {
            clickRetryButton()
        } else {
            startPlay()
        }
        // startPlay returns early while the purchase panel is showing, so only resumePlayback runs
        // in that case.
        if (mVideoPurchaseLayoutControl.isShowing()) {
            resumePlayback()
        }
        // Episodes without fullscreen support force portrait when the fragment resumes.
        if (selectedEpisode?.playerInfo?.isSupportFullScreen == false) {
            enterPortrait()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.retryContainer.root.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_player_error_bg,
                null
            )
        )
        videoInfo?.let { video ->
            video.title.let {
                // A blank title keeps whatever title the overlay already has.
                if (it.isNotBlank()) {
                    getOverlay().title.text = it
                }
            }
            updateFavoriteState(video)
        }

        // The observers are tied to the view lifecycle. The episode load is started only after
        // they are registered.
        viewModel.episodeData.observe(viewLifecycleOwner, EpisodeObserver(this, 1))
        viewModel.launch { getCurrentEpisode() }
        viewModel.likeData.observe(viewLifecycleOwner, LikeObserver(this, 2))
        viewModel.messageData.observe(viewLifecycleOwner, MessageObserver(this, 1))
    }

    /**
     * 点击弹幕输入框
     */
    fun onDanmuInputClick() {
        AnalyticsTracker.reportClick("player_video_v2.danmuku_input.0", buildTrackingBundle())
        // A logged-out user is sent to login, but only when the host is a BaseActivity; otherwise
        // the click does nothing.
        if (AccountManager.isLogin()) {
            // Playback is paused so the danmu is timed to a fixed position.
            if (player?.isPlaying == true) {
                player?.pause()
            }
            selectedEpisode?.let { episode ->
                val episodeId = episode.id.toString()
                if (episodeId.isEmpty()) {
                    throw IllegalArgumentException(
                        "episodeId not set error \uff0cplease set videoId or episodeId: episodeId:$episodeId"
                    )
                }
                val fragment = DanMuAddDialogFragment()
                fragment.arguments = bundleOf("episode_id" to episodeId)
                // Falls back to position 0 when the control view has no player.
                fragment.currentPosition = getOverlay().playerControlView?.player?.currentPosition ?: 0L
                fragment.previousInput = danmuInput
                fragment.onSent = { danmuInput = "" }
                fragment.onInputSaved = { input: String -> danmuInput = input }
                fragment.show(parentFragmentManager, "DIALOG_VIDEO_DAN_MU_TAG")
            }
        } else if (activity is BaseActivity) {
            (activity as BaseActivity).startLogin(1016)
        }
    }

    /**
     * 开始播放
     */
    fun startPlay() {
        // Playback needs a selected episode, a resumed fragment and a hidden purchase panel;
        // startPlay returns quietly if any of these is missing.
        if (selectedEpisode == null || !isResumed) {
            return
        }
        if (mVideoPurchaseLayoutControl.isShowing()) {
            return
        }
        val activity = activity
        // Runs the actual playback setup, either right away or later from the guide dialog through
        // VideoGuideTip.playAction.
        val playInline: () -> Unit = {
            getOverlay().onUserAction()
            val manager = FragmentUtils.findManager(this)
            val el = view?.findViewWithTag<ViewGroup>("auto_play_container_tag")
            val controller = getOverlay().playerControlView
            val videoId = videoInfo?.id?.toString()
            val episode = selectedEpisode
            // 播放结束后加载下一集
            val playOperation: () -> Unit = {
                selectedEpisode?.let { current ->
                    viewModel.launch { getNextEpisode(current) }
                }
            }

            val fragment = manager?.findFragmentById(el?.id ?: View.NO_ID)
            var newPlayer: EpisodePlayer? = null
            if (fragment != null && fragment.isAdded) {
                // If a fragment is already in the container, it is assumed to be a PlayerFragment
                // and is reused. After a rotation, only its control view is swapped for the new
                // overlay's control view.
                val playerFragment = fragment as PlayerFragment
                if (playerFragment.controlView != null) {
                    // The player and the progress listener are detached from the old control view
                    // before the new one is attached, so the old overlay stops getting updates.
                    playerFragment.binding!!.playerView.setPlayer(null)
                    playerFragment.controlView?.setProgressUpdateListener(null)
                }
                playerFragment.controlView = controller
                controller?.setProgressUpdateListener(playerFragment.progressUpdateListener)
                playerFragment.binding!!.playerView.attachControlView(playerFragment.controlView)
                playerFragment.binding!!.playerView.setPlayer(playerFragment.player)
            } else {
                // Reports the previously stored manager before the new one replaces it.
                PlayerRegistry.track(PlayerRegistry.managerRef?.get())
                // A new player fragment is created only when the manager is alive, the container
                // exists, and either the container has no id yet or nothing is added at that id.
                if (
                    manager != null && !manager.isDestroyed && el != null &&
                    (el.id == View.NO_ID || manager.findFragmentById(el.id)?.isAdded != true)
                ) {
                    if (el.id == View.NO_ID) { // 容器没有 id 时为其生成一个
                        el.id = ViewCompat.generateViewId()
                    }
                    try {
                        // A soft reference, so the registry does not keep the manager reachable by
                        // itself.
                        PlayerRegistry.managerRef = SoftReference(manager)
                        val callback = InlinePlayerCallback(playOperation, el)
                        val playerFragment = PlayerFragment()
                        playerFragment.videoId = videoId
                        playerFragment.episode = episode
                        playerFragment.playerInfo = episode?.playerInfo
                        playerFragment.controlView = controller
                        playerFragment.callback = callback
                        // The container starts fully transparent.
                        el.alpha = 0f
                        val beginTransaction = manager.beginTransaction()
                        beginTransaction.replace(el.id, playerFragment)
                        // commit() is asynchronous, so the player fragment is not attached when
                        // this method returns.
                        beginTransaction.commit()
                        newPlayer = EpisodePlayer()
                    } catch (e: Exception) {
                        Logger.markError()
                        Logger.log("when replace ,May Cause RunTime Exception")
                    }
                }
            }

            newPlayer?.let { epPlayer ->
                player = epPlayer
                onPlayerReady?.invoke(epPlayer)
                updateResizeMode(resources.configuration)
            }
            clickRetryButton()
        }
        // A guide dialog that is already showing blocks a second play request; so does a fragment
        // without an activity.
        if (VideoGuideTip.isShowing || activity == null) {
            return
        }

        // Stores the play action so the guide dialog can start playback later; a soft reference
        // does not keep the lambda alive.
        VideoGuideTip.playAction = SoftReference(playInline)
        VideoGuideTip.isShowing = true
        // Any stored value other than 0, including the default 1 when nothing is stored, shows the
        // guide. For example, on a first run getInt returns 1, the dialog opens and isShowing
        // stays true; only a stored 0 plays right away.
        if (PreferenceStore.getInt("video_preferences", "video_episode_guide_state", 1) != 0) {
            VideoGuideTip.GuideDialog()
                .show(activity.supportFragmentManager, "TAG_GUIDE_TIP")
        } else {
            VideoGuideTip.isShowing = false
            PreferenceStore.putInt("video_preferences", "video_episode_guide_state", 0)
            playInline()
        }
    }

    /**
     * Looks up the video's last history record and uses its progress only when it belongs to the
     * selected episode. For example, a record with episodeIndex 2 matches a selected index of 3;
     * any other record gives position 0.
     */
    fun resumePlayback() {
        if (selectedEpisode == null) {
            return
        }
        val id = videoInfo?.id ?: 0
        var record: WatchRecord? = null
        val onlineRead = WatchHistoryStore.query(id, -1)
        var position = 0L
        onlineRead?.run {
            record = if (episodeIndex + 1 == selectedEpisode?.index) {
                this
            } else {
                null
            }
            position = record?.progress ?: 0L
        }
        // Saves the chosen position back through saveProgress, which also updates the player
        // info's current position.
        saveProgress(selectedEpisode, position)
    }

    /**
     * 打开网页
     */
    fun openWebService(actionType: Int, url: String?, pause: String?) {
        // 是否已登录，未登录跳转到登录页
        if (!AccountManager.isLogin()) {
            (requireContext() as BaseActivity).startLogin(1016)
            return
        }

        // actionType 1 uses the recharge link, 2 the mission link, and any other value the default
        // link.
        val baseUrl = when (actionType) {
            1 -> {
                WebServiceConfigure.getRechargeLink()
            }
            2 -> {
                WebServiceConfigure.getMissionLink()
            }
            else -> {
                WebServiceConfigure.getDefaultLink()
            }
        }
        // The url and pause strings are passed to WebPageLauncher as they are.
        WebPageLauncher.open(requireContext(), baseUrl, actionType, url, pause)
    }

    /**
     * 显示当前话集的各种信息及UI元素
     */
    fun showEpisode(episode: ComicEpisode?) {
        // Without video details, episodes are ignored.
        if (videoInfo == null) {
            return
        }

        // A null episode swaps the loading view for the error view and wires its retry button to a
        // ViewClickListener.
        if (episode == null) {
            binding!!.pageLoading.visibility = View.GONE
            binding!!.retryContainer.root.visibility = View.VISIBLE
            binding!!.retryContainer.tvRetry.setOnClickListener(ViewClickListener(this, 8))
            return
        }
        // currentEpisode is updated before the purchase check, so an ad-unlock event for this
        // episode can match while the purchase panel is up.
        currentEpisode = episode
        PlayerRegistry.track(FragmentUtils.findManager(this))
        onEpisodeBound?.invoke(videoInfo, episode)
        // A previous episode's purchase panel is hidden before the new check starts.
        mVideoPurchaseLayoutControl.hide()
        updateEpisodeInfo(episode)
        if (isResumed) {
            resumePlayback()
        }

        EpisodeBuyHelper.checkEpisode(
            requireContext(),
            videoInfo!!.id,
            episode,
            null,
            object : BuyCheckCallback {
                override fun onSuccess(result: BuyCheckResult) {
                    // A success that carries purchase info shows the purchase panel, and the
                    // panel's completion action applies the episode. A success without info does
                    // nothing more here.
                    result.info?.let { info ->
                        // 可购买
                        mVideoPurchaseLayoutControl.episodeId = episode.id
                        mVideoPurchaseLayoutControl.show(info) { applyEpisode(episode) }
                        binding!!.playerDialogPurchaseContent.root.isClickable = false
                    }
                }

                // A failed check still applies the episode, so playback goes on.
                override fun onFailure(error: BuyCheckError?) {
                    applyEpisode(episode)
                }
            },
            null,
            null
        )
    }

    /**
     * 切换到指定话集并开始播放
     */
    private fun applyEpisode(episode: ComicEpisode?) {
        // selectedEpisode is assigned before the null check, so a null episode clears it, and
        // startPlay then does nothing.
        selectedEpisode = episode
        mVideoPurchaseLayoutControl.hide()
        if (episode == null) {
            return
        }
        PlayerRegistry.track(FragmentUtils.findManager(this))
        episode.playerInfo?.let { playerInfo ->
            val ratio = playerInfo.toRatioF()
            binding!!.coverContainer.setAspectRatio(ratio)
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding!!.root)
            constraintSet.setDimensionRatio(R.id.placeholder, "H,$ratio:1")
            constraintSet.applyTo(binding!!.root)
        }
        // The fullscreen button shows only for episodes that support fullscreen; any other episode
        // also forces portrait.
        if (episode.playerInfo?.isSupportFullScreen == true) {
            binding!!.fullscreen.visibility = View.VISIBLE
        } else {
            binding!!.fullscreen.visibility = View.GONE
            enterPortrait()
        }
        // The loading view is shown before startPlay.
        binding!!.pageLoading.visibility = View.VISIBLE
        startPlay()
        PlayStatistics.onPlayStart()
    }

    /**
     * 保存播放记录
     */
    fun saveProgress(episode: ComicEpisode?, l: Long) {
        // Writes the history record on AsyncTask's executor.
        AsyncTask.execute(SaveHistoryTask(videoInfo, episode, l))
        selectedEpisode?.run {
            playerInfo?.run {
                // Reads the store on the calling thread and sets currentPos to the record's
                // progress when the record is for the selected episode, otherwise to 0.
                val record = WatchHistoryStore.query(videoInfo?.id ?: 0, -1)

                currentPos = record?.takeIf { it.episodeIndex + 1 == selectedEpisode?.index }?.progress ?: 0L
            }
        }
    }

    /**
     * 重新绑定话集
     */
    fun retryBindEpisode() {
        // Restores the loading state, reports the retry click and loads the current episode again
        // through the provider.
        binding!!.retryContainer.root.visibility = View.GONE
        binding!!.pageLoading.visibility = View.VISIBLE
        SpmReportManager.reportClick(
            AnalyticsTracker.buildSpm("player_video_v2.video_error_view.retry_btn"),
            buildTrackingBundle()
        )
        viewModel.launch { getCurrentEpisode() }
    }

    fun clickRetryButton() {
        // isShown is true only when the view and all its ancestors are visible and attached.
        // performClick then runs the listener set in showEpisode.
        if (binding!!.retryContainer.root.isShown) {
            binding!!.retryContainer.tvRetry.performClick()
        }
    }

    /**
     * Delivered on the main thread. Only events for this video and for currentEpisode trigger a
     * purchase, and its result goes to episodeCallbackHolder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdUnlockEvent(event: AdUnlockEvent) {
        if (videoInfo == null || event.videoId != videoInfo!!.id) {
            return
        }
        if (currentEpisode != null && event.episodeId == currentEpisode!!.id) {
            EpisodeBuyHelper.buyEpisode(
                requireContext(),
                videoInfo!!.id,
                currentEpisode,
                BuyOptions().let { it.source = 1000; it },
                null,
                episodeCallbackHolder
            )
        }
    }

    /**
     * Does nothing if the screen is already landscape. Otherwise the overlay is released before
     * the activity is asked to rotate.
     */
    fun enterLandscape() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return
        }
        getOverlay().release()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * Same as enterLandscape but for portrait; does nothing if the screen is already portrait.
     */
    fun enterPortrait() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return
        }
        getOverlay().release()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. Each known request code re-runs one action: a like, a
        // double-tap like with no animation (null event), or a favorite toggle. Other codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10000 -> likeEpisode()
                10001 -> onToolBoxDoubleTap(null)
                10002 -> {
                    toggleFavorite()
                }
                else -> { }
            }
        }
    }

    /**
     * Landscape fixes the height, and portrait fixes the width, for both the cover and the player.
     */
    fun updateResizeMode(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding!!.coverContainer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            player?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT)
        } else {
            binding!!.coverContainer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            player?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
        }
    }

    /**
     * Any id here can be null, for example before an episode is selected.
     */
    fun buildTrackingBundle(): Bundle {
        return bundleOf(
            "video_id" to videoInfo?.id,
            "episode_id" to selectedEpisode?.id,
            "episode_index" to selectedEpisode?.index
        )
    }

    /**
     * 更新话集相关的信息，包括封面、标题、喜欢、评论等状态
     */
    fun updateEpisodeInfo(episode: ComicEpisode) {
        // Called on every rotation and every new episode, so it must rebuild the state of
        // whichever overlay is active.
        updateLikeState(episode)
        updateCommentCount(episode)

        // The title goes to episodeTitle when the overlay has one, otherwise to the main title; a
        // blank title changes nothing.
        if (!episode.title.isNullOrBlank()) {
            if (getOverlay().episodeTitle != null) {
                getOverlay().episodeTitle?.text = episode.title
            } else getOverlay().title.text = episode.title
        }
        updateDanmuSwitch()
        // The poster is used only when it is non-null and non-empty; in any other case the elvis
        // branch sets the cover instead.
        binding!!.cover.let { view ->
            episode.playerInfo?.poster?.takeIf { poster -> poster.isNotEmpty() }?.also {
                view.setImageURI(it)
            } ?: view.setImageURI("")
        }
    }

    fun updateLikeState(episode: ComicEpisode) {
        // The landscape overlay shows only the selected state. The portrait overlay also shows the
        // count, left blank when it is 0 or less.
        when (getOverlay()) {
            is PlayerOverlayLandscape -> {
                (getOverlay() as PlayerOverlayLandscape).like.isSelected = episode.like_status
            }
            else -> {
                getOverlay().like.isSelected = episode.like_status
                getOverlay().likeNum?.text = if (episode.like_count > 0) {
                    episode.like_count.toString()
                } else {
                    ""
                }
            }
        }
    }

    /**
     * 切换收藏状态
     */
    fun toggleFavorite() {
        // Flips the overlay state at once and reports is_cancel as the inverse of the new state.
        // This method does not write VideoFavoriteSource; onFavoriteChanged receives the change.
        getOverlay().onUserAction()
        val newStatus = !getOverlay().favorite.isSelected
        getOverlay().favorite.isSelected = newStatus
        val bundle = buildTrackingBundle()
        bundle.putBoolean("is_cancel", !newStatus)
        FragmentUtils.reportClick("player_video_v2.collect_btn.0", bundle)
        onFavoriteChanged?.invoke(videoInfo, newStatus)
    }

    /**
     * 点赞
     */
    fun likeEpisode() {
        // Sends the selected episode id as a string, or null when there is none, to the view
        // model's like call.
        AnalyticsTracker.reportClick("player_video_v2.like_btn.0", buildTrackingBundle())
        viewModel.like(selectedEpisode?.id?.toString())
    }

    /**
     * 双击点赞
     */
    fun onToolBoxDoubleTap(event: MotionEvent?) {
        // The like animation is added only when there is a touch event; the like itself is sent in
        // every case.
        event?.let {
            val manager = FragmentUtils.findManager(this)
            val el = binding!!.root
            // The animation fragment goes into the root layout's id and is skipped once the
            // manager is destroyed.
            if (manager != null && el != null && !manager.isDestroyed) {
                val beginTransaction = manager.beginTransaction()
                val fragment = LikeAnimFragment(event)
                beginTransaction.add(el.id, fragment)
                beginTransaction.commit()
            }
        }
        AnalyticsTracker.reportClick("player_video_v2.double_tap_like.0", buildTrackingBundle())
        viewModel.like(selectedEpisode?.id?.toString())
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupOverlay() {
        // The container always holds exactly one overlay root, sized match_parent, and that
        // overlay is reset before setup.
        binding!!.playerOverlayContainer.removeAllViews()
        binding!!.playerOverlayContainer.addView(getOverlay().root, ViewGroup.LayoutParams(-1, -1))
        getOverlay().reset()
        getOverlay().setup(
            activity?.window,
            danmuAction,
            this::onToolBoxDoubleTap,
            { outside: MotionEvent? ->
                binding!!.fullscreen.let {
                    // Outside touches count only when the fullscreen view is shown. Otherwise the
                    // lambda returns false.
                    if (outside != null && it.isShown) {
                        val rcOverlay = Rect()
                        getOverlay().overlayContainer.getGlobalVisibleRect(rcOverlay)
                        //根据根rootView 和内容区域的距离，计算下
                        val offset = rcOverlay.top
                        val touchEvent = MotionEvent.obtain(outside)
                        touchEvent.offsetLocation(0f, offset.toFloat())
                        val rcTouch = Rect()
                        it.getGlobalVisibleRect(rcTouch)
                        rcTouch.contains(
                            touchEvent.x.toInt(),
                            touchEvent.y.toInt()
                        )
                            .apply {
                                // The copy is recycled before the result is returned. A hit
                                // switches to landscape, and the hit test result is the lambda's
                                // return value.
                                touchEvent.recycle()
                                if (this) {
                                    enterLandscape()
                                }
                            }
                    } else false
                }
            },
            onCollectClick,
            onShareClick,
            onDanmuSwitchClick,
            onCommentClick,
            onProgressChanged,
            onPlayerStateChanged,
            onFullscreenClick,
            onPlayerError,
            onSeekClick,
            onTouchListener,
            onLockClick,
            onBackClick
        )

        // The related cover is the first related video's cover, or an empty string when there is
        // no video, no related list or no cover.
        videoInfo?.let {
            val relatedVideos = it.relatedVideos

            if (relatedVideos.isNullOrEmpty()) {
                getOverlay().setRelateCover("")
            } else {
                getOverlay().setRelateCover(relatedVideos.first().cover ?: "")
            }

        } ?: getOverlay().setRelateCover("")

        binding!!.fullscreen.setOnClickListener(onControlVisibility)
        getOverlay().playBtn?.run {
            // The play button stays visible unless the player is currently playing.
            visibility = if (player?.isPlaying == true) View.GONE else View.VISIBLE
        }
    }

    /**
     * 当前横竖屏使用的控制层
     */
    fun getOverlay(): PlayerOverlay {
        // Chosen from the current configuration on every call, so after a rotation callers get the
        // other overlay, which keeps its own state.
        return if (Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
            landscapeOverlay
        else
            portraitOverlay
    }

    fun pausePlayer() {
        // Refreshes danmu on both the player and the overlay; nothing is paused here.
        player?.refreshDanmu()
        getOverlay().refreshDanmu()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * 更新收藏状态
     */
    fun updateFavoriteState(info: ComicDetail?) {
        // Reads the favorite state back from VideoFavoriteSource, so it reflects only what has
        // been stored there.
        if (info == null) {
            return
        }

        val id = info.id
        val isSelected = VideoFavoriteSource.isFavorite(id)
        getOverlay().favorite.isSelected = isSelected
    }


    /**
     * 更新评论数
     */
    fun updateCommentCount(episode: ComicEpisode) {
        // Example: 9500 shows "9500", 25300 shows "2.5w", 150000000 shows "1.5m", and 0 or less
        // shows the comment label. String.format uses the default locale for the decimal sign.
        getOverlay().commentNum?.let {

            val rc = episode.comment_count

            it.text = if (rc > 0) {
                val fC = rc.toFloat()
                when {
                    fC <= 10000 -> rc.toString()

                    fC <= 100000000 -> {
                        "${String.format("%.1f", fC / 10000)}w"
                    }
                    else -> {
                        "${String.format("%.1f", fC / 100000000)}m"
                    }
                }
            } else {
                getString(R.string.comment)
            }
        }
    }

    fun updateDanmuSwitch() {
        // The state defaults to 1 (shown): 0 hides danmu, 1 shows it, and any other stored value
        // changes nothing.
        val switch = PreferenceStore.getInt("video_preferences", "video_danmu_switch_state", 1)
        when (switch) {
            0 -> {
                getOverlay().danmuSwitcher.setImageResource(R.drawable.ic_danmu_close_24dp)
                player?.setDanmuHidden(true)
                pausePlayer()
            }
            1 -> {
                getOverlay().danmuSwitcher.setImageResource(R.drawable.ic_danmu_open_24dp)
                player?.setDanmuHidden(false)
                pausePlayer()
            }
        }
    }

    companion object {
        /**
         * Only the detail id goes into the arguments. The callbacks are plain fields set on this
         * instance, and onCreate needs VideoInfoStore to already hold the detail for that id.
         */
        fun getInstance(
            videoInfo: ComicDetail,
            callback: (() -> ComicEpisode?)?,
            map: ((ComicEpisode) -> ComicEpisode?)?,
            onDismiss: (() -> Unit)?,
            onEpisodeChanged: ((ComicEpisode) -> Unit)?,
            onFavoriteChanged: ((ComicDetail?, Boolean) -> Unit)?,
            onVideoChanged: ((ComicDetail?) -> Unit)?,
            onEpisodeUnlocked: ((ComicDetail?, ComicEpisode?) -> Unit)?,
            onEpisodeBound: ((ComicDetail?, ComicEpisode?) -> Unit)?
        ) = VideoEpisodeFragment().apply {
            arguments = bundleOf(
                "detail_id" to videoInfo.id.toString()
            )
            playerProvider = callback
            episodeResolver = map
            this.onDismiss = onDismiss
            this.onEpisodeChanged = onEpisodeChanged
            this.episodeCallback = PlayerCallbackHolder()
            this.onPlayerReady = {}
            this.onFavoriteChanged = onFavoriteChanged

            this.onVideoChanged = onVideoChanged
            this.onEpisodeUnlocked = onEpisodeUnlocked
            this.onEpisodeBound = onEpisodeBound
        }
    }
}
