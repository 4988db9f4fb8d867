/*
 * Player overlay view that inflates its layout into itself, exposes the inflated child views
 * through the PlayerControls properties, and turns touches on the overlay into gestures. A touch
 * passes through onInterceptTouchEvent or the overlay container's touch listener into handleTouch.
 * There a GestureDetectorCompat with GestureListener sorts a drag into a horizontal seek or a
 * vertical brightness or volume change, chosen by which half the drag starts in, and a tap into a
 * controls toggle or the danmu popup. Showing and hiding controls and committing a seek go through
 * messages on innerHandler. bind wires listeners and creates the StreamVolumeManager, so it has to
 * run before those paths are used.
 */
package player.overlay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import app.context.AppContext
import app.danmu.DanMuPopupWindow
import app.player3.StreamVolumeManager
import app.player3.VideoPlayer
import databinding.PlayerBinding
import viewutil.ViewHitTest
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ui.R as ExoR
import media.ake.base.player.R
import media.ake.base.player.widget.PlayerBrightVolumePrompt

/**
 * Subclasses supply playOperation. The context must be an Activity, because the brightness code
 * casts context to Activity.
 */
abstract class VideoPlayerView(context: Context) : ConstraintLayout(context), PlayerControls {
    /**
     * 触摸时不拦截的 view
     */
    private val touchableOverlayViews by lazy {
        // Built on first use, by which point the layout is already inflated. A touch landing on
        // one of these while it is shown is left to the children, and every other touch is
        // intercepted.
        listOf(
            back,
            favorite,
            share,
            playlist,
            overlayView,
            related,
            reward,
            report
        )
    }

    /**
     * Handler with a callback, so every message is handled synchronously by handleInnerMessage;
     * returning false from it lets unknown codes fall through.
     */
    private val innerHandler = Handler { msg -> handleInnerMessage(msg) }

    /**
     * Set by setRelateCover; showControls reveals the related cover only while this is true.
     */
    private var relatedVisible = false
    private var window: Window? = null
    /**
     * Must be set by bind before danmuActionWindow is first read, since that lazy initializer uses
     * it.
     */
    private lateinit var danmuAction: DanMuPopupWindow.Listener
    private var doubleTapLikeCallback: ((MotionEvent) -> Unit)? = null
    private var onFullScreenClick: ((View) -> Unit)? = null

    /**
     * Leaves MSG_SEEK_PROGRESS queued, so a committed seek survives a show or hide that happens
     * right after it.
     */
    private fun cancelHideMessages() {
        innerHandler.removeMessages(MSG_HIDE_UI)
        innerHandler.removeMessages(MSG_SHOW_UI)
        innerHandler.removeMessages(MSG_SHOW_OR_HIDE)
    }

    /**
     * Binds to the already inflated children, so it works only after the init block has run.
     */
    private val binding: PlayerBinding by lazy { PlayerBinding.bind(this) }

    private fun dismissDanmuAction() {
        // Calls playOperation.hide() before closing the popup; this runs even when the popup is
        // not showing.
        pausePlayback()
        if (danmuActionWindow.isShowing){
            danmuActionWindow.dismiss()
        }
    }



    /**
     * Created on first tap that selects a danmu, then reused for later taps.
     */
    private val danmuActionWindow: DanMuPopupWindow by lazy {
        DanMuPopupWindow(context, danmuAction)
    }

    // 隐藏进度面板并跳转到预览位置
    private fun commitSeekPreview() {
        binding.seekPanel.visibility = View.GONE
        // Removing first keeps at most one seek commit queued; the handler then seeks to
        // mPreviewSeekTo.
        innerHandler.removeMessages(MSG_SEEK_PROGRESS)
        innerHandler.sendEmptyMessage(MSG_SEEK_PROGRESS)
    }

    /**
     * Truncates to whole seconds; for example 3725000 ms gives 01:02:05 and 65000 ms gives 01:05,
     * with hours shown only when nonzero.
     */
    private fun formatTime(msTime: Long): String {
        val seconds = (msTime / 1000).toInt()
        val secondsPart = seconds % 60
        val minutesPart = seconds / 60 % 60
        val hoursPart = seconds / 3600

        return if (hoursPart > 0) {
            String.format("%02d:%02d:%02d", hoursPart, minutesPart, secondsPart)
        } else {
            String.format("%02d:%02d", minutesPart, secondsPart)
        }
    }


    /**
     * Target position in ms for the pending seek; -1 after a commit, so a repeated
     * MSG_SEEK_PROGRESS does nothing.
     */
    private var mPreviewSeekTo: Long = 0

    init {
        // Inflation must come before the property initializers declared below it, such as
        // scrubListener, which look up child views when they are constructed.
        LayoutInflater.from(context).inflate(R.layout.player, this, true)
        isClickable = true
    }

    private fun handleTouch(v: View, event: MotionEvent?): Boolean {
        var isHandling = false
        if (event != null) {
            // The gesture is finished before the detector sees the UP or CANCEL, so the seek
            // commit or prompt hide happens for every lifted finger, even when the detector
            // reports the event as unhandled.
            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                gestureListener.finishGesture()
            }
            isHandling = gestureDetector.onTouchEvent(event)
        }
        return isHandling
    }

    private fun pausePlayback() {
        playOperation?.hide()
    }

    /**
     * Read on each use, so the left/right half split follows the current width.
     */
    private val measuredViewWidth: Int
        get() = measuredWidth

    private val gestureListener = GestureListener()
    private val gestureDetector =
        GestureDetectorCompat(AppContext.application, gestureListener)

    /**
     * Brightness percent captured when a vertical drag starts; drag amounts are applied relative
     * to it.
     */
    private var mInitBrightnessProgress = -1

    /**
     * Volume percent of the stream maximum, captured when a vertical drag starts.
     */
    private var mInitVolumeProcess = -1

    private val currentBrightPercent: Int
        get() {
            val window = context as Activity
            val layoutParams = window.window.attributes
            val percent = layoutParams.screenBrightness
            // Window screenBrightness is a 0..1 fraction, so 0.4 gives 40. A negative value,
            // meaning no override is set, gives a negative percent.
            return (percent * 100 / 1.0f).toInt()
        }

    private val systemBrightnessPercent: Int
        get() {
            val window = AppContext.topActivity

            return (window?.let {
                // Reads the system setting, which uses a 0..255 scale. It is scaled to percent
                // below, so 128 gives 50. With no top activity the result is 0.
                val percent = Settings.System.getInt(
                    it.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS
                )
                percent
            } ?: 0) * 100 / 255
        }


    private fun startBrightnessAdjust() {
        val currentPercent = currentBrightPercent
        mInitBrightnessProgress = currentPercent
        mBrightVolumePrompt.showVolume()
    }

    private fun showScrubOverlay() {
        binding.seekPanel.visibility = View.VISIBLE
    }

    private fun hideScrubPanel() {
        binding.seekPanel.visibility = View.GONE
    }


    private fun initBrightness() {
        // Only when the window has no brightness override does it copy the system brightness into
        // the window, so a level already set on the window is kept.
        if (currentBrightPercent < 0) {
            applyBrightnessPercent(systemBrightnessPercent)
        }
    }

    open fun isControlsVisible(): Boolean {
        return binding.overlay.visibility == View.VISIBLE
    }


    private val scrubListener = object : TimeBar.OnScrubListener {

        // Looked up once when the listener is built; exo_position and exo_duration may be absent,
        // hence the nullable lookups.
        private val exoTimeLeft = playerControlView.findViewById<TextView?>(ExoR.id.exo_position)
        private val exoTimeRight = playerControlView.findViewById<TextView?>(ExoR.id.exo_duration)

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            // Offset from the playing position in whole seconds, truncated toward zero; for
            // example scrubbing from 10000 ms to 12500 ms gives +2s. A zero offset leaves the
            // previous label in place.
            val offsetSeconds = (position - (playOperation?.currentPosition ?: 0L)).toInt() / 1000
            if (offsetSeconds != 0) {
                binding.seekOffset.setText(
                    buildString {
                        if (offsetSeconds > 0) append("+")
                        append(offsetSeconds)
                    } + "s"
                )
            }

            exoTimeLeft?.text?.let { binding.seekPosition.text = it }
        }

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            showScrubOverlay()
            binding.seekPosition.text = exoTimeLeft?.text
            binding.seekDuration.text = "/${exoTimeRight?.text}"

            // Cancels pending auto-hide so the controls stay visible for the whole scrub; the
            // panel is shown again afterwards.
            resetControlsAndShow()

            showScrubOverlay()
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            binding.seekPosition.text = exoTimeLeft?.text
            hideScrubPanel()
            // Restarts the show-then-hide timer once scrubbing ends; this listener does not seek.
            showControlsAutoHide()
        }
    }

    open fun scheduleHide() {
        cancelHideMessages()
        // Toggles the controls: if they are visible it hides them now, otherwise it shows them and
        // queues a hide after AutoHideTime.
        innerHandler.sendEmptyMessage(if (isControlsVisible()) MSG_HIDE_UI else MSG_SHOW_OR_HIDE)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Current gesture kind. It stays fixed until finishGesture, so one drag cannot switch
         * between seek and brightness or volume.
         */
        private var gestureFlag = FLAG_NONE
        private var startX = 0
        private var viewWidth: Int = 0
        private var viewHeight: Int = 0
        private var totalDeltaX = 0
        private var totalDeltaY = 0

        fun finishGesture() {
            when (gestureFlag) {
                // viewWidth is nonzero here, because FLAG_SEEK is set only after onScroll has
                // checked it.
                FLAG_SEEK -> onSeekPreviewScroll(
                    totalDeltaX *
                            100 / viewWidth
                )
                FLAG_BRIGHT_VOLUME -> onScrollEnd()
                FLAG_LONG_PRESS -> onLongPressEnd()
            }
            gestureFlag = FLAG_NONE
            // totalDeltaY is not cleared here; onDown clears both totals at the next touch.
            totalDeltaX = 0
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapLikeCallback?.invoke(e)
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            totalDeltaX = 0
            totalDeltaY = 0
            startX = e.x.toInt()
            // Sizes come from the overlay container and are used to turn drag distances into
            // percentages. Returning false for a zero size stops the detector from treating the
            // touch as a gesture.
            viewWidth = overlayContainer.measuredWidth
            viewHeight = overlayContainer.measuredHeight
            if (viewWidth == 0 || viewHeight == 0) {
                return false
            }
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            gestureFlag = FLAG_LONG_PRESS
            onLongPressStart()
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (viewWidth == 0 || viewHeight == 0) return false
            // distanceX and distanceY are the previous position minus the current one, so
            // subtracting them makes the totals positive to the right and downward. Each step is
            // truncated to an int.
            totalDeltaX = (totalDeltaX - distanceX).toInt()
            totalDeltaY = (totalDeltaY - distanceY).toInt()
            val absX = Math.abs(distanceX)
            val absY = Math.abs(distanceY)
            // The axis is chosen by the dominant axis of each scroll event. A mostly vertical
            // event during a seek matches neither branch and is ignored, while a horizontal event
            // during a brightness or volume drag keeps feeding the vertical handler.
            if (absX > absY && (gestureFlag == FLAG_NONE || gestureFlag == FLAG_SEEK)) {
                gestureFlag = FLAG_SEEK
                onSeekScroll(totalDeltaX * 100 / viewWidth)
            } else if (gestureFlag == FLAG_NONE || gestureFlag == FLAG_BRIGHT_VOLUME) {
                if (gestureFlag == FLAG_NONE) {
                    onVerticalScrollStart(startX)
                }
                gestureFlag = FLAG_BRIGHT_VOLUME
                // For example an 800 px tall container and a 200 px upward drag give totalDeltaY
                // -200 and an amount of -25.
                val amount = totalDeltaY * 100 / viewHeight
                handleVerticalScroll(amount, startX)
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            handleSingleTap(e)
            return true
        }
    }

    private fun hideBrightVolumePrompt() {
        mBrightVolumePrompt.hide()
    }

    private fun onSeekScroll(amountPercent: Int) {
        // Updates only the preview while the finger moves; the seek happens in onSeekPreviewScroll
        // when the gesture ends.
        updateSeekPreview(amountPercent)
    }

    private fun onSeekPreviewScroll(amountPercent: Int) {
        updateSeekPreview(amountPercent)
        commitSeekPreview()
    }

    // 横向滑动满屏宽度对应 300 秒
    private fun updateSeekPreview(amountPercent: Int) {
        mPreviewSeekTo =
            playOperation?.currentPosition ?: 0

        val duration = playOperation?.duration ?: 0L

        // When the duration is unknown or zero, mPreviewSeekTo is left at the current position and
        // no label is updated.
        if (duration <= 0) return

        val sliderPosition = mPreviewSeekTo

        // For example a 250 px drag on a 1000 px container is 25 percent, giving 75 s. From 60000
        // ms with a 100000 ms duration the target 135000 is clamped to 100000, so the label reads
        // +40s, 01:40/ and 01:40.
        val offsetSec = amountPercent * 300L / 100
        mPreviewSeekTo = sliderPosition + offsetSec * 1000

        if (mPreviewSeekTo > duration) {
            mPreviewSeekTo = duration
        } else if (mPreviewSeekTo <= 0) {
            mPreviewSeekTo = 0
        }

        // The offset shown is the clamped difference, not the raw drag amount.
        val seekTarget = (mPreviewSeekTo - sliderPosition).toInt()

        val offsetSeconds = seekTarget / 1000
        if (offsetSeconds != 0) {
            binding.seekPanel.visibility = View.VISIBLE
            binding.seekOffset.setText(
                buildString {
                    if (offsetSeconds > 0) append("+")
                    append(offsetSeconds)
                } + "s"
            )

            binding.seekPosition.text = "${formatTime(mPreviewSeekTo)}/"

            binding.seekDuration.text = formatTime(duration)
        }
    }


    private fun handleVerticalScroll(amountPercent: Int, startX: Int) {
        // The half split uses this view's width, while the percentages use the overlay container's
        // size.
        if (startX < measuredViewWidth / 2) {
            handleBrightnessSwipe(amountPercent)
        } else {
            handleVolumeSwipe(amountPercent)
        }
    }

    private fun onLongPressStart() {
    }

    private fun onLongPressEnd() {
    }

    private fun onVerticalScrollStart(startX: Int) {
        // Must match the split in handleVerticalScroll, so the starting value is captured for the
        // same control that the drag then changes.
        if (startX < measuredViewWidth / 2) {
            startBrightnessAdjust()
        } else {
            // Unmutes the stream before the volume is captured.
            playOperation?.setVolumeMuted(false)
            startVolumeAdjust()
        }
    }

    private fun onScrollEnd() {
        hideBrightVolumePrompt()
    }

    private fun handleSingleTap(e: MotionEvent?) {
        if (e == null) return
        // Unhandled taps toggle the controls. Handled taps show or move the popup anchored at the
        // selected danmu.
        val handled = playOperation?.handleTouch(e) ?: true
        if (!handled) {
            scheduleHide()
        }else{
            val state = playOperation?.selectedDanmu
            if (state == null){
                dismissDanmuAction()
                return
            }
            if (danmuActionWindow.isShowing){
                // An already open popup is moved to the newly selected danmu rather than opened
                // again.
                danmuActionWindow.updatePosition(overlayContainer,
                    state, 0)
            }else {
                danmuActionWindow.showAnchored(overlayContainer,state, 0)
            }
        }

    }

    private fun hideControls(force: Boolean = true) {
        cancelHideMessages()
        // Every caller uses the default force value, so the controls become GONE.
        val visibilityValue = if (force || !isControlsVisible()) View.GONE else View.INVISIBLE

        topBar.visibility = visibilityValue
        back.visibility = visibilityValue
        favorite.visibility = visibilityValue
        share.visibility = visibilityValue
        playlist.visibility = visibilityValue
        overlayView.visibility = visibilityValue
        // report is not hidden here, and showControls does not show it either.
        playerControlView.hide()
        danmuContainer.visibility = visibilityValue
        like.visibility = visibilityValue
        comment.visibility = visibilityValue
        reward.visibility = visibilityValue
        related.visibility = visibilityValue
    }

    private val mBrightVolumePrompt: PlayerBrightVolumePrompt
        get() = binding.volumeBrightPrompt

    private fun startVolumeAdjust() {
        // Integer percent of the stream maximum; for example volume 7 with a maximum of 15 gives
        // 46.
        mInitVolumeProcess = streamVolumeManager.volume * 100 / streamVolumeManager.maxVolume
        mBrightVolumePrompt.showBrightness()
    }

    private fun applyBrightnessPercent(percent: Int) {
        val window = context as Activity
        val layoutParams = window.window.attributes
        // Percent becomes a window fraction clamped to 0.01..1.0, so 150 gives 1.0 and 0 gives
        // 0.01. Assigning the attributes back to the window applies the value.
        var alphaValue = percent.toFloat() / 100
        layoutParams.screenBrightness = alphaValue
        if (alphaValue > 1.0f) {
            alphaValue = 1.0f
            layoutParams.screenBrightness = alphaValue
        } else if (alphaValue < 0.01f) {
            alphaValue = 0.01f
            layoutParams.screenBrightness = alphaValue
        }

        window.window.attributes = layoutParams
    }

    private fun applyBrightVolume(volume: Int, muted: Boolean) {
        if (muted) {
            // Called on every stream volume change; a muted stream shows level 0 whatever the
            // volume is.
            mBrightVolumePrompt.showBrightnessTransient(0)
        } else {
            mBrightVolumePrompt.showBrightnessTransient(volume * 100 / streamVolumeManager.maxVolume)
        }
    }

    // 处理亮度竖向滑动
    private fun handleBrightnessSwipe(verticalDelta: Int) {
        hideControls()
        // An upward drag gives a negative delta, so the level rises. From 40 a delta of -25 gives
        // 65, with no clamping here.
        val brightnessPercent = mInitBrightnessProgress - verticalDelta
        mBrightVolumePrompt.showVolumeLevel(brightnessPercent)
    }
    // 处理音量竖向滑动
    private fun handleVolumeSwipe(verticalDelta: Int) {
        // Hides the controls on every scroll event of the drag, which also cancels pending show or
        // hide messages.
        hideControls()
        // 调整音量
        val volumeLevel = mInitVolumeProcess - verticalDelta
        mBrightVolumePrompt.showBrightnessLevel(volumeLevel)
    }

    private fun showControls() {
        topBar.visibility = View.VISIBLE
        back.visibility = View.VISIBLE
        favorite.visibility = View.VISIBLE
        share.visibility = View.VISIBLE
        overlayView.visibility = View.VISIBLE
        playlist.visibility = View.VISIBLE
        playerControlView.show()

        danmuContainer.visibility = View.VISIBLE
        like.visibility = View.VISIBLE
        comment.visibility = View.VISIBLE

        reward.visibility = View.VISIBLE

        // The related cover is shown only when setRelateCover received a non-empty image.
        if (relatedVisible){
            related.visibility = View.VISIBLE
        }
    }

    private fun resetControlsAndShow() {
        cancelHideMessages()
        showControls()
    }

    private fun handleInnerMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_HIDE_UI -> hideControls()
            MSG_SHOW_UI -> showControls()
            MSG_SHOW_OR_HIDE -> {
                showControls()
                // Auto-hide timer: cancelHideMessages or a later toggle removes this delayed hide.
                innerHandler.sendEmptyMessageDelayed(MSG_HIDE_UI, AutoHideTime)
            }
            MSG_SEEK_PROGRESS -> {
                // Seeks once and then marks the target as consumed with -1.
                if (mPreviewSeekTo >= 0) {
                    playOperation?.seekTo(mPreviewSeekTo)
                    mPreviewSeekTo = -1
                }
            }
            else -> return false
        }
        return true
    }

    private val brightVolumeListener =
        object : PlayerBrightVolumePrompt.BrightVolumeCallback {
            override fun onBrightnessChanged(percent: Int) {
                // The prompt reports percents; brightness goes straight to the window through the
                // clamped path.
                applyBrightnessPercent(percent)
            }

            override fun onVolumeChanged(percent: Int) {
                // Converts a percent back to stream units with integer division, so 50 percent of
                // a maximum of 15 gives 7.
                val volume = (streamVolumeManager.maxVolume * percent) / 100
                streamVolumeManager.setVolume(volume)
            }
        }


    private lateinit var streamVolumeManager: StreamVolumeManager

    private fun initVolumeManager() {
        // Releases the manager from an earlier bind, so calling bind again does not leave two
        // managers running.
        if (::streamVolumeManager.isInitialized) streamVolumeManager.release()
        streamVolumeManager = StreamVolumeManager(context, object :
            StreamVolumeManager.Listener {
            override fun onStreamTypeChanged(streamType: Int) {
            }

            override fun onStreamVolumeChanged(streamVolume: Int, streamMuted: Boolean) {
                applyBrightVolume(streamVolume, streamMuted)
            }
        })
        // Follows the stream type used for ExoPlayer's default audio usage.
        streamVolumeManager.setStreamType(
            Util.getStreamTypeForAudioUsage(
                AudioAttributes.DEFAULT.usage
            )
        )
    }

    private val playlist: AppCompatImageView
        get() = binding.playlist

    val overlayView: View
        get() = binding.overlay

    final override val playerControlView: PlayerControlView
        get() = binding.control

    private val danmuContainer: RelativeLayout
        get() = binding.danmuContainer

    private val danmuSwitcherContainer: FrameLayout
        get() = binding.danmuSwitcherContainer

    private val share: View
        get() = binding.share

    val back: AppCompatImageView
        get() = binding.back

    override val favorite: AppCompatImageView
        get() = binding.favorite

    override val like: AppCompatImageView
        get() = binding.like

    val comment: AppCompatImageView
        get() = binding.comment

    override val danmuSwitcher: AppCompatImageView
        get() = binding.danmuSwitcher


    val related: SimpleDraweeView
        get() = binding.related

    val reward: AppCompatImageView
        get() = binding.reward

    val report: AppCompatImageView
        get() = binding.report

    private val topBar: View
        get() = binding.topBar

    override val title: AppCompatTextView
        get() = binding.title


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // streamVolumeManager is lateinit, so bind must have run before the view is detached.
        streamVolumeManager.release()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            for (view in touchableOverlayViews) {
                // Hit test uses the event's coordinates in this view. A hit is left to the normal
                // dispatch; otherwise the result is true and the gesture path takes the whole
                // stream.
                if (view.isShown && ViewHitTest.isPointInView(view, ev.x.toInt(), ev.y.toInt())) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
        }
        return true
    }

    /**
     * Used after a scrub and by callers of the interface, so every show restarts the 5000 ms
     * timer.
     */
    override fun showControlsAutoHide() {
        // 关闭所有显示/隐藏 ui 的消息
        cancelHideMessages()
        // 显示 UI, 5 秒后自动隐藏
        innerHandler.sendEmptyMessage(MSG_SHOW_OR_HIDE)
    }

    override fun bind(
        window: Window?,
        danmuAction: DanMuPopupWindow.Listener,
        doubleTapLike: (MotionEvent) -> Unit,
        onFullScreenClick: (View) -> Unit,
        playListClickListener: OnClickListener,
        playBtnClickListener: OnClickListener,
        collectClickListener: OnClickListener,
        likeClickListener: OnClickListener,
        commentClickListener: OnClickListener,
        shareClickListener: OnClickListener,
        danmuSwitchListener: OnClickListener,
        danmuInputClickListener: OnClickListener,
        backClickListener: OnClickListener,
        relateClickListener: OnClickListener,
        rewardClickListener: OnClickListener,
        reportClickListener: OnClickListener
    ) {
        this.window = window
        this.danmuAction = danmuAction
        this.doubleTapLikeCallback = doubleTapLike
        this.onFullScreenClick = onFullScreenClick
        // Listeners are installed on each call, so bind may be called again; the last set passed
        // in wins.
        mBrightVolumePrompt.setBrightVolumeCallback(brightVolumeListener)

        // Every overlay touch goes to the gesture detector; the result tells the container whether
        // the touch was consumed.
        overlayContainer.setOnTouchListener { p0, p1 ->
            handleTouch(p0,p1)
        }

        playlist.setOnClickListener { view ->
            playListClickListener.onClick(view)
        }
        val progressBar = playerControlView.findViewById<DefaultTimeBar?>(ExoR.id.exo_progress)
        if (progressBar != null) {
            // Removing before adding keeps one registration when bind runs more than once.
            progressBar.removeListener(scrubListener)
            progressBar.addListener(scrubListener)
        }

        like.setOnClickListener {
            likeClickListener.onClick(it)
        }

        comment.setOnClickListener {
            commentClickListener.onClick(it)
        }

        share.setOnClickListener {
            shareClickListener.onClick(it)
        }

        danmuSwitcherContainer.setOnClickListener { view ->
            danmuSwitchListener.onClick(view)
        }



        danmuContainer.setOnClickListener {
            danmuInputClickListener.onClick(it)
        }

        back.setOnClickListener {
            backClickListener.onClick(it)
        }

        related.setOnClickListener {
            relateClickListener.onClick(it)
        }
        favorite.setOnClickListener {
            collectClickListener.onClick(it)
        }
        reward.setOnClickListener {
            rewardClickListener.onClick(it)
        }
        report.setOnClickListener {
            reportClickListener.onClick(it)
        }
        // Brightness is set up before the volume manager; both need a bound Activity window and
        // context.
        initBrightness()
        initVolumeManager()



    }

    override fun hideDanmuActionWindow() {
        if (danmuActionWindow.isShowing) {
            danmuActionWindow.dismiss()
        }
    }

    override fun resume() {

    }

    /**
     * Supplied by the subclass and may be null; every use goes through safe calls, with defaults
     * of 0 or handled.
     */
    abstract val playOperation: VideoPlayer?

    override val root: ConstraintLayout
        get() = this

    /**
     * An empty URL hides the cover and clears relatedVisible, so later showControls calls keep it
     * hidden.
     */
    override fun setRelateCover(image_url: String){
        if (image_url.length > 0) {
            relatedVisible = true
            related.visibility = View.VISIBLE
            related.setImageURI(image_url)
        }else{
            relatedVisible = false
            related.visibility = View.GONE
        }
    }

    /**
     * These optional controls are not part of this layout and always report null.
     */
    override val episodeTitle: AppCompatTextView?
        get() = null
    override val playBtn: AppCompatImageView?
        get() = null
    override val fakeSeekBar: DefaultTimeBar?
        get() = null
    override val likeNum: AppCompatTextView?
        get() = null
    override val commentNum: AppCompatTextView?
        get() = null
    override val overlayContainer: ConstraintLayout
        get() = binding.overlayContainer

    /**
     * Cancels queued show or hide messages and shows the controls, with no auto-hide timer.
     */
    override fun reset() {


        // 先关闭所有 ui 消息回调
        cancelHideMessages()
        // 显示 ui
        showControls()
    }



    override fun release() {

        // Drops only show and hide messages; a queued seek commit can still run.
        cancelHideMessages()
    }

    companion object {
        /**
         * Delay in ms before MSG_SHOW_OR_HIDE hides the controls again.
         */
        private const val AutoHideTime = 5000L

        // 消息标识
        private const val MSG_HIDE_UI = 1
        private const val MSG_SHOW_UI = 3
        private const val MSG_SHOW_OR_HIDE = 4

        private const val MSG_SEEK_PROGRESS = 5


        // 手势类型
        private const val FLAG_NONE = 0
        /**
         * Gesture kinds for GestureListener.gestureFlag; FLAG_NONE means no drag or long press has
         * been classified since the last finishGesture.
         */
        private const val FLAG_SEEK = 1
        private const val FLAG_BRIGHT_VOLUME = 2
        private const val FLAG_LONG_PRESS = 3
    }
}
