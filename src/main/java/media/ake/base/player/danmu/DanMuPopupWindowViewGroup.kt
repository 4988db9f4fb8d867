/*
 * Lays out a popup bar of three inflated children (left, middle and right) side by side across the
 * full width, placing the middle piece under a danmu's horizontal center where there is room. A
 * caller passes the danmu's rectangle and the anchor's right edge to setDanMuRect, which stores
 * the clamped center and requests layout. onMeasure measures the middle at its natural size,
 * splits the remaining width between the sides and stores three rectangles. onLayout only places
 * the children into those shared rectangles, so it relies on a measure pass after the last
 * setDanMuRect.
 */
package media.ake.base.player.danmu

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import media.ake.base.player.R
import kotlin.math.abs

class DanMuPopupWindowViewGroup(
    context: Context?,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {
    /**
     * Looked up lazily, after init has inflated the layout into this group.
     */
    private val mPopLeft: View by lazy { findViewById<View>(R.id.pop_left) }
    private val mPopMiddle: View by lazy { findViewById<View>(R.id.pop_middle) }
    private val mPopRight: View by lazy { findViewById<View>(R.id.pop_right) }

    private var leftWidth: Int = 0
    private var middleWidth: Int = 0
    private var rightWidth: Int = 0
    private var leftHeight: Int = 0
    private var middleHeight: Int = 0
    private var rightHeight: Int = 0

    private var leftMeasuredWidth: Int = 0
    private var rightMeasuredWidth: Int = 0
    /**
     * Stays -1 until the first measure pass or setDanMuRect call.
     */
    private var viewWidth = -1
    private var anchorCenter = -1
    private var anchorRight = -1

    private var leftRect = Rect()
    private var middleRect = Rect()
    private var rightRect = Rect()

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.danmu_popup_window_view_group, this)
    }

    /**
     * Clamps the danmu's horizontal span to 0..anchorRight and keeps its center x. For example,
     * left -20 and right 100 with anchorRight 1080 give 0..100, so the center is 50. The vertical
     * span is ignored.
     */
    fun setDanMuRect(anchorRight: Int, danMuRect: RectF) {
        this.anchorRight = anchorRight
        anchorCenter = -1
        Rect().apply {
            left = if (danMuRect.left < 0) 0 else danMuRect.left.toInt()
            right = if (danMuRect.right > anchorRight) anchorRight else danMuRect.right.toInt()
            anchorCenter = abs(centerX())
        }
        requestLayout()
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // The bounds passed in are unused; each child goes into the rectangle computed by
        // onMeasure.
        mPopLeft.layout(
            leftRect.left,
            leftRect.top,
            leftRect.right,
            leftRect.bottom
        )
        mPopMiddle.layout(
            middleRect.left,
            middleRect.top,
            middleRect.right,
            middleRect.bottom
        )
        mPopRight.layout(
            rightRect.left,
            rightRect.top,
            rightRect.right,
            rightRect.bottom
        )

    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)

        // The first pass measures the children unconstrained to learn their natural sizes, and the
        // side heights are forced to the middle's height.
        mPopMiddle.measure(
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED)
        )
        //获取中部的宽高
        middleWidth = mPopMiddle.measuredWidth
        middleHeight = mPopMiddle.measuredHeight
        leftHeight = middleHeight
        rightHeight = middleHeight
        mPopLeft.measure(
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED)
        )
        mPopRight.measure(
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED)
        )
        //获取左右两边的原尺寸
        leftMeasuredWidth = mPopLeft.measuredWidth
        rightMeasuredWidth = mPopRight.measuredWidth

        //尝试把中间的弹幕放在最中间
        val centerPosition = viewWidth / 2
        // Distance from the danmu center to the anchor's right edge.
        val rightCenter = anchorRight - anchorCenter

        // If the center is in the left half, the left side is sized so the middle centers on it,
        // but never narrower than its natural width. With viewWidth 1000, middle 200 and center
        // 300, left is 200 and right is 600.
        if (anchorCenter < centerPosition) {
            leftWidth = anchorCenter - middleWidth / 2

            //左侧的实际宽度要小于左边包含子弹幕的预估宽度就以子弹幕实际长度为准
            if (leftWidth < leftMeasuredWidth) {
                leftWidth = leftMeasuredWidth
            }
            rightWidth = viewWidth - leftWidth - middleWidth
        } else if (rightCenter < centerPosition) {
            rightWidth = rightCenter - middleWidth / 2
            if (rightWidth < rightMeasuredWidth) {
                rightWidth = rightMeasuredWidth
            }
            leftWidth = viewWidth - rightWidth - middleWidth
        } else {
            // The leftover width is split evenly. An odd remainder leaves one pixel unused, so
            // 1000 with a 201-wide middle gives two sides of 399.
            leftWidth = (viewWidth - middleWidth) / 2
            rightWidth = leftWidth
        }
        // The second pass fixes each child to its computed size with EXACTLY specs.
        mPopLeft.measure(
            View.MeasureSpec.makeMeasureSpec(leftWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(leftHeight, View.MeasureSpec.EXACTLY)
        )
        mPopMiddle.measure(
            View.MeasureSpec.makeMeasureSpec(middleWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(middleHeight, View.MeasureSpec.EXACTLY)
        )
        mPopRight.measure(
            View.MeasureSpec.makeMeasureSpec(rightWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(rightHeight, View.MeasureSpec.EXACTLY)
        )

        // The rectangles chain from x 0, each starting at top 0.
        leftRect.left = 0
        leftRect.right = leftWidth
        leftRect.top = 0
        leftRect.bottom = leftHeight

        middleRect.left = leftRect.right
        middleRect.right = middleRect.left + middleWidth
        middleRect.top = 0
        middleRect.bottom = middleHeight

        rightRect.left = middleRect.right
        rightRect.right = middleRect.right + rightWidth
        rightRect.top = 0
        rightRect.bottom = rightHeight
        // Height is the middle child's, and width is the spec size whatever its mode.
        setMeasuredDimension(viewWidth, middleHeight)
    }
}
