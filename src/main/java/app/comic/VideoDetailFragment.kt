/*
 * Plays one video episode in an inline player under a control overlay, and lets it play only after
 * a pay check for that episode has finished. Episodes come from ComicDetailViewModel's LiveData
 * into display, which fills the overlay, restores the saved position and runs PurchaseFlow.buy.
 * When that check reaches detachCallback, or a purchase succeeds through playerEvents,
 * onEpisodeUpdated marks the episode playable and tryStartPlay starts InlinePlayerManager through
 * PlayInlineGuide. The host passes episode suppliers and listeners through newInstance, and the
 * detail is read back from ComicDetailCache by id. Rotation swaps between a portrait and a
 * landscape overlay, and watch time is summed between play and pause and reported at each pause.
 */
package app.comic

import app.account2.UserSession
import app.analytics.ShareTrackerHub
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import api.ApiUrls
import app.rank.BaseFragment
import app.comic.cache.ComicDetailCache
import comic.detail.callbacks.DownloadCallbacks
import comic.detail.callbacks.EpisodeLoader
import com.blankj.utilcode.util.ToastUtils
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.R as ExoR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.PlayListActivity
import com.sysato.comic.base.ui.R
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import com.sysato.comic.models.ComicDetailKt
import com.sysato.comic.video.R as VideoR
import com.bravovio.comic.base.res.R as ResR
import app.danmu.DanMuPopupWindow
import app.danmu.DanMuSendDialogFragment
import video.databinding.VideoDetailBinding
import dialog.IconDialogView
import event.AdUnlockEvent
import extensions.findFragmentManager
import extras.PageSource
import extras.SpmReportManager
import app.favorite.WatchHistoryRepository
import danmufilter.DanMuTextFilter
import app.comic.util2.NumberFormatter
import app.videohistory.HistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import app.loading.LoadingHelper
import app.comic.util2.Logger
import media.ake.base.player.R as PlayerR
import media.ake.base.player.danmu.filter.DanMuFilterRepository
import media.ake.base.player.overlay.PlayerOverlay
import media.ake.base.player.overlay.PlayerOverlayLandscape
import media.ake.base.player.overlay.PlayerOverlayPortrait
import app.navigate.ContentTypeNames
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.episode.pay.PayButtonsHolder
import app.episode.pay.PayClickEvent
import app.payment.PaymentNavigator
import app.player3.DanmuSwitch
import app.player3.InlinePlayerManager
import app.player3.PlayerFragment
import app.player3.VideoPlayer
import analytics.BuyEpisodeFailedEvent
import analytics.BuyEpisodeSuccessEvent
import analytics.EpisodeEvent
import analytics.ShowContentResultEvent
import router.VideoRouter
import app.navigation.CommentRouter
import app.evaluation.ComicRouter
import payinfo.PayInfoLoader
import statusbar.enterFullScreen
import statusbar.exitFullScreen
import track.TrackTypes
import app.episode.pay.EpisodePayPanel
import util.LoginExpiredHandler
import util.PlayCounter
import app.comic.util2.SpmReporter

/**
 * Only detail_id travels in the arguments bundle. Every callback lives in a plain field set by
 * newInstance, so a fragment built any other way has all of them null.
 */
class VideoDetailFragment : BaseFragment(), PageSource {

    companion object {

        private const val FRAGMENT_MENU_TAG = "detail_menu_dialog_tag"
        private const val BUY_EPISODE_FAIL_DIALOG_TAG = "buy_episode_fail_dialog_tag"
        private const val REPEATED_VIP_FREE_ITEM = "source_read_vip_free_item"
        private const val VIDEO_DETAIL_BUY_SOURCE = "source_read_buy_failed_dialog"

        /**
         * Some listeners default to no-op lambdas. onFallbackEpisode, nextEpisodeProvider,
         * onLikeState, onShareClickListener and onEpisodeShown default to null, so the features
         * that call them do nothing unless the host supplies them.
         */
        fun newInstance(
            videoInfo: ComicDetailKt,
            onFallbackEpisode: (() -> Episode?)? = null,
            nextEpisodeProvider: ((Episode?) -> Episode?)? = null,
            onEmptyCallback: (() -> Unit)? = {},
            onCatalogClickListener: ((Episode?) -> Unit)? = {},
            playStateListener: EpisodeSelectListener? = object : EpisodeSelectListener {
                override fun onEpisodeSelected(episode: Episode?, isPlaying: Boolean) {}
            },
            onPlayerCreated: ((VideoPlayer) -> Unit)? = {},
            onLikeState: ((ComicDetailKt?, Boolean) -> Unit)? = null,
            onRelateClickListener: ((ComicDetailKt?) -> Unit)? = {},
            onShareClickListener: ((ComicDetailKt?, Episode?) -> Unit)? = null,
            onEpisodeShown: ((ComicDetailKt?, Episode?) -> Unit)? = null
        ): VideoDetailFragment {
            val fragment = VideoDetailFragment()
            // Only the id is stored, as a string. onCreate turns it back into an Int and reads the
            // detail from ComicDetailCache, not from the object passed in here.
            fragment.arguments = bundleOf("detail_id" to videoInfo.id.toString())
            fragment.onFallbackEpisode = onFallbackEpisode
            fragment.nextEpisodeProvider = nextEpisodeProvider
            fragment.onEmptyCallback = onEmptyCallback
            fragment.onCatalogClickListener = onCatalogClickListener
            fragment.playStateListener = playStateListener
            fragment.onPlayerCreated = onPlayerCreated
            fragment.onLikeState = onLikeState
            fragment.onRelateClickListener = onRelateClickListener
            fragment.onShareClickListener = onShareClickListener
            fragment.onEpisodeShown = onEpisodeShown
            return fragment
        }
    }

    /**
     * Given the episode that just ended, returns the one to play next. loadNextEpisode runs it on
     * Dispatchers.IO when the player reaches state 4 with playWhenReady set.
     */
    private var nextEpisodeProvider: ((Episode?) -> Episode?)? = null

    // Supplies an episode when the view model delivers none
    private var onFallbackEpisode: (() -> Episode?)? = null

    // Called when the view model delivers no episode
    private var onEmptyCallback: (() -> Unit)? = null

    /**
     * Receives the current episode when the catalog button is tapped.
     */
    private var onCatalogClickListener: ((Episode?) -> Unit)? = null

    /**
     * Told whether the current episode is playing: true from onIsPlayingChanged, false on errors
     * and on pauses outside buffering.
     */
    private var playStateListener: EpisodeSelectListener? = null

    /**
     * Receives each new player that startPlayer gets back from InlinePlayerManager.
     */
    private var onPlayerCreated: ((VideoPlayer) -> Unit)? = null

    // Favorite state changed
    private var onLikeState: ((ComicDetailKt?, Boolean) -> Unit)? = null

    /**
     * Receives the detail when the related-content cover is tapped.
     */
    private var onRelateClickListener: ((ComicDetailKt?) -> Unit)? = null

    /**
     * Receives the detail and the current episode when share is tapped. When null, the share
     * button only reports the click.
     */
    private var onShareClickListener: ((ComicDetailKt?, Episode?) -> Unit)? = null

    /**
     * Called from display for each non-null episode, before its pay check starts.
     */
    private var onEpisodeShown: ((ComicDetailKt?, Episode?) -> Unit)? = null

    /**
     * Wall-clock start of the current watching stretch; 0 means no stretch is open.
     * setWatchTimestamp opens one only when it is 0, and accumulateWatchTime closes it.
     */
    private var loadingStartTime: Long = 0L
    /**
     * Milliseconds watched since the last report. reportViewTime sends them as whole seconds and
     * clears them.
     */
    private var watchedMillis = 0L

    // Episode whose pay state was checked last
    private var displayedEpisode: Episode? = null

    // Episode whose pay check let it play (onEpisodeUpdated); none while a check is still running
    private var playableEpisode: Episode? = null

    /**
     * Assigned in onCreateView. The binding getter below asserts non-null, so any use before
     * onCreateView throws.
     */
    private var detailBinding: VideoDetailBinding? = null
    /**
     * Assigned by initPayButtons inside onCreateView. display, tryStartPlay, onEpisodeUpdated and
     * onResume all read it, so they must run after the view exists.
     */
    private lateinit var mVideoPurchaseLayoutControl: PayButtonsHolder

    /**
     * Read from the cache in onCreate. While it is null, display returns at once and no episode
     * can be checked or played.
     */
    private var comicDetail: ComicDetailKt? = null

    /**
     * Episode the overlay, player callbacks and click handlers refer to. It is set by both view
     * model observers, by onEpisodeUpdated and by the fallback load.
     */
    private var episode: Episode? = null

    /**
     * Set only in startPlayer when InlinePlayerManager returns a player. Both overlays read it
     * live through playOperation.
     */
    private var videoPlayer: VideoPlayer? = null

    // Unsent danmaku text kept between dialog openings
    private var danmuData = ""

    /**
     * Handed to the overlay in updateOverlay. Copy puts a danmu's text on the clipboard, report
     * blocks it through a text filter, and seek and dismiss do nothing.
     */
    private val gestureCallback: DanMuPopupWindow.Listener by lazy {
        object : DanMuPopupWindow.Listener {
            override fun onCopy(text: String) = copyToClipboard(text)

            override fun onSeek(id: Long) {}

            // A reported danmu is blocked for this viewer.
            override fun onReport(time: Long?, id: Long?, text: String?) {
                // Ids are turned into strings with toString on a nullable value, so a missing
                // detail or episode gives the text "null". A missing danmu id becomes 0.
                addDanmuFilter(DanMuTextFilter(comicDetail?.id.toString(), episode?.id.toString(), 0L, id ?: 0L, text))
            }

            override fun onDismiss() {}
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * and not the activity.
     */
    private val viewModel: ComicDetailViewModel by lazy {
        ViewModelProvider(this).get(ComicDetailViewModel::class.java)
    }

    /**
     * Built on first use, which needs a context. playOperation is a getter, so the overlay always
     * sees the player that startPlayer created later.
     */
    private val portraitOverlay: PlayerOverlayPortrait by lazy {
        object : PlayerOverlayPortrait(requireContext()) {
            override val playOperation: VideoPlayer? get() = videoPlayer
        }
    }

    /**
     * Same as the portrait overlay: created lazily, and reads the player through a getter.
     */
    private val landscapeOverlay: PlayerOverlayLandscape by lazy {
        object : PlayerOverlayLandscape(requireContext()) {
            override val playOperation: VideoPlayer? get() = videoPlayer
        }
    }

    /**
     * Chosen on every read from the current orientation. After a rotation the same code reaches
     * the other overlay, which updateOverlay then attaches.
     */
    private val overlay: PlayerOverlay
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeOverlay
        } else {
            portraitOverlay
        }

    private val binding: VideoDetailBinding
        get() = detailBinding!!

    /**
     * Every handler below reports its click with reportBundle before acting, so the ids sent are
     * those of the current detail and episode.
     */
    private val onCatalogClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.catalog.0", reportBundle())
        onCatalogClickListener?.invoke(episode)
    }

    /**
     * Only pauses the player; nothing in this handler resumes playback.
     */
    private val onPlayClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.play_btn.0", reportBundle())
        videoPlayer?.pause()
    }

    private val onFavoriteClickHandler = View.OnClickListener {
        toggleFavorite()
    }

    private val onLikeClickHandler = View.OnClickListener {
        like()
    }

    /**
     * Opens comments only when both the detail and an episode exist. The dialog is shown only if
     * VideoRouter returns a BottomSheetDialogFragment; any other result is dropped.
     */
    private val onCommentClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.comment_btn.0", reportBundle())
        if (comicDetail != null) {
            val current = episode
            if (current != null) {
                val episodeId = current.id
                val fragment = VideoRouter.createCommentDialog(
                    requireContext(),
                    childFragmentManager,
                    comicDetail!!.id.toString(),
                    episodeId.toString()
                )
                if (fragment is BottomSheetDialogFragment) {
                    fragment.show(childFragmentManager, "video_episode_dialog")
                }
            }
        }
    }

    private val onShareClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.share_btn.0", reportBundle())
        onShareClickListener?.invoke(comicDetail, episode)
    }

    private val onDanmakuClickHandler = View.OnClickListener {
        val bundle = reportBundle()
        // is_cancel is true when the switch was on before this tap, that is, when the tap turns
        // danmaku off.
        bundle.putBoolean("is_cancel", DanmuSwitch.INSTANCE.danmuSwitchState == 1)
        SpmReporter.reportClick("player_video_v2.danmuku_btn.0", bundle)
        DanmuSwitch.INSTANCE.toggleDanmuSwitch()
        updateDanmuSwitcher()
    }

    /**
     * Logged-in users get the send dialog. It reads the live position through a lambda, starts
     * from the draft kept in danmuData and writes edits back to it, and adds a sent item to the
     * player. Logged-out users see the login prompt, but only when the host is a
     * BaseDialogActivity.
     */
    private val onDanmakuInputClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.danmuku_input.0", reportBundle())
        if (UserSession.isLoggedIn()) {
            if (videoPlayer?.isPlaying == true) {
                videoPlayer?.pause()
            }
            // With no episode the listener returns here, after the player has already been paused.
            val current = episode ?: return@OnClickListener
            DanMuSendDialogFragment.newInstance(
                current.id.toString(),
                { videoPlayer?.currentPosition },
                danmuData,
                { text -> danmuData = text },
                { sent, item -> if (sent) videoPlayer?.addDanmu(item) }
            ).show(parentFragmentManager, "DIALOG_VIDEO_DAN_MU_TAG")
        } else if (activity is BaseDialogActivity) {
            (activity as BaseDialogActivity).showLoginPromptWithCode(1016)
        }
    }

    private val onFullScreenClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.full_screen_btn.0", reportBundle())
        switchToLandscape()
    }

    private val onFullScreenBackHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.full_screen_back_btn.0", reportBundle())
        switchToPortrait()
    }

    private val onRelateClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.relate_content.0", reportBundle())
        onRelateClickListener?.invoke(comicDetail)
    }

    /**
     * Opens the reward page for the current detail id; with no detail the tap only reports the
     * click.
     */
    private val onRewardClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.reward_btn.0", reportBundle())
        comicDetail?.let {
            CommentRouter.openReward(requireContext(), it.id)
        }
    }

    private val onReportClickHandler = View.OnClickListener {
        SpmReporter.reportClick("player_video_v2.report_btn.0", reportBundle())
        comicDetail?.let {
            ComicRouter.openReport(requireContext(), it.id)
        }
    }

    /**
     * Bridge passed to PurchaseFlow.dispatchPurchase. A failure goes to showPayFailDialog, a
     * pay-page request opens recharge, and a success approves displayedEpisode through
     * onEpisodeUpdated so it can start. The open calls route to PlayListActivity or to the login
     * prompt.
     */
    private val playerEvents: EpisodeLoader = object : EpisodeLoader {
        override fun bindDownloadListener(failed: BuyEpisodeFailedEvent) {
            showPayFailDialog(failed)
        }

        override fun loadEpisodes(type: Int, bundle: Bundle?, payParams: PayClickEvent?) {
            showPayPage(type, REPEATED_VIP_FREE_ITEM, payParams?.label)
        }

        override fun addObserver(result: BuyEpisodeSuccessEvent?) {
            onEpisodeUpdated(displayedEpisode)
        }

        override fun openEpisode(item: Episode?, bundle: Bundle?) {
            // Precondition: the host context must be a PlayListActivity, or this cast throws.
            // Missing ids are sent as -1.
            val activity = requireContext() as PlayListActivity
            activity.openEpisode(comicDetail?.id ?: -1, displayedEpisode?.id ?: -1)
        }

        // Precondition: the host must be a BaseDialogActivity, or this cast throws.
        override fun openEpisodeWith(payParams: PayClickEvent?, item: Episode?, bundle: Bundle?) {
            (requireContext() as BaseDialogActivity).showLoginPromptWithCode(1016)
        }
    }

    /**
     * Closes the pay-failed dialog, reports the close with the detail, content type and episode,
     * and notifies ShareTrackerHub of a cancel. A missing detail is sent as id -1 and type 0.
     */
    private val onPayFailCloseHandler = View.OnClickListener { view ->
        removeFragment(BUY_EPISODE_FAIL_DIALOG_TAG)
        val cartoonId = comicDetail?.id ?: -1
        val cartoonType = comicDetail?.type ?: 0
        // The episode id comes from the clicked view's tag, which must be an Int or the cast
        // throws. createView puts it on the recharge and mission buttons.
        val episodeId = view.tag as Int

        val bundle = Bundle()
        bundle.putInt("cartoon_id", cartoonId)
        bundle.putString("content_type", ContentTypeNames.nameOf(cartoonType))
        bundle.putInt("episode_id", episodeId)
        SpmReporter.reportClick("episode_pay.pay_failed_dialog_close.0", bundle)
        ShareTrackerHub.notifyCancel(
            requireContext(),
            cartoonId,
            episodeId,
            TrackTypes.of(cartoonType)
        )
    }

    /**
     * Closes the pay-failed dialog, reports the click, opens the recharge page and notifies the
     * tracker. showPayPage shows the login prompt instead when the user is logged out.
     */
    private val onRechargeClickHandler = View.OnClickListener { view ->
        removeFragment(BUY_EPISODE_FAIL_DIALOG_TAG)
        val cartoonId = comicDetail?.id ?: -1
        val cartoonType = comicDetail?.type ?: 0
        val episodeId = view.tag as Int

        val bundle = Bundle()
        bundle.putInt("cartoon_id", cartoonId)
        bundle.putString("content_type", ContentTypeNames.nameOf(cartoonType))
        bundle.putInt("episode_id", episodeId)
        SpmReporter.reportClick("episode_pay.pay_failed_dialog_recharge.0", bundle)

        showPayPage(
            0,
            VIDEO_DETAIL_BUY_SOURCE,
            SpmReporter.buildMainSpm("episode_pay.pay_failed_dialog_recharge.0")
        )
        ShareTrackerHub.notifyTrigger(
            requireContext(),
            cartoonId,
            episodeId,
            TrackTypes.of(cartoonType)
        )
    }

    /**
     * Closes the pay-failed dialog, then opens the welfare URL for logged-in users or the login
     * prompt otherwise. The tracker is notified in both cases.
     */
    private val onMissionClickHandler = View.OnClickListener { view ->
        removeFragment(BUY_EPISODE_FAIL_DIALOG_TAG)
        val cartoonId = comicDetail?.id ?: -1
        val cartoonType = comicDetail?.type ?: 0
        val episodeId = view.tag as Int

        val bundle = Bundle()
        bundle.putInt("cartoon_id", cartoonId)
        bundle.putString("content_type", ContentTypeNames.nameOf(cartoonType))
        bundle.putInt("episode_id", episodeId)
        SpmReporter.reportClick("episode_pay.pay_failed_dialog_mission.0", bundle)

        if (UserSession.isLoggedIn()) {
            val context = requireContext()
            val url: String = ApiUrls.getWelfareUrl()
            PaymentNavigator.openUri(context, url)
        } else {
            (requireContext() as BaseDialogActivity).showLoginPromptWithCode(1016)
        }

        ShareTrackerHub.notifyEpisodeAction(
            requireContext(),
            cartoonId,
            episodeId,
            TrackTypes.of(cartoonType)
        )
    }

    /**
     * Passes the activity's requested orientation, an ActivityInfo constant, so the pay buttons
     * can size themselves.
     */
    private fun updatePurchaseOrientation() {
        mVideoPurchaseLayoutControl.setButtonSize(requireActivity().requestedOrientation)
    }

    /**
     * Hides the player's danmaku layer and dismisses the overlay's danmu popup. It runs when the
     * player is ready and each time the switch icon is refreshed.
     */
    private fun resetDanmaku() {
        resetPlayerDanmaku()
        overlay.dismissDanmuWindow()
    }

    private fun resetPlayerDanmaku() {
        videoPlayer?.hide()
    }

    /**
     * Reports the accumulated watch time of the current episode and clears it.
     */
    private fun reportViewTime() {
        val detail = comicDetail
        if (detail != null) {
            val episodeId = episode?.id ?: 0
            PayInfoLoader.reportPlayDuration(detail.id, episodeId, 2, (watchedMillis / 1000).toInt())
        }
        watchedMillis = 0L
    }

    /**
     * Runs the host's fallback supplier on Dispatchers.IO and returns its result on the caller's
     * context. A null supplier yields null.
     */
    private suspend fun loadEpisode(): Episode? {
        var result: Episode? = null
        withContext(Dispatchers.IO) {
            result = onFallbackEpisode?.invoke()
        }
        return result
    }

    /**
     * Same pattern as loadEpisode, for the next-episode provider.
     */
    private suspend fun loadNextEpisode(current: Episode?): Episode? {
        var result: Episode? = null
        withContext(Dispatchers.IO) {
            result = nextEpisodeProvider?.invoke(current)
        }
        return result
    }

    /**
     * A non-empty server message is shown as is. A null or empty one falls back to the generic
     * like-failed string.
     */
    private fun getCustomErrorToast(msg: String?): String {
        if (!msg.isNullOrEmpty()) return msg

        return resources.getString(VideoR.string.video_like_failed)
    }

    /**
     * Keeps an open stretch: repeated first-frame and is-playing callbacks do not move its start.
     */
    private fun setWatchTimestamp() {
        if (loadingStartTime == 0L) {
            loadingStartTime = System.currentTimeMillis()
        }
    }

    /**
     * True only when a fragment with the menu tag exists and is added. A missing fragment manager
     * counts as not showing.
     */
    private fun isDetailMenuShowing(): Boolean {
        val fragment = findFragmentManager()?.findFragmentByTag(FRAGMENT_MENU_TAG) ?: return false
        return fragment.isAdded
    }

    private fun like() {
        SpmReporter.reportClick("player_video_v2.like_btn.0", reportBundle())
        viewModel.submitLikeNum(episode?.id?.toString())
    }

    /**
     * The code picks the dialog: -3002 opens the discount error fragment with episode id, index
     * and message; -3001 opens the pay-failed dialog from createView; -1001 shows a toast and
     * calls LoginExpiredHandler; any other code only shows a toast.
     */
    private fun showPayFailDialog(failed: BuyEpisodeFailedEvent) {
        when (failed.code) {
            -3002 -> {
                val msgExtras = Bundle()
                msgExtras.putInt("episode_id", failed.episodeId)
                msgExtras.putInt("episode_index", failed.episodeIndex)
                msgExtras.putString("dialog_message", failed.message)
                showFragment("buy_episode_by_discount_error", msgExtras)
            }

            -3001 -> {
                makeInfoDialog(failed)
            }

            -1001 -> {
                ToastUtils.showShort(failed.message)
                LoginExpiredHandler.handle(requireContext())
            }

            else -> {
                ToastUtils.showShort(failed.message)
            }
        }
    }

    // Double tap on the player
    private fun onLikeHandler(event: MotionEvent? = null) {
        // The animation is shown only when a touch event is present. A replay from
        // onActivityResult passes none. It plays over the overlay, whose touch gives its point.
        if (event != null) {
            LoadingHelper.show(findFragmentManager(), binding.videoplayerOverlayContainer, event)
        }
        SpmReporter.reportClick("player_video_v2.double_tap_like.0", reportBundle())
        viewModel.submitLikeNum(episode?.id?.toString())
    }

    /**
     * Switches to landscape when a tap on the overlay hits the full screen button.
     */
    private fun handleFullScreenTap(event: MotionEvent?): Boolean {
        if (event == null) return false
        // A hidden full-screen button never matches, so the overlay handles the tap itself.
        if (!binding.playerDanmu.isShown) return false

        val globalRect = Rect()
        overlay.overlayContainer.getGlobalVisibleRect(globalRect)
        val top = globalRect.top
        // The copy's y is shifted down by the overlay container's global top so it can be compared
        // with the button's global rect; x is left unchanged. For example, a container top of 200
        // and a touch at y=50 is tested at y=250. The copy is recycled, and the caller's event is
        // never changed.
        val offsetEvent = MotionEvent.obtain(event)
        offsetEvent.offsetLocation(0f, top.toFloat())

        val buttonRect = Rect()
        binding.playerDanmu.getGlobalVisibleRect(buttonRect)
        val touched = buttonRect.contains(offsetEvent.x.toInt(), offsetEvent.y.toInt())
        offsetEvent.recycle()
        if (touched) {
            switchToLandscape()
        }
        return touched
    }

    /**
     * Saves the position to read history, then playerInit reads the history again and sets the
     * episode's start position.
     */
    private fun updateProgress(current: Episode?, position: Long) {
        viewModel.saveReadHistory(comicDetail, current, position)
        playerInit()
    }

    /**
     * For example, a start at 10000 and a call at 25000 add 15000 and clear the start, so a second
     * call before the next play adds nothing.
     */
    private fun accumulateWatchTime() {
        if (loadingStartTime == 0L) return

        val interval = System.currentTimeMillis() - loadingStartTime
        loadingStartTime = 0L
        watchedMillis += interval
    }

    /**
     * Clicks the retry button, which runs whichever listener onError or display bound last.
     */
    private fun performRetryIfError() {
        if (binding.videoplayerError.root.isShown) {
            binding.videoplayerError.retryButton.performClick()
        }
    }

    /**
     * Acts only when the device is not already in landscape, and releases the current overlay
     * before asking the activity to rotate.
     */
    private fun switchToLandscape() {
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            overlay.release()
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Acts only when not already in portrait, and releases the overlay before requesting the
     * rotation.
     */
    private fun switchToPortrait() {
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            overlay.release()
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun showBuffering() {
        binding.videoplayerBuffering.visibility = View.VISIBLE
    }

    /**
     * Looks up the container by tag inside this fragment's view. If InlinePlayerManager returns
     * null, videoPlayer keeps its old value and onPlayerCreated is not called.
     */
    private fun startPlayer() {
        val container = view?.findViewWithTag<ViewGroup>("auto_play_container_tag")
        val player = InlinePlayerManager.playInline(
            findFragmentManager(),
            container,
            overlay.playerControlView,
            comicDetail?.id?.toString(),
            episode,
            object : PlayerFragment.PlayerCallback {
                // Set by state 2 and cleared by state 3. While set, a not-playing change shows the
                // spinner instead of the play button and does not tell the listener that playback
                // stopped.
                private var isBuffering = false

                // Each error rebinds the retry button to this player's retry lambda, replacing any
                // listener display set. The retry only shows the spinner; the error view stays
                // until playback resumes.
                override fun onError(errorCode: Int, retry: () -> Unit) {
                    playStateListener?.onEpisodeSelected(episode, false)
                    binding.videoplayerBuffering.visibility = View.GONE
                    binding.videoplayerError.root.visibility = View.VISIBLE
                    SpmReportManager.reportExpose(
                        SpmReporter.buildMainSpm("player_video_v2.video_error_view.0"),
                        getSpmBundle()
                    )
                    binding.videoplayerError.retryButton.setOnClickListener {
                        binding.videoplayerBuffering.visibility = View.VISIBLE
                        SpmReportManager.reportClick(
                            SpmReporter.buildMainSpm("player_video_v2.video_error_view.retry_btn"),
                            getSpmBundle()
                        )
                        retry.invoke()
                    }
                }

                // Enables the control view and its time bar only once a frame is drawn. It also
                // hides the fake seek bar and opens a watching stretch.
                override fun onFirstFrame(timeUs: Long) {
                    binding.videoplayerError.root.visibility = View.GONE
                    overlay.playerControlView.visibility = View.VISIBLE
                    overlay.playerControlView.isEnabled = true
                    overlay.playerControlView.findViewById<DefaultTimeBar>(ExoR.id.exo_progress).isEnabled = true
                    overlay.fakeSeekBar?.visibility = View.GONE
                    setWatchTimestamp()
                }

                // Every state change saves read history at the reported position before the state
                // is handled.
                override fun onPlayerStateChanged2(playWhenReady: Boolean, state: Int, position: Long) {
                    Logger.debug("VideoDetailFragment", "onPlayStatusChanged = $state")
                    updateProgress(episode, position)
                    when (state) {
                        2 -> {
                            isBuffering = true
                            binding.videoplayerBuffering.visibility = View.VISIBLE
                        }

                        3 -> {
                            isBuffering = false
                            binding.videoplayerBuffering.visibility = View.GONE
                        }

                        // State 4 with playWhenReady asks the view model for the next episode,
                        // unless the detail menu is showing. The return is the last step, so it
                        // skips only that request.
                        4 -> {
                            if (isDetailMenuShowing()) {
                                return
                            }
                            if (playWhenReady) {
                                viewModel.loadNext { loadNextEpisode(episode) }
                            }
                        }
                    }
                }

                override fun onReady() {
                    resetDanmaku()
                }

                override fun onPauseRequested() {
                    performRetryIfError()
                }

                // A seek hides the spinner, resets the overlay and saves the player's current
                // position, or 0 without a player.
                override fun onSeekStarted2() {
                    binding.videoplayerBuffering.visibility = View.GONE
                    overlay.reset()
                    updateProgress(episode, videoPlayer?.currentPosition ?: 0L)
                }

                // Any stop, including one caused by buffering, closes the watching stretch and
                // reports it. Each pause therefore sends its own duration.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    Logger.debug("VideoDetailFragment", "onIsPlayingChanged = $isPlaying")
                    if (isPlaying) {
                        binding.videoplayerBuffering.visibility = View.GONE
                        overlay.playBtn?.visibility = View.GONE
                        playStateListener?.onEpisodeSelected(episode, true)
                        binding.videoplayerError.root.visibility = View.GONE
                        setWatchTimestamp()
                    } else {
                        if (isBuffering) {
                            binding.videoplayerBuffering.visibility = View.VISIBLE
                        } else {
                            overlay.playBtn?.visibility = View.VISIBLE
                            playStateListener?.onEpisodeSelected(episode, false)
                        }
                        accumulateWatchTime()
                        reportViewTime()
                    }
                }
            })
        if (player != null) {
            videoPlayer = player
            onPlayerCreated?.invoke(player)
            changeSizeMode(resources.configuration)
        }
        // Runs even when no player was returned, so an error view that is already showing retries
        // at once.
        performRetryIfError()
    }

    /**
     * H,ratio:1 keeps the width and derives the height. With ratio 1.78 and a width of 1080 the
     * decoration is about 607 tall.
     */
    private fun setVideoSize(ratio: Float) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        constraintSet.setDimensionRatio(VideoR.id.videoplayer_decoration, "H,$ratio:1")
        constraintSet.applyTo(binding.root)
    }

    private fun tryStartPlay() {
        // Playback starts only with an episode that passed its pay check while the fragment is
        // resumed and the pay buttons are hidden. startPlayer runs only from PlayInlineGuide's callback.
        if (episode != null && episode === playableEpisode && isResumed) {
            if (!mVideoPurchaseLayoutControl.isVisible()) {
                PlayInlineGuide.showGuide(activity) {
                    overlay.reset()
                    startPlayer()
                }
            }
        }
    }

    /**
     * The login check comes first. For logged-in users every type resolves to the recharge URL,
     * and the !! throws if ApiUrls returns null.
     */
    private fun showPayPage(type: Int, judgeSource: String?, source: String?) {
        if (!UserSession.isLoggedIn()) {
            (requireContext() as BaseDialogActivity).showLoginPromptWithCode(1016)
        } else {
            val url: String = when (type) {
                else -> ApiUrls.getRechargeRiceUrl()!!
            }
            PaymentNavigator.openPayment(requireContext(), url, R.string.g, type, judgeSource, source)
        }
    }

    private fun updateOverlay() {
        // Removes any old content, then detaches the overlay root from its current parent, since a
        // view can be added to only one parent at a time.
        binding.videoplayerOverlayContainer.removeAllViews()
        // A page whose view was made again still holds its overlay in the old view.
        (overlay.root.parent as? ViewGroup)?.removeView(overlay.root)
        binding.videoplayerOverlayContainer.addView(
            overlay.root,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        overlay.reset()
        // Rebinds every handler on each call. The two lambdas route double taps to onLikeHandler
        // and single taps to handleFullScreenTap.
        overlay.bindListeners(
            activity?.window,
            gestureCallback,
            { event -> onLikeHandler(event) },
            { event -> handleFullScreenTap(event) },
            onCatalogClickHandler,
            onPlayClickHandler,
            onFavoriteClickHandler,
            onLikeClickHandler,
            onCommentClickHandler,
            onShareClickHandler,
            onDanmakuClickHandler,
            onDanmakuInputClickHandler,
            onFullScreenBackHandler,
            onRelateClickHandler,
            onRewardClickHandler,
            onReportClickHandler
        )
        // The relate cover is the first same-name work's image; an empty list, or a missing image
        // URL, gives an empty string.
        val sameNameWorks = comicDetail?.sameNameWorks
        if (!sameNameWorks.isNullOrEmpty()) {
            overlay.setRelateCover(sameNameWorks.first().image_url ?: "")
        } else {
            overlay.setRelateCover("")
        }
        binding.playerDanmu.setOnClickListener(onFullScreenClickHandler)

        // The play button shows unless a player exists and is playing.
        overlay.playBtn?.visibility =
            if (videoPlayer?.isPlaying == true) View.GONE else View.VISIBLE
    }

    // Restores the saved play position when the record belongs to the current episode
    private fun playerInit() {
        val video = episode?.videoInfo
        // The history database is read off the main thread.
        if (video != null) lifecycleScope.launch {
            val record = withContext(Dispatchers.IO) { HistoryRepository.findHistory(comicDetail?.id ?: 0) }
            val current = episode
            // The record's episode plus one must equal the current index; for example, record
            // episode 4 matches index 5. On a match total_position becomes the episode's duration
            // field, otherwise 0. The episode is read again after the IO read, so the value
            // applies to whichever episode is current then.
            video.duration = if (record != null && current != null && record.episode + 1 == current.index) {
                record.total_position.toLong()
            } else {
                0L
            }
        }
    }

    /**
     * Bundle for analytics: video_id, episode_id and episode_index.
     */
    private fun reportBundle(): Bundle = bundleOf(
        "video_id" to comicDetail?.id,
        "episode_id" to episode?.id,
        "episode_index" to episode?.index
    )

    /**
     * A null detail leaves the favorite button as it is.
     */
    private fun observeFavoriteStatus(detail: ComicDetailKt?) {
        if (detail == null) {
            return
        }
        // The favorites database is read off the main thread.
        lifecycleScope.launch {
            displayFavoriteStatus(withContext(Dispatchers.IO) { WatchHistoryRepository.hasFavorite(detail.id) })
        }
    }

    /**
     * Approves current for playback, hides the pay buttons and clears stale player fragments. A
     * null current clears both episode fields and stops there.
     */
    private fun onEpisodeUpdated(current: Episode?) {
        this.episode = current
        playableEpisode = current
        mVideoPurchaseLayoutControl.hide()

        if (current != null) {
            InlinePlayerManager.removeStaleFragments(findFragmentManager())

            current.videoInfo?.let { videoSource ->
                val ratio = videoSource.aspectRatioValue
                binding.playerView.setAspectRatio(ratio)
                setVideoSize(ratio)
            }

            // Episodes without full-screen support hide the full-screen button and force portrait.
            if (current.videoInfo?.isFullScreenSupported() == true) {
                binding.playerDanmu.visibility = View.VISIBLE
            } else {
                binding.playerDanmu.visibility = View.GONE
                switchToPortrait()
            }
            // PlayCounter is called for each approval, even when tryStartPlay starts nothing
            // because the fragment is not resumed.
            showBuffering()
            tryStartPlay()
            PlayCounter.onEpisodePlay()
        }
    }

    private fun displayFavoriteStatus(isAdded: Boolean) {
        overlay.favorite.isSelected = isAdded
    }

    /**
     * Wraps the pay container in a PayButtonsHolder, sets its background to a fixed colour and
     * hides the panel header.
     */
    private fun initPayButtons() {
        mVideoPurchaseLayoutControl = PayButtonsHolder(binding.videoplayerPayContainer.root)
        binding.videoplayerPayContainer.root.background = ColorDrawable(Color.parseColor("#B3000000"))
        binding.videoplayerPayContainer.root
            .findViewById<View>(VideoR.id.pay_panel_header).visibility = View.GONE
    }

    private fun displayCommentNumber(current: Episode) {
        // Counts of zero or less show the none string. Larger counts are narrowed to Int and
        // formatted by NumberFormatter.
        overlay.commentNum?.text = if (current.commentCount > 0L) {
            NumberFormatter.formatCount(requireContext(), current.commentCount.toInt())
        } else {
            getString(VideoR.string.video_comment_none)
        }
    }

    private fun addDanmuFilter(filter: DanMuTextFilter) {
        // Stores the filter, hands it to the player through sendDanmu and confirms with a toast.
        DanMuFilterRepository.addFilter(filter)
        videoPlayer?.sendDanmu(filter)
        Toast.makeText(requireContext(), VideoR.string.danmu_blocked, Toast.LENGTH_SHORT).show()
    }

    private fun displayCover(current: Episode) {
        val coverUrl = current.videoInfo?.firstFrameUrl
        if (!coverUrl.isNullOrEmpty()) {
            binding.videoplayerCover.setImageURI(coverUrl)
        } else {
            binding.videoplayerCover.setImageURI("")
        }
    }

    /**
     * The two keys match those createView reads for this tag.
     */
    private fun makeInfoDialog(failed: BuyEpisodeFailedEvent) {
        val bundle = Bundle(2)
        bundle.putString("return_message", failed.message)
        bundle.putInt("episode_id", failed.episodeId)
        showFragment(BUY_EPISODE_FAIL_DIALOG_TAG, bundle)
    }

    /**
     * States other than 0 and 1 leave the icon and the player unchanged.
     */
    private fun updateDanmuSwitcher() {
        when (DanmuSwitch.INSTANCE.danmuSwitchState) {
            // 1 is on, as DanmuSwitch and the presenter read it.
            1 -> {
                overlay.danmuSwitcher.setImageResource(VideoR.drawable.danmu_switch_on)
                videoPlayer?.setDanmakuEnabled(true)
                resetDanmaku()
            }

            0 -> {
                overlay.danmuSwitcher.setImageResource(VideoR.drawable.danmu_switch_off)
                videoPlayer?.setDanmakuEnabled(false)
                resetDanmaku()
            }
        }
    }

    /**
     * Flips the star based on its current selected state. This class writes no favorite store; the
     * host gets the new state through onLikeState, and observeFavoriteStatus later resets the star
     * from WatchHistoryRepository.
     */
    private fun toggleFavorite() {
        overlay.reset()
        val isAdded = overlay.favorite.isSelected
        val hasAdded = !isAdded
        displayFavoriteStatus(hasAdded)
        // "is_cancel" carries the favorite state before the click
        val bundle = reportBundle().apply {
            putBoolean("is_cancel", isAdded)
        }
        SpmReportManager.reportClick("player_video_v2.collect_btn.0", bundle)
        onLikeState?.invoke(comicDetail, hasAdded)
    }

    /**
     * Refreshes like state, comment count, title, danmaku switch and cover from the given episode.
     */
    private fun displayEpisodeInfo(current: Episode) {
        displayLikeStatus(current)
        displayCommentNumber(current)
        displayEpisodeTitle(current)
        updateDanmuSwitcher()
        displayCover(current)
    }

    private fun displayEpisodeTitle(current: Episode) {
        // A blank title leaves the previous text. Otherwise the overlay's episodeTitle view is
        // used when it exists, and the main title when it does not.
        if (!current.title.isNullOrBlank()) {
            if (overlay.episodeTitle != null) {
                overlay.episodeTitle?.text = current.title
            } else {
                overlay.title.text = current.title
            }
        }
    }

    /**
     * Uses the same history match as playerInit, then saves the position through updateProgress,
     * which runs playerInit's lookup again.
     */
    private fun restorePlayProgress() {
        if (episode == null) {
            return
        }
        lifecycleScope.launch {
        val record = withContext(Dispatchers.IO) { HistoryRepository.findHistory(comicDetail?.id ?: 0) }
        val current = episode
        val position = if (record != null && current != null && record.episode + 1 == current.index) {
            record.total_position.toLong()
        } else {
            0L
        }
        updateProgress(episode, position)
        }
    }

    private fun displayLikeStatus(current: Episode) {
        // The landscape overlay shows only the selected state. The portrait one also shows the
        // count, left blank when it is zero.
        if (overlay is PlayerOverlayLandscape) {
            (overlay as PlayerOverlayLandscape).like.isSelected = current.likeStatus
        } else {
            overlay.like.isSelected = current.likeStatus
            overlay.likeNum?.text = if (current.likeCount > 0) current.likeCount.toString() else ""
        }
    }

    private fun copyToClipboard(text: String) {
        try {
            // With no context, or no clipboard service, nothing is copied and no toast is shown.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
                Toast.makeText(requireContext(), VideoR.string.danmu_copied, Toast.LENGTH_SHORT).show()
            }
        } catch (exception: SecurityException) {
            // Clipboard access can be denied by the system
        }
    }

    /**
     * Landscape uses resize mode 2 and any other orientation uses 1, on both the view and the
     * player.
     */
    private fun changeSizeMode(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.playerView.resizeMode = 2
            videoPlayer?.setResizeMode(2)
        } else {
            binding.playerView.resizeMode = 1
            videoPlayer?.setResizeMode(1)
        }
    }

    private fun setOrientationLayout(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen()
        } else {
            exitFullScreen()
        }
    }

    fun getEpisode(): Episode? {
        return episode
    }

    /**
     * Only the pay-failed tag is handled here; other tags go to BaseFragment. A missing message
     * uses a fallback string, and a missing id becomes -1 and is still put on the buttons.
     */
    override fun createView(tag: String?, arg: Bundle): View? {
        if (BUY_EPISODE_FAIL_DIALOG_TAG == tag) {
            var returnMessage: String? = arg.getString("return_message", null)
            val episodeId = arg.getInt("episode_id", -1)

            if (TextUtils.isEmpty(returnMessage)) {
                returnMessage = getString(ResR.string.u0)
            }

            val contentView = LayoutInflater.from(requireContext())
                .inflate(VideoR.layout.video_pay_failed, null)
            contentView.findViewById<TextView>(VideoR.id.pay_failed_message).text = returnMessage
            val rechargeButton = contentView.findViewById<View>(VideoR.id.pay_failed_recharge)
            val missionButton = contentView.findViewById<View>(VideoR.id.pay_failed_mission)
            rechargeButton.tag = episodeId
            missionButton.tag = episodeId
            rechargeButton.setOnClickListener(onRechargeClickHandler)
            missionButton.setOnClickListener(onMissionClickHandler)

            val dialog = IconDialogView(requireContext())
            dialog.setIconResource(VideoR.drawable.video_pay_failed_icon)
            dialog.setContentView(contentView)
            dialog.setCloseButton(episodeId, onPayFailCloseHandler)
            return dialog
        }
        val view: View? = super.createView(tag, arg)
        return view
    }

    /**
     * Entry point for each episode from the view model. Without a detail nothing happens. A null
     * episode shows the error view, and its retry reloads through the fallback supplier.
     */
    fun display(currentEpisode: Episode?) {
        if (comicDetail == null) {
            return
        }
        if (currentEpisode == null) {
            binding.videoplayerBuffering.visibility = View.GONE
            binding.videoplayerError.root.visibility = View.VISIBLE
            binding.videoplayerError.retryButton.setOnClickListener {
                binding.videoplayerError.root.visibility = View.GONE
                binding.videoplayerBuffering.visibility = View.VISIBLE
                SpmReportManager.reportClick(
                    SpmReporter.buildMainSpm("player_video_v2.video_error_view.retry_btn"),
                    getSpmBundle()
                )
                viewModel.load { loadEpisode() }
            }
            return
        }
        displayedEpisode = currentEpisode
        // Withdraws any approval, so tryStartPlay waits until this episode's pay check finishes.
        playableEpisode = null
        InlinePlayerManager.removeStaleFragments(findFragmentManager())
        // Passes the episode field, not currentEpisode. Both observers assign the field just
        // before calling display, so the two are the same object there.
        onEpisodeShown?.invoke(comicDetail, episode)
        mVideoPurchaseLayoutControl.hide()
        displayEpisodeInfo(currentEpisode)
        // When not resumed, the position is restored later by onResume, but only if the pay
        // buttons are showing.
        if (isResumed) {
            restorePlayProgress()
        }
        PurchaseFlow.buy(
            requireContext(),
            comicDetail!!.id,
            currentEpisode,
            null,
            object : DownloadCallbacks {
                // With content, binds the pay buttons for this detail and episode. A pay action
                // dispatches the purchase with playerEvents, and its result returns through that
                // bridge.
                override fun attachCallback(result: EpisodeEvent) {
                    if (result.content != null) {
                        mVideoPurchaseLayoutControl.setCartoonId(comicDetail!!.id)
                        mVideoPurchaseLayoutControl.setContentType(comicDetail!!.type)
                        mVideoPurchaseLayoutControl.setEpisodeId(currentEpisode.id)
                        mVideoPurchaseLayoutControl.bind(result.content, object : EpisodePayPanel.OnPayActionListener {
                            override fun onStateChanged(isTitle: Boolean, state: Int) {}

                            override fun onPayAction(payParams: PayClickEvent) {
                                PurchaseFlow.dispatchPurchase(
                                    requireContext(),
                                    comicDetail!!.id,
                                    currentEpisode,
                                    payParams,
                                    null,
                                    playerEvents
                                )
                            }
                        })
                        // The container stops taking clicks itself once the panel is bound.
                        binding.videoplayerPayContainer.root.isClickable = false
                    }
                }

                // The check passed without payment, so currentEpisode is approved and may start.
                override fun detachCallback(result: ShowContentResultEvent?) {
                    onEpisodeUpdated(currentEpisode)
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replays the action tied to the request code; other results and codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10000 -> like()
                10001 -> onLikeHandler()
                10002 -> toggleFavorite()
            }
        }
    }

    /**
     * An ad unlocked the shown episode; buys it with the ad unlock request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdUnlockEvent(event: AdUnlockEvent) {
        // Acts only when the event's video id matches the detail and its episode id matches
        // displayedEpisode. The result returns through playerEvents like a paid purchase.
        val detail = comicDetail
        if (detail != null && event.videoId == detail.id) {
            val shown = displayedEpisode
            if (shown != null && event.episodeId == shown.id) {
                PurchaseFlow.dispatchPurchase(
                    requireContext(),
                    comicDetail!!.id,
                    displayedEpisode,
                    PayClickEvent().apply {
                        type = 1000
                    },
                    null,
                    playerEvents
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is held from attach to detach, matching the unregister in onDetach.
        EventBus.getDefault().register(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The overlay is reattached first, so each later call in this method reaches the overlay
        // for the new orientation.
        updateOverlay()
        setOrientationLayout(newConfig)
        tryStartPlay()
        changeSizeMode(newConfig)
        episode?.let {
            displayLikeStatus(it)
            displayCommentNumber(it)
            displayEpisodeInfo(it)
        }
        observeFavoriteStatus(comicDetail)
        // Lets the pay buttons size themselves for the requested orientation.
        updatePurchaseOrientation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val detailId = arguments?.getString("detail_id")
        // A missing argument gives a null id for the cache lookup. A non-numeric string would
        // throw in toInt, but newInstance always stores a number.
        comicDetail = ComicDetailCache.getCachedDetail(detailId?.toInt())
        detailId == comicDetail?.id?.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        detailBinding = VideoDetailBinding.inflate(inflater, container, false)
        // The overlay is attached before the pay buttons are created, and both happen before any
        // LiveData observer is registered in onViewCreated.
        updateOverlay()
        initPayButtons()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stale inline player fragments are cleared, and the overlay released, both when the view
        // goes and when the fragment is destroyed.
        InlinePlayerManager.removeStaleFragments(findFragmentManager())
        overlay.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        InlinePlayerManager.removeStaleFragments(findFragmentManager())
        overlay.release()
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Releases the overlay and hides the play button while the fragment is paused.
        overlay.release()
        overlay.playBtn?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Resumes the overlay, refreshes the favorite star and the danmaku switch, then either
        // retries a failed load or tries to start playback.
        overlay.resume()
        observeFavoriteStatus(comicDetail)
        updateDanmuSwitcher()
        if (binding.videoplayerError.root.visibility == View.VISIBLE) {
            performRetryIfError()
        } else {
            tryStartPlay()
        }
        // When the pay buttons are showing, the saved position is restored without starting
        // playback.
        if (mVideoPurchaseLayoutControl.isVisible()) {
            restorePlayProgress()
        }
        val video = episode?.videoInfo
        // An episode without full-screen support forces portrait again on every resume.
        if (video != null && !video.isFullScreenSupported()) {
            switchToPortrait()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.videoplayerError.root.setBackgroundColor(
            ResourcesCompat.getColor(resources, VideoR.color.video_error_background, null)
        )

        comicDetail?.let { detail ->
            if (!detail.name.isBlank()) {
                overlay.title.text = detail.name
            }
            observeFavoriteStatus(detail)
        }

        // Each episode from this source goes through display and so through a pay check.
        viewModel.episodeData().observe(viewLifecycleOwner) { item ->
            episode = item
            display(episode)
        }

        // Started after the first observer is registered, so the loaded episode reaches display.
        viewModel.load { loadEpisode() }

        // A null episode here calls onEmptyCallback and loads a fallback. The fallback only fills
        // the overlay, with no pay check and no playback.
        viewModel.playEpisodeData().observe(viewLifecycleOwner) { item ->
            episode = item
            if (episode == null) {
                onEmptyCallback?.invoke()
                // Scoped to the view's lifecycle, so the fallback load stops when the view is
                // destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    episode = loadEpisode()
                    episode?.let { displayEpisodeInfo(it) }
                }
            } else {
                display(episode)
            }
        }

        viewModel.likeNum.observe(viewLifecycleOwner) { result ->
            when (result?.first) {
                0 -> {
                    episode?.let {
                        // The change is kept on the episode object, so a later displayLikeStatus,
                        // such as after rotation, still shows it.
                        it.likeCount++
                        it.likeStatus = true
                        displayLikeStatus(it)
                    }
                    ToastUtils.showShort(getString(VideoR.string.video_liked))
                }

                1 -> {
                    Toast.makeText(context, getCustomErrorToast(result?.second), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("player_video_v2.video_page.00")
    }

    /**
     * Adds count to the current episode's comment count and redraws it; a negative count
     * subtracts. With no episode nothing happens.
     */
    fun addCommentCount(count: Int) {
        episode?.let {
            it.commentCount += count.toLong()
            displayCommentNumber(it)
        }
    }

    /**
     * Same bundle as reportBundle, built fresh from the current detail and episode on every call.
     */
    fun getSpmBundle(): Bundle {
        return reportBundle()
    }
}
