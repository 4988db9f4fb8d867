/*
 * Horizontal RecyclerView for use inside a ViewPager2. It stops the nearest ViewPager2 ancestor
 * from intercepting touches while the list can still scroll both ways, and lets the pager
 * intercept again at either end or when the gesture ends. Every event is still passed on to the
 * RecyclerView.
 */
package com.sysato.comic.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class RecommendRecyclerView constructor(context: Context, attributeSet: AttributeSet?) :
    RecyclerView(context, attributeSet) {

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        return when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                findViewPager2(this)?.requestDisallowInterceptTouchEvent(true)
                super.dispatchTouchEvent(e)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                findViewPager2(this)?.requestDisallowInterceptTouchEvent(false)
                super.dispatchTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                // The edge check ignores drag direction: at either end, the pager may take over
                // any move; for example, a list resting at its start lets the pager handle the
                // swipe.
                if (!canScrollHorizontally(-1)) {
                    findViewPager2(this)?.requestDisallowInterceptTouchEvent(false)
                    super.dispatchTouchEvent(e)
                } else if (!canScrollHorizontally(1)) {
                    findViewPager2(this)?.requestDisallowInterceptTouchEvent(false)
                    super.dispatchTouchEvent(e)
                } else {
                    findViewPager2(this)?.requestDisallowInterceptTouchEvent(true)
                    super.dispatchTouchEvent(e)
                }
            }
            else -> super.dispatchTouchEvent(e)
        }
    }

    /**
     * Walks up the parent chain and returns the first ViewPager2, or null at the root, which makes
     * the calls above do nothing.
     */
    private fun findViewPager2(view: ViewParent?): ViewPager2? {
        if (view == null) return null

        return if (view.parent is ViewPager2) {
            view.parent as ViewPager2
        } else {
            findViewPager2(view.parent)
        }
    }
}
