/*
 * Abstract portrait overlay drawn over a video player. It inflates its layout and lazily resolves
 * its children. It toggles its buttons and seek labels, and keeps a volume icon in step with a
 * StreamVolumeManager. Construction inflates the layout and creates a Handler; visibility changes
 * first cancel that Handler's messages 1, 3 and 4. bindListeners must run before anything reads
 * danmuAction or streamVolumeManager. Touches are intercepted unless they land on a listed
 * touchable view. A scrub on the player's time bar dims the controls, shows seek labels and then
 * schedules auto-hide.
 */
package media.ake.base.player.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.Util

import databinding.PlayerOverlayBinding

import app.danmu.DanMuPopupWindow
import app.player3.StreamVolumeManager
import app.player3.VideoPlayer as PlayOperation

import playeroverlay.InnerHandlerCallback
import playeroverlay.StreamVolumeListener
import playeroverlay.VolumeClickListener

import viewutil.ViewHitTester

import media.ake.base.player.R

/**
 * Subclasses must supply playOperation and may override the open view getters; those overrides are
 * also what the touch list and the visibility methods act on.
 */
abstract class PlayerOverlayPortrait(
    context: Context
) : ConstraintLayout(context), PlayerOverlay {

    override val episodeTitle: AppCompatTextView get() = mBinding.episodeTitle

    override val title: AppCompatTextView get() = mBinding.title

    /**
     * Assigned from bindListeners; null until it has run.
     */
    var doubleTapLikeListener: ((MotionEvent) -> Unit)? = null

    var fullScreenClickListener: ((MotionEvent) -> Boolean)? = null

    /**
     * Set only in bindListeners; the popup built from it is lazy, so a later bindListeners with
     * another listener does not reach an already created window.
     */
    private lateinit var danmuAction: DanMuPopupWindow.Listener

    /**
     * True only after setRelateCover received a non-empty URL; showAllViews brings the related
     * view back only when this is set.
     */
    private var hasRelatedCover = false

    /**
     * Assigned in init, so it exists before any public method can be called.
     */
    private lateinit var innerHandler: Handler

    /**
     * Reading danmuActionWindow builds the popup on first use from danmuAction, so this needs
     * bindListeners to have run.
     */
    final override fun dismissDanmuWindow() {
        if (danmuActionWindow.isShowing) {
            danmuActionWindow.dismiss()
        }
    }

    override val playBtn: AppCompatImageView get() = mBinding.playBtn

    override val fakeSeekBar: DefaultTimeBar get() = mBinding.fakeSeekBar

    /**
     * Views whose touches are passed to children instead of being intercepted; built on the first
     * intercept through the open getters, so subclass overrides of comment, like, related or
     * reward are the views tested.
     */
    private val touchableOverLayViewsLazy = lazy {
        listOf<View>(
            danmuContainer,
            playlist,
            playerControlView,
            share,
            mBinding.favorite,
            comment,
            like,
            related,
            reward,
            mBinding.globalVolume
        )
    }

    private val touchableOverLayViews by touchableOverLayViewsLazy

    private val mBinding: PlayerOverlayBinding by lazy {
        // Resolves every required child view; the last id tried is reported when one is missing
        var id = R.id.comment
        // Each lookup sets id before it runs, so a null result leaves id naming the missing view
        // and return@bind falls through to the throw; e.g. if like_num is absent, the message
        // names like_num.
        run bind@{
            val comment = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.comment_num
            val commentNum = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.comment_shadow
            val commentShadow = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.danmu_container
            val danmuContainer = ViewBindings.findChildViewById<ConstraintLayout>(this, id) ?: return@bind
            id = R.id.danmu_switcher
            val danmuSwitcher = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.danmu_switcher_container
            val danmuSwitcherContainer = ViewBindings.findChildViewById<FrameLayout>(this, id) ?: return@bind
            id = R.id.desc_top
            val descTop = ViewBindings.findChildViewById<View>(this, id) ?: return@bind
            id = R.id.episode_title
            val episodeTitle = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.fake_seek_bar
            val fakeSeekBar = ViewBindings.findChildViewById<DefaultTimeBar>(this, id) ?: return@bind
            id = R.id.favorite
            val favorite = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.favorite_shadow
            val favoriteShadow = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.global_volume
            val globalVolume = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.like
            val like = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.like_num
            val likeNum = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.like_shadow
            val likeShadow = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.overlay
            val overlay = ViewBindings.findChildViewById<FrameLayout>(this, id) ?: return@bind
            id = R.id.play_btn
            val playBtn = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.playlist
            val playlist = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.real_seekbar
            val realSeekbar = ViewBindings.findChildViewById<PlayerControlView>(this, id) ?: return@bind
            id = R.id.related
            val related = ViewBindings.findChildViewById<SimpleDraweeView>(this, id) ?: return@bind
            id = R.id.reward
            val reward = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.seek_bar_container
            val seekBarContainer = ViewBindings.findChildViewById<FrameLayout>(this, id) ?: return@bind
            id = R.id.seek_duration
            val seekDuration = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.seek_pos
            val seekPos = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.seek_separate
            val seekSeparate = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            id = R.id.share
            val share = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.share_shadow
            val shareShadow = ViewBindings.findChildViewById<AppCompatImageView>(this, id) ?: return@bind
            id = R.id.title
            val title = ViewBindings.findChildViewById<AppCompatTextView>(this, id) ?: return@bind
            // Reached only when every lookup succeeded; the layout itself is passed in one of the
            // constructor's slots.
            return@lazy PlayerOverlayBinding(
                comment, commentNum, commentShadow, danmuContainer,
                danmuSwitcher, danmuSwitcherContainer, descTop, episodeTitle, fakeSeekBar,
                favorite, favoriteShadow, globalVolume, like, likeNum,
                likeShadow, overlay, this, playBtn,
                playlist, realSeekbar, related, reward, seekBarContainer,
                seekDuration, seekPos, seekSeparate, share, shareShadow,
                title
            )
        }
        val resourceName = resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * First access builds the popup with danmuAction, which throws if bindListeners has not yet
     * set it.
     */
    private val danmuActionWindow by lazy {
        DanMuPopupWindow(context, danmuAction)
    }

    private val rootDetector by lazy {
        GestureDetector(context, RootGestureListener(this))
    }

    override val root: ConstraintLayout
        get() = this

    override val overlay: FrameLayout
        get() = mBinding.overlay

    private val danmuContainer: ConstraintLayout get() = mBinding.danmuContainer

    private val danmuSwitcherContainer: FrameLayout get() = mBinding.danmuSwitcherContainer

    private val playlist: AppCompatImageView get() = mBinding.playlist

    private val seekDuration: AppCompatTextView get() = mBinding.seekDuration

    private val seekPos: AppCompatTextView get() = mBinding.seekPos

    private val seekSeparate: AppCompatTextView get() = mBinding.seekSeparate

    private val share: AppCompatImageView get() = mBinding.share

    /**
     * INVISIBLE and GONE both count as hidden, so after any setControlsVisibility call this reads
     * false.
     */
    val isOverlayVisible: Boolean
        get() = mBinding.overlay.visibility == View.VISIBLE

    /**
     * Null here; subclasses may return a view.
     */
    open val back: AppCompatImageView? get() = null

    open val comment: AppCompatImageView get() = mBinding.comment

    override val commentNum: AppCompatTextView get() = mBinding.commentNum

    override val danmuSwitcher: AppCompatImageView get() = mBinding.danmuSwitcher

    override val favorite: AppCompatImageView get() = mBinding.favorite

    override val like: AppCompatImageView get() = mBinding.like

    override val likeNum: AppCompatTextView get() = mBinding.likeNum

    override val overlayContainer: ConstraintLayout get() = mBinding.overlayContainer

    final override val playerControlView: PlayerControlView get() = mBinding.realSeekbar

    open val related: SimpleDraweeView get() = mBinding.related

    open val report: AppCompatImageView? get() = null

    open val reward: AppCompatImageView get() = mBinding.reward

    /**
     * Returns true, taking the gesture away from the children, unless the touch point lies inside
     * a visible view of the touchable list; then super decides, letting that child receive it. A
     * null event is also intercepted, and coordinates are truncated to Int before the hit test.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            touchableOverLayViews.forEach { view ->
                val result = view.visibility == View.VISIBLE && ViewHitTester.isPointInView(
                    view,
                    ev.x.toInt(),
                    ev.y.toInt()
                )
                if (result) {
                    return super.onInterceptTouchEvent(ev)
                }
            }
        }
        return true
    }

    abstract val playOperation: PlayOperation?

    fun setControlsVisibility(shouldHide: Boolean) {
        // Cancels queued handler messages first so none of them runs after this change.
        cancelPendingMessages()
        // Never VISIBLE: with shouldHide false and the overlay visible, views become INVISIBLE and
        // keep their space; otherwise GONE. E.g. a second call with shouldHide false finds the
        // overlay already INVISIBLE and so switches everything to GONE.
        val visibility = if (shouldHide || !isOverlayVisible) View.GONE else View.INVISIBLE
        overlay.visibility = visibility
        like.visibility = visibility
        mBinding.likeShadow.visibility = visibility
        likeNum.visibility = visibility
        comment.visibility = visibility
        mBinding.commentShadow.visibility = visibility
        commentNum.visibility = visibility
        favorite.visibility = visibility
        mBinding.favoriteShadow.visibility = visibility
        share.visibility = visibility
        mBinding.shareShadow.visibility = visibility
        playlist.visibility = visibility
        episodeTitle.visibility = visibility
        title.visibility = visibility
        danmuContainer.visibility = visibility
        // reward and the volume button are not changed here.
        related.visibility = visibility
        // The real control view is shown only while the fake seek bar is not visible. A full hide
        // hides it as well.
        if (shouldHide) {
            playerControlView.hide()
        } else if (fakeSeekBar.visibility != View.VISIBLE) {
            playerControlView.show()
        }
    }

    /**
     * Restores the views setControlsVisibility changed, except related, which returns only when a
     * cover is set; reward and the volume button are not touched.
     */
    fun showAllViews() {
        overlay.visibility = View.VISIBLE
        like.visibility = View.VISIBLE
        mBinding.likeShadow.visibility = View.VISIBLE
        likeNum.visibility = View.VISIBLE
        comment.visibility = View.VISIBLE
        mBinding.commentShadow.visibility = View.VISIBLE
        commentNum.visibility = View.VISIBLE
        favorite.visibility = View.VISIBLE
        mBinding.favoriteShadow.visibility = View.VISIBLE
        share.visibility = View.VISIBLE
        mBinding.shareShadow.visibility = View.VISIBLE
        playlist.visibility = View.VISIBLE
        episodeTitle.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        danmuContainer.visibility = View.VISIBLE
        // Exactly one of the fake seek bar and the real control view is left showing.
        if (fakeSeekBar.visibility != View.VISIBLE) {
            playerControlView.show()
        } else {
            playerControlView.hide()
        }
        if (hasRelatedCover) {
            related.visibility = View.VISIBLE
        }
    }

    /**
     * Removes only messages 1, 3 and 4 from innerHandler's queue; other message codes and posted
     * runnables stay.
     */
    fun cancelPendingMessages() {
        innerHandler.removeMessages(1)
        innerHandler.removeMessages(3)
        innerHandler.removeMessages(4)
    }

    /**
     * Cancelling first means repeated calls do not pile up copies of message 4; it is sent with no
     * delay.
     */
    final override fun scheduleAutoHide() {
        cancelPendingMessages()
        innerHandler.sendEmptyMessage(4)
    }

    private val volumeClickListenerLazy = lazy {
        VolumeClickListener(this)
    }

    /**
     * One listener instance is reused across repeated bindListeners calls.
     */
    private val volumeClickListener: OnClickListener by volumeClickListenerLazy

    /**
     * Assigned in bindListeners; updateVolumeIcon's defaults, onConfigurationChanged, resume and
     * onDetachedFromWindow all read it, so they throw if bindListeners has not run.
     */
    lateinit var streamVolumeManager: StreamVolumeManager

    // Whether streamVolumeManager still holds its receiver; a detach releases it.
    private var volumeReceiverHeld = false

    /**
     * Wires the caller's callbacks to the views and recreates the volume manager; repeated calls
     * replace the listeners and release the previous manager if it still holds its receiver.
     */
    @SuppressLint("ClickableViewAccessibility")
    final override fun bindListeners(
        window: Window?,
        danmuAction: DanMuPopupWindow.Listener,
        doubleTapLike: (MotionEvent) -> Unit,
        onFullScreenClick: (MotionEvent) -> Boolean,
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
        this.danmuAction = danmuAction
        doubleTapLikeListener = doubleTapLike
        fullScreenClickListener = onFullScreenClick
        // Touches on overlayContainer go to the gesture detector, whose return value decides
        // whether the event is consumed.
        overlayContainer.setOnTouchListener { _, event -> rootDetector.onTouchEvent(event) }
        playlist.setOnClickListener(playListClickListener)
        // Removing before adding keeps a single registration of scrubListener when bindListeners
        // runs more than once; if the control view has no exo_progress this step is skipped.
        playerControlView.findViewById<DefaultTimeBar>(R.id.exo_progress)
            ?.apply {
                removeListener(scrubListener)
                addListener(scrubListener)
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
        // Releases the old manager only if onDetachedFromWindow has not already released it.
        if (volumeReceiverHeld) {
            streamVolumeManager.release()
        }
        val volumeManager = StreamVolumeManager(
            context,
            StreamVolumeListener(this)
        )
        // The stream type comes from the default audio attributes' usage; when the new manager's
        // type differs, it is switched, its volume re-read and its listener notified so the icon
        // can follow.
        val streamType = Util.getStreamTypeForAudioUsage(AudioAttributes.DEFAULT.usage)
        if (volumeManager.streamType != streamType) {
            volumeManager.streamType = streamType
            volumeManager.updateVolume()
            volumeManager.listener.onStreamTypeChanged()
        }
        streamVolumeManager = volumeManager
        volumeReceiverHeld = true
        // muted is passed explicitly, while volume falls back to the manager just assigned.
        updateVolumeIcon(volumeManager.muted)
        mBinding.globalVolume.setOnClickListener(volumeClickListener)
    }

    fun updateVolumeIcon(
        muted: Boolean = streamVolumeManager.muted,
        volume: Int = streamVolumeManager.volume
    ) {
        // A global mute shows the closed icon whatever the stream's own state.
        if (PlayerOverlay.isGlobalMuted) {
            mBinding.globalVolume.setImageResource(R.drawable.ic_volume_close_with_shadow)
            return
        }
        // The open icon needs both not muted and a volume above zero; e.g. muted false with volume
        // 0 still shows the closed icon.
        if (muted) {
            mBinding.globalVolume.setImageResource(R.drawable.ic_volume_close_with_shadow)
        } else if (volume > 0) {
            mBinding.globalVolume.setImageResource(R.drawable.ic_volume_open_with_shadow)
        } else {
            mBinding.globalVolume.setImageResource(R.drawable.ic_volume_close_with_shadow)
        }
    }

    /**
     * Runs after the property initializers above it and before scrubListener's, so the layout is
     * inflated before scrubListener reaches playerControlView through mBinding; placed below
     * scrubListener, the binding lookup would throw.
     */
    init {
        innerHandler = Handler(InnerHandlerCallback(this))
        LayoutInflater.from(context).inflate(R.layout.layout_player_overlay_portrait, this)
        // Clickable, so touches this layout intercepts are consumed by it instead of reaching
        // views behind it.
        isClickable = true
    }

    private val scrubListener = object : TimeBar.OnScrubListener {

        // Looked up once when the listener is built; if the control view lacks the id this is null
        // and the seek label text is set to null.
        private val positionView: TextView? =
            playerControlView.findViewById(R.id.exo_position)

        private val durationView: TextView? =
            playerControlView.findViewById(R.id.exo_duration)

        // Copies the control view's current position and duration text into the seek labels, dims
        // the controls, then shows the labels.
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            seekPos.text = positionView?.text
            seekDuration.text = durationView?.text
            setControlsVisibility(false)
            showSeekViews()
        }

        // Canceled and finished scrubs are handled the same way.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            seekPos.text = positionView?.text
            hideSeekViews()
            // onScrubStart left the overlay INVISIBLE or GONE, so unless something made it visible
            // again meanwhile, this schedules auto-hide.
            if (!isOverlayVisible) {
                scheduleAutoHide()
            }
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            seekPos.text = positionView?.text
        }
    }

    /**
     * The seek position, separator and duration labels are shown only between scrub start and
     * scrub stop.
     */
    private fun hideSeekViews() {
        seekPos.visibility = View.GONE
        seekSeparate.visibility = View.GONE
        seekDuration.visibility = View.GONE
    }

    private fun showSeekViews() {
        seekPos.visibility = View.VISIBLE
        seekSeparate.visibility = View.VISIBLE
        seekDuration.visibility = View.VISIBLE
    }

    /**
     * Re-reads the volume state into the icon after a configuration change; needs
     * streamVolumeManager set.
     */
    final override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateVolumeIcon()
    }

    /**
     * Releases the volume receiver and clears the flag so the next bindListeners does not release
     * it a second time.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        streamVolumeManager.release()
        volumeReceiverHeld = false
    }

    /**
     * Queued messages are dropped first so none runs after the views are restored.
     */
    final override fun reset() {
        cancelPendingMessages()
        showAllViews()
    }

    /**
     * A non-empty URL shows and loads the cover and records it for showAllViews; an empty one
     * hides the view and clears the record.
     */
    override fun setRelateCover(image_url: String) {
        if (image_url.isNotEmpty()) {
            hasRelatedCover = true
            related.visibility = View.VISIBLE
            related.setImageURI(image_url)
        } else {
            hasRelatedCover = false
            related.visibility = View.GONE
        }
    }

    /**
     * Only drops queued handler messages; the volume manager stays held until the view detaches.
     */
    final override fun release() {
        cancelPendingMessages()
    }

    /**
     * Re-reads the muted state and volume from the manager into the icon.
     */
    final override fun resume() {
        updateVolumeIcon()
    }

    /**
     * Pauses only when a player exists and is playing; the popup check builds the popup if it was
     * never used, which needs danmuAction set.
     */
    fun stopPlayAndDismiss() {
        playOperation?.takeIf { it.isPlaying }?.pause()
        if (danmuActionWindow.isShowing) {
            danmuActionWindow.dismiss()
        }
    }
}
