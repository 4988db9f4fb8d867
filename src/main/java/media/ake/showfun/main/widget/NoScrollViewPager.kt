/*
 * Blocks swipe paging on a ViewPager while scrollEnabled is false, the default, by claiming
 * neither intercepted nor direct touch events; the && skips the base handling entirely.
 */
package media.ake.showfun.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    // whether swiping between pages is allowed
    @JvmField
    var scrollEnabled = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return scrollEnabled && super.onTouchEvent(ev)
    }

}
