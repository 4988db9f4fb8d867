/*
 * Adds a heart image at the touch point, then grows it, fades it and removes it.
 */
package app.common.core.video.effect

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import media.ake.showfun.video.R

/** A heart where the video was double-tapped: it grows and fades away. */
object LikeEffect {
    fun play(fragmentManager: FragmentManager?, container: ViewGroup?, event: MotionEvent) {
        container ?: return
        // 80 dp converted to pixels; at density 2.0 this gives 160.
        val size = (container.resources.displayMetrics.density * 80).toInt()
        val heart = ImageView(container.context).apply { setImageResource(R.drawable.ic_like_effect) }
        container.addView(heart, FrameLayout.LayoutParams(size, size))
        // Offsetting by half the size centres the heart on the tap; the event's coordinates must
        // be in the container's coordinates.
        heart.x = event.x - size / 2
        heart.y = event.y - size / 2
        // The end action removes the view, so the hearts do not pile up in the container.
        heart.animate().scaleX(1.5f).scaleY(1.5f).alpha(0f).setDuration(600)
            .withEndAction { container.removeView(heart) }.start()
    }
}
