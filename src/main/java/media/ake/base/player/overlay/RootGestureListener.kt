package media.ake.base.player.overlay

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Taps on the video under the overlay: a double tap likes, a tap on the full-screen button is
 * handed on, any other tap shows the controls or hides them.
 */
class RootGestureListener(private val overlay: PlayerOverlayPortrait) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        overlay.doubleTapLikeListener?.invoke(e)
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (overlay.fullScreenClickListener?.invoke(e) == true) {
            return true
        }
        if (overlay.isOverlayVisible) {
            overlay.setControlsVisibility(true)
        } else {
            overlay.scheduleAutoHide()
        }
        return true
    }
}
