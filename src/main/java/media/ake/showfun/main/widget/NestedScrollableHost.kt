/*
 * Lets a single child scroll along the axis of the nearest enclosing ViewPager2. On each
 * intercepted touch event, updateParentIntercept records the down point. On later moves it
 * compares the travel on each axis with touchSlop. It then asks the ancestors to stop or resume
 * intercepting, depending on whether the child can still scroll that way.
 */
package media.ake.showfun.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * 处理 Viewpager中嵌套Viewpager滑动过程中只能左右滑动 不能上下滑动的
 */
class NestedScrollableHost : FrameLayout {

    /**
     * Minimum scaled travel, in pixels, before a move decides who handles the gesture; each
     * constructor sets it from ViewConfiguration.
     */
    @JvmField
    var touchSlop = 0
    /**
     * Position of the last ACTION_DOWN in this view's coordinates; moves in the same gesture are
     * measured from it.
     */
    @JvmField
    var downX = 0f
    @JvmField
    var downY = 0f

    // 子View
    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    // 父ViewPager
    private val parentViewPager: ViewPager2?
        get() {
            // Walks up the parent chain to the nearest ViewPager2; null when no ancestor is one,
            // and then updateParentIntercept does nothing.
            var v: View? = if (parent is View) parent as View else null
            while (v != null && v !is ViewPager2) v = v.parent as? View
            return if (v is ViewPager2) v else null
        }

    constructor(context: Context) : super(context) {
        this.touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * 子View是否可滑动
     */
    fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The negated sign of the finger delta gives the scroll direction, so a finger moving
        // right (delta 40) checks direction -1.
        val direction: Int = -delta.sign.toInt()
        return when (orientation) {
            0 -> {
                child?.canScrollHorizontally(direction) ?: false
            }

            1 -> {
                child?.canScrollVertically(direction) ?: false
            }

            else -> throw IllegalArgumentException()
        }
    }

    /**
     * 更新父ViewPager是否捕获事件
     */
    fun updateParentIntercept(e: MotionEvent){
        parentViewPager?.let {
            val parentOrientation = it.orientation

            // Early return if child can't scroll in same direction as parent
            if (!canChildScroll(parentOrientation, -1f) && !canChildScroll(parentOrientation, 1f)) {
                return
            }
            if (e.action == MotionEvent.ACTION_DOWN) {
                downX = e.x      //更新 x 坐标
                downY = e.y      //更新 y 坐标
            } else if (e.action == MotionEvent.ACTION_MOVE) {
                val dx = e.x - downX
                val dy = e.y - downY
                val isVpHorizontal = parentOrientation == ViewPager2.ORIENTATION_HORIZONTAL

                // movement along the parent ViewPager's axis counts half
                val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
                val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

                // Example with a horizontal parent, dx 40, dy 10 and slop 8: scaledDx is 20 and
                // scaledDy is 10, so the slop is passed; 10 / 2 > 20 is false, which differs from
                // isVpHorizontal, so the parallel branch runs.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isVpHorizontal == (scaledDy / 2 > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        if (canChildScroll(parentOrientation, if (isVpHorizontal) dx else dy)) {
                            // Child can scroll, disallow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // Child cannot scroll, allow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only updates the ancestors' intercept flag; the return value stays FrameLayout's, so events
     * still reach the child.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        updateParentIntercept(ev)
        return  super.onInterceptTouchEvent(ev)
    }

}
