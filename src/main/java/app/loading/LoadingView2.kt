/*
 * Lays out the inflated Lottie view as a fixed 120dp square centred on a touch point.
 * setTouchEvent must run before the first measure and layout, since it inflates the child and
 * stores the coordinates those passes use. Until then, both passes skip the child.
 */
package app.loading

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.util2.DensityUtil
import com.sysato.comic.video.R

class LoadingView2(context: Context?) : ViewGroup(context) {
    private var child: View? = null
    private var childHeight: Int = 0
    private var childWidth: Int = 0
    private var specHeight: Int = 0
    private var specWidth: Int = 0
    private var touchX: Int = 0
    private var touchY: Int = 0

    fun setTouchEvent(event: MotionEvent) {
        LayoutInflater.from(context).inflate(R.layout.view_touch_animation, this)
        child = findViewById(R.id.lottie_view)
        touchX = event.x.toInt()
        touchY = event.y.toInt()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 以触摸点为中心放置子 View
        child?.apply {
            // For a touch at (300, 500) and a 360px child, the box is 120, 320, 480, 680. Nothing
            // clamps it, so near an edge the values go negative or past the parent.
            layout(
                touchX - childWidth / 2,
                touchY - childHeight / 2,
                touchX + childWidth / 2,
                touchY + childHeight / 2
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure sets this view's own size from the specs; only the child gets the fixed
        // 120dp size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        child?.measure(
            MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(120f), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(120f), MeasureSpec.EXACTLY)
        )
        this.childWidth = child?.measuredWidth ?: 0
        this.childHeight = child?.measuredHeight ?: 0
        specWidth = MeasureSpec.getSize(widthMeasureSpec)
        specHeight = MeasureSpec.getSize(heightMeasureSpec)
    }
}
