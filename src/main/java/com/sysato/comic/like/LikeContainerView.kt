/*
 * Shows one animation view with its centre on a stored touch point. The caller sets the child view
 * and the touch point before layout. onMeasure sizes the child to a fixed 120dp square and stores
 * that size in childWidth and childHeight. onLayout then reads those fields, so it relies on the
 * view system measuring before it lays out.
 */
package com.sysato.comic.like

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.SizeUtils

class LikeContainerView : ViewGroup {

    var likeAnimView: View? = null

    var childWidth = 0

    var childHeight = 0

    var touchX = 0

    var touchY = 0

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Only likeAnimView is positioned, and nothing keeps it inside the bounds. For example, with a
     * 240px child at touch (300, 500), it spans 180..420 by 380..620.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = likeAnimView
        if (child != null) {
            // Centre the animation on the touch point
            child.layout(
                touchX - childWidth / 2,
                touchY - childHeight / 2,
                touchX + childWidth / 2,
                touchY + childHeight / 2
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        likeAnimView?.measure(
            MeasureSpec.makeMeasureSpec(SizeUtils.dp2px(120.0f), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(SizeUtils.dp2px(120.0f), MeasureSpec.EXACTLY)
        )
        // These are zero when there is no animation view.
        childWidth = likeAnimView?.measuredWidth ?: 0
        childHeight = likeAnimView?.measuredHeight ?: 0

        val myWidth = MeasureSpec.getSize(widthMeasureSpec)
        val myHeight = MeasureSpec.getSize(heightMeasureSpec)
    }
}
