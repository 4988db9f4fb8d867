/*
 * Shows a like animation centered on a touch point. showLikeAt replaces any child with a freshly
 * inflated layout and records where the touch happened. onMeasure gives the animation view a fixed
 * 500 dp square, and onLayout places it around the stored point.
 */
package media.ake.showfun.video.like

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import common.lib.core.util.DisplayUtil
import media.ake.showfun.video.R

class LikeContainerView : ViewGroup {

    /**
     * Touch point from the last showLikeAt call, with the pixel values truncated to Int; onLayout
     * centers on it.
     */
    private var touchX = 0
    private var touchY = 0
    /**
     * Measured size of the animation view, cached by onMeasure for onLayout; it stays 0 while no
     * animation view exists.
     */
    private var animWidth = 0
    private var animHeight = 0

    private var likeAnimView: View? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    fun showLikeAt(event: MotionEvent) {
        // Clearing first keeps at most one animation view in the container.
        removeAllViews()
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_video_like, this)
        likeAnimView = findViewById(R.id.like_anim)
        touchX = event.x.toInt()
        touchY = event.y.toInt()
    }

    // Centers the like animation on the touch point
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Halves use integer division, and the edges may go negative or past this view's bounds.
        // For example, a touch at (300, 400) with a 1000 px square gives left -200, top -100,
        // right 800 and bottom 900.
        likeAnimView?.let {
            it.layout(
                touchX - animWidth / 2, touchY - animHeight / 2,
                touchX + animWidth / 2, touchY + animHeight / 2
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        likeAnimView?.measure(
            MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(500F), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(500F), MeasureSpec.EXACTLY)
        )
        animWidth = likeAnimView?.measuredWidth ?: 0
        animHeight = likeAnimView?.measuredHeight ?: 0
        MeasureSpec.getSize(widthMeasureSpec)
        MeasureSpec.getSize(heightMeasureSpec)
    }
}
