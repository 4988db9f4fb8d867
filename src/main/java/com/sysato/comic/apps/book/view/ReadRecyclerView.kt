/*
 * Turns a touch that goes down and up within the touch slop into a SingleTapEvent on the default
 * EventBus, and leaves real drags to RecyclerView scrolling. DOWN records the start point and
 * clears moved, MOVE sets moved once either axis passes the slop, and UP either posts the tap or
 * passes the event to the superclass. While the list is already dragging, every event goes
 * straight to the superclass.
 */
package com.sysato.comic.apps.book.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import app.events.SingleTapEvent
import kotlin.math.abs

class ReadRecyclerView : RecyclerView {
    private var downX: Int = 0
    private var downY: Int = 0
    private var moved: Boolean = false

    /**
     * Holds the plain scaled touch slop in pixels and is compared against each axis separately,
     * not against a squared distance.
     */
    val slopSquare: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // State 1 is the dragging state, so gestures that are already scrolling skip tap
        // detection.
        if (scrollState == 1) return super.onTouchEvent(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x.toInt()
                downY = e.y.toInt()
                moved = false
                // Consuming the down keeps the moves and the up that follow coming to this view.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(e.x.toInt() - downX) > slopSquare || abs(e.y.toInt() - downY) > slopSquare) {
                    moved = true
                }
                return super.onTouchEvent(e)
            }
            MotionEvent.ACTION_UP -> {
                // A release without movement counts as a tap.
                return if (!moved) {
                    EventBus.getDefault().post(SingleTapEvent(e.x, e.y))
                    return true
                } else {
                    super.onTouchEvent(e)
                }
            }
        }
        return super.onTouchEvent(e)
    }
}
