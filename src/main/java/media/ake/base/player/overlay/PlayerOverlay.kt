/*
 * Declares what a video page needs from an overlay over the inline player. The page reads the
 * views to update the title, counts and buttons, and hands over every click and gesture handler in
 * a single bindListeners call. It then drives auto-hide, reset, release and resume through the
 * methods. Views typed as nullable may be absent from a given overlay, so callers have to
 * null-check them before use.
 */
package media.ake.base.player.overlay

import android.view.MotionEvent
import android.view.View.OnClickListener
import android.view.Window
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.danmu.DanMuPopupWindow
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView

/**
 * The controls laid over an inline video (portrait or landscape), as the video page binds and
 * updates them.
 */
interface PlayerOverlay {
    val root: ConstraintLayout
    val overlay: FrameLayout
    val overlayContainer: ConstraintLayout
    val playerControlView: PlayerControlView
    /**
     * Nullable, unlike title, so an overlay may have no episode-title view at all.
     */
    val episodeTitle: AppCompatTextView?
    val title: AppCompatTextView
    val playBtn: AppCompatImageView?
    val fakeSeekBar: DefaultTimeBar?
    val commentNum: AppCompatTextView?
    val danmuSwitcher: AppCompatImageView
    val favorite: AppCompatImageView
    val like: AppCompatImageView
    val likeNum: AppCompatTextView?

    fun bindListeners(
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
    )

    fun setRelateCover(image_url: String)

    fun dismissDanmuWindow()

    fun scheduleAutoHide()

    fun reset()

    fun release()

    fun resume()

    /**
     * A single process-wide value, not one per overlay, so muting in one overlay is seen by every
     * other overlay, portrait or landscape.
     */
    companion object {
        /** Muted by the overlay's volume button, for every video. */
        var isGlobalMuted = false
    }
}
