/*
 * Provides an abstract ConstraintLayout overlay that sits on a video player. It shows and hides a
 * group of controls, routes taps on the video area, copies ExoPlayer scrub progress into its own
 * labels, and shows volume state in an icon. Callers must call bind() before anything else: it
 * sets the click handlers, the overlay touch listener and the scrub listener, and it creates the
 * StreamVolumeManager that later volume refreshes and detach depend on. Show and hide requests go
 * through a private Handler as message codes, and pending messages are cleared before each new
 * request. Subclasses supply playOperation and may override several of the views.
 */
package player.overlay

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import app.binding.OverlayBinding
import app.danmu.DanMuPopupWindow
import app.util.ViewHitTest
import app.util.track
import com.blankj.utilcode.util.ToastUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.Util
import extras.SpmReportManager
import media.ake.base.player.R
import playback.PlayOperation
import app.player3.StreamVolumeManager
import com.google.android.exoplayer2.ui.R as ExoR

abstract class PlayerOverlayView(
    context: Context
) :
    ConstraintLayout(context),
    PlayerControls {

    private val binding by lazy { OverlayBinding.bind(this) }
    /**
     * Detects gestures on overlayContainer, which is fed by onOverlayTouch. It uses
     * onSingleTapConfirmed rather than a plain tap callback, because GestureDetector fires that
     * only after the double-tap timeout ends. As a result, a double tap reaches only the like
     * callback and never also toggles the controls.
     */
    private val rootDetector by lazy {
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    doubleTapLikeListener?.invoke(e)
                    return super.onDoubleTap(e)
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    // 视频区域的点击事件
                    // 1. 点击弹幕
                    //    1.1 点击到弹幕, 打开弹幕操作面板
                    //    1.2 点击时未点击到弹幕, 隐藏"弹幕操作面板"
                    //    --> 点击先进性弹幕点击判断, 未击中弹幕时, 隐藏"弹幕操作面板"
                    // 2. 视频区域的点击 --> 显示/隐藏控制面板
                    //    2.1 直播控制面板显示时, 点击隐藏控制面板
                    //    2.2 直播控制面板隐藏时, 点击显示控制面板
                    if (playOperation?.handleTouch(e) == false) {
                        if (fullScreenClickListener?.invoke(e) == true) {
                            return super.onSingleTapConfirmed(e)
                        }

                        // The bottom band, as tall as overlayLayout, toggles the controls and the
                        // rest of the container pauses. For example, with a container height of
                        // 1000 and an overlay height of 300, a tap at y=750 toggles and a tap at
                        // y=400 pauses.
                        if (e.y > overlayContainer.height - overlayLayout.height) {
                            toggleControlsVisibility()
                        } else {
                            playOperation?.pause()
                        }
                    } else {
                        val playerState = playOperation?.playerState
                        // With no player state to anchor to, an open popup is closed through
                        // dismissDanmuOverlay, which also calls playOperation.hide(). If no popup
                        // is open, the tap goes to the full-screen callback instead.
                        if (playerState == null) {
                            if (danmuActionWindow.isShowing) {
                                dismissDanmuOverlay()
                            } else if (fullScreenClickListener?.invoke(e) == true) {
                                return super.onSingleTapConfirmed(e)
                            }
                        } else {
                            // An open popup is moved to the new player state instead of being
                            // opened a second time.
                            if (danmuActionWindow.isShowing) {
                                danmuActionWindow.updatePosition(overlayContainer, playerState, 0)
                            } else {
                                danmuActionWindow.showAnchored(overlayContainer, playerState, 0)
                            }
                        }
                    }
                    return super.onSingleTapConfirmed(e)
                }
            }
        )
    }
    /**
     * Created on first use, so danmuAction must already have been assigned by bind(). Before that,
     * the lateinit read throws.
     */
    private val danmuActionWindow by lazy { DanMuPopupWindow(context, danmuAction) }
    private var doubleTapLikeListener: ((MotionEvent) -> Unit)? = null
    private var fullScreenClickListener: ((MotionEvent) -> Boolean)? = null
    private var relateCoverShown = false
    private var _outerWindow: Window? = null
    private lateinit var danmuAction: DanMuPopupWindow.Listener
    /**
     * Built once, on the first intercepted touch. Only these views can receive touches through
     * onInterceptTouchEvent, and each one counts only while it is VISIBLE.
     */
    private val touchableOverlayViews: Lazy<List<View>> = lazy {
        listOf(
            danmuContainer,
            playlist,
            binding.realSeekbar,
            share,
            binding.favorite,
            comment,
            like,
            related,
            reward,
            binding.globalVolume
        )
    }

    /**
     * Runs the show and hide requests queued on innerHandler. It returns false for unknown message
     * codes so the Handler can handle them in its default way.
     */
    private val innerHandlerCallback = Handler.Callback {
        when (it.what) {
            MSG_SHOW_CONTROLLER_ONLY -> {
                showControls()
            }
            MSG_AUTO_HIDE_CONTROLLER -> {
                // Auto-hide shows the controls at once and queues a hide for HIDE_CONTROLLER_TIME
                // later. Any new request that calls cancelPendingMessages drops that queued hide.
                showControls()
                innerHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, HIDE_CONTROLLER_TIME)
            }
            MSG_HIDE_CONTROLLER -> {
                hideControls()
            }
            else -> return@Callback false
        }
        true
    }

    init {
        inflate(context, R.layout.h, this)
        isClickable = true
        // innerHandler is created here, before any other call, so every path that sends or removes
        // messages finds it set.
        innerHandler = Handler(innerHandlerCallback)
    }

    /**
     * Copies the text of ExoPlayer's own position and duration labels into seekPos and
     * seekDuration while the user drags. Those labels are looked up once, when this object is
     * created, and can be null if the layout lacks them.
     */
    private val scrubListener = object : TimeBar.OnScrubListener {
        private val exoPosition = playerControlView.findViewById<TextView>(ExoR.id.exo_position)
        private val exoDuration = playerControlView.findViewById<TextView>(ExoR.id.exo_duration)

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            seekPos.text = exoPosition?.text
            seekDuration.text = exoDuration?.text

            // 拖动时隐藏控制面板, 只显示拖动进度
            hideControls(false)
            showSeekViews()
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            seekPos.text = exoPosition?.text
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            seekPos.text = exoPosition?.text
            // 拖动结束后隐藏拖动控件, 控制面板未显示时重新显示并开始自动隐藏计时
            hideSeekViews()
            // The controls are shown again only if the scrub left them hidden. This avoids
            // restarting the auto-hide timer while they are already visible.
            if (!isControlsVisible()) {
                showControllerWithAutoHide()
            }
        }
    }

    /**
     * Drops every queued show or hide so that an earlier delayed hide cannot override a newer
     * request. hideControls calls it too, so a manual hide also cancels a pending auto-hide.
     */
    private fun cancelPendingMessages() {
        innerHandler.removeMessages(MSG_HIDE_CONTROLLER)
        innerHandler.removeMessages(MSG_SHOW_CONTROLLER_ONLY)
        innerHandler.removeMessages(MSG_AUTO_HIDE_CONTROLLER)
    }

    /**
     * Hides playback through playOperation before closing the danmu popup.
     */
    private fun dismissDanmuOverlay() {
        stopPlayback()
        if (danmuActionWindow.isShowing) {
            danmuActionWindow.dismiss()
        }
    }

    private fun hideControls(hideFully: Boolean = true) {
        cancelPendingMessages()
        // INVISIBLE is used only for a partial hide while the overlay is visible, so the layout
        // keeps its space during a scrub. Every other case uses GONE. The check reads the overlay
        // before it is changed below.
        val state = if (!hideFully && isControlsVisible()) {
            View.INVISIBLE
        } else {
            View.GONE
        }

        overlayLayout.visibility = state
        like.visibility = state
        binding.likeGroup.visibility = state
        likeNum.visibility = state
        comment.visibility = state
        binding.commentGroup.visibility = state
        commentNum.visibility = state
        favorite.visibility = state
        binding.favoriteGroup.visibility = state
        share.visibility = state
        binding.shareGroup.visibility = state
        playlist.visibility = state
        episodeTitle.visibility = state
        title.visibility = state
        danmuContainer.visibility = state
        // related is hidden here even when a cover is set. showControls brings it back only if
        // relateCoverShown is true.
        related.visibility = state

        // On a partial hide the ExoPlayer controller stays shown while the other controls hide,
        // so the seek bar stays usable during a scrub. A full hide hides it as well.
        if (hideFully) {
            playerControlView.hide()
        } else if (fakeSeekBar.visibility != View.VISIBLE) {
            playerControlView.show()
        }
    }

    open fun isControlsVisible(): Boolean {
        // Reads binding.overlay directly, not overlayLayout. A subclass that overrides
        // overlayLayout must also override this if the two should match.
        return binding.overlay.visibility == View.VISIBLE
    }

    private fun hideSeekViews() {
        seekPos.visibility = View.GONE
        seekSeparate.visibility = View.GONE
        seekDuration.visibility = View.GONE
    }

    private fun initVolumeManager() {
        // Each reported change goes to applyVolumeChange. This replaces any manager created by an
        // earlier bind().
        volumeManager = StreamVolumeManager(context) { volume, muted ->
            applyVolumeChange(volume, muted)
        }
        // Follows the stream type that ExoPlayer maps from the default audio usage.
        volumeManager.setStreamType(
            Util.getStreamTypeForAudioUsage(AudioAttributes.DEFAULT.usage)
        )
    }

    private val danmuSwitcherContainer: FrameLayout
        get() = binding.danmuSwitcherContainer

    private val danmuContainer: ConstraintLayout
        get() = binding.danmuContainer

    private val playlist: AppCompatImageView
        get() = binding.playlist

    private val seekDuration: AppCompatTextView
        get() = binding.seekDuration

    private val seekPos: AppCompatTextView
        get() = binding.seekPos

    private val seekSeparate: AppCompatTextView
        get() = binding.seekSeparate

    private val share: AppCompatImageView
        get() = binding.share

    open val back: AppCompatImageView?
        get() = null

    open val comment: AppCompatImageView
        get() = binding.comment

    override val commentNum: AppCompatTextView
        get() = binding.commentNum

    override val danmuSwitcher: AppCompatImageView
        get() = binding.danmuSwitcher

    override val episodeTitle: AppCompatTextView
        get() = binding.episodeTitle

    override val fakeSeekBar: DefaultTimeBar
        get() = binding.fakeSeekBar

    override val favorite: AppCompatImageView
        get() = binding.favorite

    override val like: AppCompatImageView
        get() = binding.like

    override val likeNum: AppCompatTextView
        get() = binding.likeNum

    open val overlayView: View
        get() = overlayLayout

    override val overlayContainer: ConstraintLayout
        get() = binding.overlayContainer

    override val playBtn: AppCompatImageView
        get() = binding.playBtn

    final override val playerControlView: PlayerControlView
        get() = binding.realSeekbar

    open val related: SimpleDraweeView
        get() = binding.related

    open val report: AppCompatImageView?
        get() = null

    open val reward: AppCompatImageView
        get() = binding.reward

    override val root: ConstraintLayout
        get() = this

    override val title: AppCompatTextView
        get() = binding.title

    override fun dismissDanmuActionWindow() {
        if (danmuActionWindow.isShowing) danmuActionWindow.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateVolumeStatus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        volumeManager.release()
    }

    /**
     * Can be null. Every use goes through a safe call, so a null value turns those actions into
     * no-ops.
     */
    abstract val playOperation: PlayOperation?

    private fun applyVolumeChange(volume: Int, muted: Boolean) {
        // Any non-negative volume from the manager calls setControlsVisible(false) before the icon
        // is refreshed.
        if (volume >= 0) {
            playOperation?.setControlsVisible(false)
        }
        updateVolumeIcon(muted, volume)
    }

    private fun showSeekViews() {
        seekPos.visibility = View.VISIBLE
        seekSeparate.visibility = View.VISIBLE
        seekDuration.visibility = View.VISIBLE
    }

    private fun showControls() {
        overlayLayout.visibility = View.VISIBLE
        like.visibility = View.VISIBLE
        binding.likeGroup.visibility = View.VISIBLE
        likeNum.visibility = View.VISIBLE
        comment.visibility = View.VISIBLE
        binding.commentGroup.visibility = View.VISIBLE
        commentNum.visibility = View.VISIBLE
        favorite.visibility = View.VISIBLE
        binding.favoriteGroup.visibility = View.VISIBLE
        share.visibility = View.VISIBLE
        binding.shareGroup.visibility = View.VISIBLE
        playlist.visibility = View.VISIBLE
        episodeTitle.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        danmuContainer.visibility = View.VISIBLE

        // The real ExoPlayer controller and fakeSeekBar are never shown together. If fakeSeekBar
        // is visible, the controller is hidden.
        if (fakeSeekBar.visibility != View.VISIBLE) {
            playerControlView.show()
        } else {
            playerControlView.hide()
        }
        if (relateCoverShown) {
            related.visibility = View.VISIBLE
        }
    }

    private fun stopPlayback() {
        playOperation?.hide()
    }

    private fun updateVolumeIcon(muted: Boolean, volume: Int) {
        // Only one case uses drawable k: DEFAULT disabled, not muted and volume above 0. Every
        // other case, for example volume 0 while unmuted, uses drawable h.
        if (PlayerControls.DEFAULT.isEnabled()) {
            binding.globalVolume.setImageResource(R.drawable.h)
        } else {
            if (muted) {
                binding.globalVolume.setImageResource(R.drawable.h)
            } else {
                if (volume > 0) {
                    binding.globalVolume.setImageResource(R.drawable.k)
                } else {
                    binding.globalVolume.setImageResource(R.drawable.h)
                }
            }
        }
    }

    /**
     * The default arguments are read from volumeManager at each call. The call throws if bind()
     * has not created the manager yet, and the same holds for onConfigurationChanged, resume and
     * onDetachedFromWindow.
     */
    private fun updateVolumeStatus(
        muted: Boolean = volumeManager.isMuted(),
        volume: Int = volumeManager.getVolume()
    ) {
        updateVolumeIcon(muted, volume)
    }

    override fun reset() {
        cancelPendingMessages()
        // Shows the controls without queuing any auto-hide.
        showControls()
    }

    override fun resume() {
        updateVolumeStatus()
    }

    /**
     * Clears pending messages first so that at most one delayed hide from this request stays
     * queued.
     */
    override fun showControllerWithAutoHide() {
        cancelPendingMessages()
        innerHandler.sendEmptyMessage(MSG_AUTO_HIDE_CONTROLLER)
    }

    override fun setRelateCover(image_url: String) {
        // An empty URL clears the flag and hides related, so showControls will not show it again.
        // A non-empty URL sets the flag, shows the view and loads the image.
        if (image_url.isNotEmpty()) {
            relateCoverShown = true
            related.visibility = View.VISIBLE
            related.setImageURI(image_url)
        } else {
            relateCoverShown = false
            related.visibility = View.GONE
        }
    }

    private val volumeClickListener by lazy {
        View.OnClickListener {
            // old holds the state before the click, and the tracked "mute" value is its negation.
            // The click flips DEFAULT and passes the new state to
            // playOperation.setControlsVisible. When it turns DEFAULT off while the stream volume
            // is 0 or less, a toast string is shown.
            val old = PlayerControls.DEFAULT.isEnabled()
            SpmReportManager.track(
                "player_video_v2.volume_mute_btn.0",
                bundleOf("mute" to old.not())
            )
            if (old) {
                PlayerControls.DEFAULT.setEnabled(false)
                playOperation?.setControlsVisible(false)
                if (volumeManager.getVolume() <= 0) {
                    ToastUtils.s(R.string.k)
                }
            } else {
                PlayerControls.DEFAULT.setEnabled(true)
                playOperation?.setControlsVisible(true)
            }
            // The icon is refreshed from the manager's current values after the flip.
            updateVolumeStatus()
        }
    }

    override fun bind(
        window: Window?,
        danmuAction: DanMuPopupWindow.Listener,
        doubleTapLike: (MotionEvent) -> Unit,
        onFullScreenClick: (MotionEvent) -> Boolean,
        playListClickListener: View.OnClickListener,
        playBtnClickListener: View.OnClickListener,
        collectClickListener: View.OnClickListener,
        likeClickListener: View.OnClickListener,
        commentClickListener: View.OnClickListener,
        shareClickListener: View.OnClickListener,
        danmuSwitchListener: View.OnClickListener,
        danmuInputClickListener: View.OnClickListener,
        backClickListener: View.OnClickListener,
        relateClickListener: View.OnClickListener,
        rewardClickListener: View.OnClickListener,
        reportClickListener: View.OnClickListener
    ) {
        this._outerWindow = window
        this.danmuAction = danmuAction
        doubleTapLikeListener = doubleTapLike
        fullScreenClickListener = onFullScreenClick
        // Taps on the video area reach rootDetector only through this listener.
        overlayContainer.setOnTouchListener(this::onOverlayTouch)
        playlist.setOnClickListener(playListClickListener)
        val progress = playerControlView.findViewById<DefaultTimeBar>(ExoR.id.exo_progress)
        progress?.let {
            // Removing the listener before adding it keeps repeated bind() calls from registering
            // the scrub listener twice on the same time bar.
            it.removeListener(scrubListener)
            it.addListener(scrubListener)
        }
        playBtn.setOnClickListener(playBtnClickListener)
        favorite.setOnClickListener(collectClickListener)
        like.setOnClickListener(likeClickListener)
        comment.setOnClickListener(commentClickListener)
        share.setOnClickListener(shareClickListener)
        danmuSwitcherContainer.setOnClickListener(danmuSwitchListener)
        danmuContainer.setOnClickListener(danmuInputClickListener)
        related.setOnClickListener(relateClickListener)
        reward.setOnClickListener(rewardClickListener)
        initVolumeManager()
        // Passes only the muted state; the volume is taken from the default argument.
        updateVolumeStatus(volumeManager.isMuted())
        binding.globalVolume.setOnClickListener(volumeClickListener)
    }

    /**
     * Get all touchable view. Any views not in the list will be block to get any touch event.
     *
     * @return views that should not be blocked, even it is on overlay view.
     */
    private fun getTouchableOverLayViews(): List<View> = touchableOverlayViews.value

    override fun release() {
        cancelPendingMessages()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returns true, which takes the touch stream from all child views, unless the point hits a
        // visible view from the touchable list. In that case the normal ViewGroup interception
        // decides.
        ev?.let {
            getTouchableOverLayViews().forEach { view ->
                if (view.visibility == View.VISIBLE &&
                    ViewHitTest.hitTest(view, ev.x.toInt(), ev.y.toInt())
                ) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
        }
        return true
    }

    open fun toggleControlsVisibility() {
        cancelPendingMessages()
        // Hides if the overlay is visible. Otherwise it shows the controls with the auto-hide
        // timer.
        innerHandler.sendEmptyMessage(if (isControlsVisible()) MSG_HIDE_CONTROLLER else MSG_AUTO_HIDE_CONTROLLER)
    }

    private fun onOverlayTouch(v: View, event: MotionEvent): Boolean {
        // Reports whether the GestureDetector consumed the event, which tells overlayContainer
        // whether to keep receiving the rest of the gesture.
        return rootDetector.onTouchEvent(event)
    }

    private lateinit var volumeManager: StreamVolumeManager

    private lateinit var innerHandler: Handler
    open val overlayLayout: FrameLayout
        get() = binding.overlay

}

/**
 * Delay in milliseconds between an auto-hide show and the queued hide.
 */
private const val HIDE_CONTROLLER_TIME = 5000L

/**
 * Message codes for innerHandler. They only need to be distinct from each other.
 */
private const val MSG_AUTO_HIDE_CONTROLLER = 4

private const val MSG_HIDE_CONTROLLER = 1

private const val MSG_SHOW_CONTROLLER_ONLY = 3
