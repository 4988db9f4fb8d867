/*
 * Lets a long-pressed RecyclerView item be lifted as a floating copy into a separate container,
 * dragged with the finger, auto-scrolled near the list edges, and dropped on another item, outside
 * the list, or back into its slot. attachTo installs one item touch listener plus a gesture
 * detector. The long-press listener builds the floating view through the callback and sets
 * dragging. The touch listener then moves and clamps that view, tracks the hovered holder and
 * schedules scrollTask. On UP or CANCEL, finishDrop chooses drop, drag-out or return, and every
 * path finishes in endDrag, which reports to the callback and resets the shared fields. List-local
 * coordinates become container translations by adding the list's window location and subtracting
 * the container's.
 */
package app.counter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.Resources
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * directions is a bitmask of ItemTouchHelper side flags; while moving, a side missing from the
 * mask keeps the floating view pinned inside the list on that side. Whether a drop outside the
 * list counts as a drag-out is decided by canDragOut, not by this mask.
 */
class ItemDragHelper(
    private val callback: DragCallback,
    private val directions: Int
) {
    // Note: Directions use the ItemTouchHelper flags.
    //   UP       | DOWN      | LEFT      | RIGHT
    //   Drag out | Drag out  | Drag out  | Drag out
    //   to top   | to bottom | to left   | to right

    interface DragCallback {
        /**
         * Read again at every move and at the end, both as the parent of the floating view and as
         * the reference point for its translation values.
         */
        fun getDragContainer(): ViewGroup
        fun canDrag(holder: RecyclerView.ViewHolder): Boolean
        /**
         * With this default, a drop outside the list always falls through to returnToSlot.
         */
        fun canDragOut(position: Int, direction: Int, motionEvent: MotionEvent): Boolean { return false }
        /**
         * With this default, a drop over another item is rejected and the item animates back to
         * its slot.
         */
        fun canDropAt(position: Int, fromPosition: Int, motionEvent: MotionEvent): Boolean { return false }
        /**
         * Must add at least one child to container; if it adds none, the long press starts no
         * drag.
         */
        fun prepareHolderContainer(holder: RecyclerView.ViewHolder, container: FrameLayout)
        fun onDragStarted(position: Int, motionEvent: MotionEvent)
        fun onHoverChanged(newHolder: RecyclerView.ViewHolder?, oldHolder: RecyclerView.ViewHolder?,
                           motionEvent: MotionEvent)
        /**
         * Returning true skips clamping, hover tracking and auto-scroll for that move, though the
         * floating view has already followed the finger.
         */
        fun onDragMoved(position: Int, motionEvent: MotionEvent): Boolean { return false }
        /**
         * Called before the floating view is removed and the fields reset; position is the adapter
         * position captured when the drag started.
         */
        fun onDragEnd(position: Int, isOut: Boolean, isCanceled: Boolean, motionEvent: MotionEvent)
        /**
         * Consulted only for a drag-out drop; null ends the drag at once.
         */
        fun createReturnAnimation(dragView: View): AnimationSet? { return null }
    }

    /**
     * value is both the direction argument for canScrollVertically and the sign of each scroll
     * step.
     */
    private enum class ScrollDirection(val value: Int) {
        NO(0), DOWN(1), UP(-1)
    }

    private var recyclerView: RecyclerView? = null
    private var dragView: View? = null
    private var holderContainer: FrameLayout? = null
    /**
     * Blocks a long press from starting a drag. It is cleared at every intercepted event and by
     * endDrag, and set by a MOVE that reaches onTouchEvent while not dragging.
     */
    private var animating = false
    private var hoverHolder: RecyclerView.ViewHolder? = null
    private var scrollDirection = ScrollDirection.NO
    private var dragging = false
    /**
     * Adapter position captured at drag start; endDrag resets it to 0, so use dragging, not this
     * value, to tell whether a drag is live.
     */
    private var dragPosition = 0
    /**
     * Extra pixels added only to the bottom auto-scroll zone.
     */
    private var edgeOffset = 0

    /**
     * Adds 0.5 before truncating to round; used only to turn a pixel distance into milliseconds of
     * return animation.
     */
    private fun pxToDp(px: Float): Int {
        return (px / Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Example: at density 2.75, 80dp gives 220.5 after the 0.5 is added, truncated to 220.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Returns [0, 0] when there is no floating view, because the array is left unfilled.
     */
    private fun computeDragViewLocation(): IntArray {
        val loc = IntArray(2)
        dragView?.getLocationInWindow(loc)
        return loc
    }

    private fun computeContainerLocation(): IntArray {
        val loc = IntArray(2)
        callback.getDragContainer().getLocationInWindow(loc)
        return loc
    }

    private fun computeRecyclerViewLocation(): IntArray {
        val loc = IntArray(2)
        recyclerView?.getLocationInWindow(loc)
        return loc
    }

    /**
     * Re-attaching the same list returns early, so the listener is never added twice. Switching
     * lists removes the listener from the old one and disables its long-press listener before a
     * fresh detector is built.
     */
    fun attachTo(recyclerView: RecyclerView) {
        if (recyclerView == this.recyclerView) return
        this.recyclerView?.let { old ->
            old.removeOnItemTouchListener(touchListener)
            releaseGestures()
        }
        this.recyclerView = recyclerView
        setupListeners(recyclerView)
    }

    /**
     * Bounds tests are strict, so a touch exactly on a child's edge falls through to
     * findChildViewUnder. Coordinates are local to the list because the events come from its item
     * touch listener.
     */
    fun findChildViewAt(motionEvent: MotionEvent): View? {
        val recyclerView = recyclerView ?: return null
        val x = motionEvent.x
        val y = motionEvent.y
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (x > child.left && x < child.right && y > child.top && y < child.bottom) {
                return child
            }
        }
        return recyclerView.findChildViewUnder(x, y)
    }

    fun setEdgeOffset(offset: Int) {
        edgeOffset = offset
    }

    /**
     * One instance per attach; once cancel is called it never starts a drag again, so a detector
     * left over from a previous list stays inert.
     */
    inner class LongPressListener : GestureDetector.SimpleOnGestureListener() {
        private var enabled = true

        fun cancel() {
            enabled = false
        }

        override fun onDown(motionEvent: MotionEvent) = true

        override fun onLongPress(motionEvent: MotionEvent) {
            if (!enabled) return
            if (animating) return
            val view = findChildViewAt(motionEvent) ?: return
            val recyclerView = recyclerView ?: return
            val holder = recyclerView.getChildViewHolder(view) ?: return
            if (!callback.canDrag(holder)) return
            // The single container is reused: it is detached from its old parent, emptied and its
            // animation cleared. It is created lazily, with the item's context, on the first long
            // press.
            holderContainer?.run {
                (parent as? ViewGroup)?.removeView(this)
                removeAllViews()
                clearAnimation()
            } ?: run {
                holderContainer = FrameLayout(holder.itemView.context)
            }
            val container = holderContainer ?: return
            callback.prepareHolderContainer(holder, container)
            // If the callback added nothing, dragView stays null, so no drag begins and dragging
            // stays false.
            dragView = if (container.childCount > 0) container else null
            dragView?.let { dragView ->
                val dragContainer = callback.getDragContainer()
                // Use disallow intercept to prevent scroll.
                dragContainer.requestDisallowInterceptTouchEvent(true)
                dragContainer.addView(dragView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                // Measured with unspecified specs so measuredWidth and measuredHeight exist for
                // centering before any layout pass.
                dragView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val loc = computeRecyclerViewLocation()
                val containerLoc = computeContainerLocation()
                // Starts the copy exactly over the item. Example: item x 100 in a list at window x
                // 20, with the container at window x 0, gives translationX 120.
                dragView.translationX = holder.itemView.x + loc[0] - containerLoc[0]
                dragView.translationY = holder.itemView.y + loc[1] - containerLoc[1]
                // Target that centers the copy under the finger. Example: finger x 50, list at 20,
                // container at 0, measured width 200 gives 50 − 0 − 100 + 20 = −30.
                val x = motionEvent.x - containerLoc[0] - dragView.measuredWidth / 2 + loc[0]
                val y = motionEvent.y - containerLoc[1] - dragView.measuredHeight / 2 + loc[1]

                // A 100 ms linear slide from the item's slot to the finger.
                val animator = ObjectAnimator.ofPropertyValuesHolder(dragView,
                    PropertyValuesHolder.ofFloat("translationX", x),
                    PropertyValuesHolder.ofFloat("translationY", y))
                animator.duration = 100
                animator.interpolator = LinearInterpolator()
                animator.start()
                dragging = true
                dragPosition = holder.adapterPosition
                callback.onDragStarted(dragPosition, motionEvent)
            }
        }
    }

    private var gestureDetector: GestureDetectorCompat? = null
    private var gestureListener: LongPressListener? = null

    private val touchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            animating = false
            // Every event reaches the detector, even during a drag, so the long-press timing sees
            // the full gesture.
            gestureDetector?.onTouchEvent(e)
            // A drag can end here as well as in onTouchEvent; finishDrop clears dragging first, so
            // the guard stops a second call.
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                if (dragging) finishDrop(e)
            }
            // Once dragging is true, this listener claims the gesture, so later events go to
            // onTouchEvent instead of the list's scrolling.
            return dragging
        }

        override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
            if (!dragging) {
                if (e.action == MotionEvent.ACTION_MOVE) {
                    animating = true
                }
                return
            }
            when (e.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) finishDrop(e)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dragView = dragView ?: return
                    val recLoc = computeRecyclerViewLocation()
                    val contLoc = computeContainerLocation()
                    // Uses the laid-out size here, while the start of the drag used the measured
                    // size.
                    dragView.translationX = e.x - contLoc[0] - dragView.width / 2 + recLoc[0]
                    dragView.translationY = e.y - contLoc[1] - dragView.height / 2 + recLoc[1]
                    if (callback.onDragMoved(dragPosition, e)) {
                        return
                    }
                    // Read after the new translation is applied, so it reflects where the copy now
                    // sits in the window.
                    val viewLoc = computeDragViewLocation()

                    // Each clamp pins one edge of the copy to the list's edge. Example: list at
                    // window y 300, container at y 100, copy above the list and UP not allowed
                    // gives translationY 200.
                    if (viewLoc[1] < recLoc[1]) {
                        if ((directions and ItemTouchHelper.UP) != ItemTouchHelper.UP) {
                            dragView.translationY = recLoc[1].toFloat() - contLoc[1]
                        }
                    }
                    if (viewLoc[0] < recLoc[0]) {
                        if ((directions and ItemTouchHelper.LEFT) != ItemTouchHelper.LEFT) {
                            dragView.translationX = recLoc[0].toFloat() - contLoc[0]
                        }
                    }
                    if (viewLoc[0] + dragView.width > recLoc[0] + recyclerView.width) {
                        if ((directions and ItemTouchHelper.RIGHT) != ItemTouchHelper.RIGHT) {
                            dragView.translationX = (recLoc[0] + recyclerView.width - dragView.width -
                                    contLoc[0]).toFloat()
                        }
                    }
                    if (viewLoc[1] + dragView.height > recLoc[1] + recyclerView.height) {
                        if ((directions and ItemTouchHelper.DOWN) != ItemTouchHelper.DOWN) {
                            dragView.translationY = (recLoc[1] + recyclerView.height - dragView.height -
                                    contLoc[1]).toFloat()
                        }
                    }
                    findHolderAt(e)
                    // Bottom zone is the last 80dp plus edgeOffset of the list's height; the top
                    // zone is the first 80dp. Example: density 2, height 1000 and edgeOffset 0
                    // make the bottom zone y in (840, 1000). Staying in the same zone returns
                    // early so the one-second delay is not restarted. Switching zones cancels the
                    // pending task, and leaving both zones stops scrolling.
                    if (recyclerView.height - e.y < dpToPx(80f) + edgeOffset && recyclerView.height - e.y > 0) {
                        if (scrollDirection == ScrollDirection.DOWN) return
                        else if (scrollDirection == ScrollDirection.UP) {
                            recyclerView.removeCallbacks(scrollTask)
                            scrollDirection = ScrollDirection.NO
                        }
                        scrollDirection = ScrollDirection.DOWN
                        // First step after 1000 ms; autoScroll then repeats every animation frame.
                        recyclerView.postDelayed(scrollTask, 1000)
                    } else if (e.y < dpToPx(80f) && e.y > 0) {
                        if (scrollDirection == ScrollDirection.UP) return
                        else if (scrollDirection == ScrollDirection.DOWN) {
                            recyclerView.removeCallbacks(scrollTask)
                            scrollDirection = ScrollDirection.NO
                        }
                        scrollDirection = ScrollDirection.UP
                        recyclerView.postDelayed(scrollTask, 1000)
                    } else {
                        recyclerView.removeCallbacks(scrollTask)
                        scrollDirection = ScrollDirection.NO
                    }
                }
            }
        }

        // Nothing to do: the request is not stored.
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * The old detector is dropped and its listener disabled, so any pending long-press callback
     * does nothing.
     */
    private fun releaseGestures() {
        gestureListener?.cancel()
        gestureDetector = null
        gestureListener = null
    }

    private fun setupListeners(recyclerView: RecyclerView) {
        gestureListener = LongPressListener()
        gestureDetector = GestureDetectorCompat(recyclerView.context, gestureListener!!)
        recyclerView.addOnItemTouchListener(touchListener)
    }

    /**
     * Picks the first child, other than the dragged position, whose bounds contain the point
     * shrunk by a 1dp margin on every side. The callback hears about a change only when the
     * hovered holder differs; the new holder is returned then, or null if nothing changed.
     */
    private fun findHolderAt(motionEvent: MotionEvent): RecyclerView.ViewHolder? {
        val recyclerView = recyclerView
        val x = motionEvent.x
        val y = motionEvent.y
        var newHolder: RecyclerView.ViewHolder? = null
        if (recyclerView != null && x >= 0 && x <= recyclerView.width && y >= 0 &&
            y <= recyclerView.height) {
            val offset = dpToPx(1f)
            for (i in 0 until recyclerView.childCount) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                if (holder.adapterPosition != dragPosition &&
                    x - offset > holder.itemView.left && x + offset < holder.itemView.right &&
                    y - offset > holder.itemView.top && y + offset < holder.itemView.bottom) {
                    newHolder = holder
                    break
                }
            }
        }
        if (newHolder != hoverHolder) {
            callback.onHoverChanged(newHolder, hoverHolder, motionEvent)
            hoverHolder = newHolder
            return hoverHolder
        }
        return null
    }

    /**
     * Order matters: the callback runs while dragPosition is still valid, then the copy is
     * removed, scroll interception is released and every field is reset.
     */
    private fun endDrag(motionEvent: MotionEvent, isOut: Boolean = false, isCanceled: Boolean = false) {
        callback.onDragEnd(dragPosition, isOut, isCanceled, motionEvent)
        dragView?.let {
            val dragContainer = callback.getDragContainer()
            dragContainer.removeView(it)
            dragContainer.requestDisallowInterceptTouchEvent(false) // Allow scroll back.
        }
        dragView = null
        hoverHolder = null
        dragging = false
        dragPosition = 0
        animating = false
    }

    /**
     * Stops auto-scroll and clears dragging before deciding, so repeated UP or CANCEL events
     * cannot re-enter.
     */
    private fun finishDrop(motionEvent: MotionEvent) {
        recyclerView?.removeCallbacks(scrollTask)
        scrollDirection = ScrollDirection.NO
        dragging = false
        val newHolder = hoverHolder
        when {
            // A hovered holder with a real adapter position: an accepted drop fades the copy out
            // over 400 ms and then ends; a rejected one sends it back to its slot.
            newHolder?.adapterPosition != null && newHolder.adapterPosition >= 0 -> {
                if (callback.canDropAt(newHolder.adapterPosition, dragPosition, motionEvent)) {
                    dragView?.let {
                        val animation = AlphaAnimation(1f, 0f)
                        animation.duration = 400
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(a: Animation) {}

                            override fun onAnimationEnd(a: Animation) {
                                endDrag(motionEvent)
                            }

                            override fun onAnimationRepeat(a: Animation) {}
                        })
                        it.startAnimation(animation)
                    } ?: endDrag(motionEvent)
                } else {
                    returnToSlot(motionEvent)
                }
            }
            // Dropped outside the list on a side the callback lets the item leave.
            recyclerView?.let {
                (motionEvent.x < 0 && callback.canDragOut(dragPosition, ItemTouchHelper.LEFT, motionEvent)) ||
                        (motionEvent.x > it.width && callback.canDragOut(dragPosition, ItemTouchHelper.RIGHT, motionEvent)) ||
                        (motionEvent.y < 0 && callback.canDragOut(dragPosition, ItemTouchHelper.UP, motionEvent)) ||
                        (motionEvent.y > it.height && callback.canDragOut(dragPosition, ItemTouchHelper.DOWN, motionEvent)
                                )
            } == true -> {
                // handled records whether the callback's animation took over ending the drag;
                // otherwise the drag ends at once with isOut set.
                var handled = false
                dragView?.let { dragView ->
                    callback.createReturnAnimation(dragView)?.let { animation ->
                        handled = true
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(a: Animation) {}

                            override fun onAnimationEnd(a: Animation) {
                                endDrag(motionEvent, true)
                            }

                            override fun onAnimationRepeat(a: Animation) {}
                        })
                        dragView.startAnimation(animation)
                    }
                }
                if (!handled) endDrag(motionEvent, true)
            }
            else -> {
                // Neither a valid hover target nor an accepted drag-out, so the copy animates
                // back.
                returnToSlot(motionEvent)
            }
        }
    }

    /**
     * Requires a GridLayoutManager, since the cast throws otherwise. The target is in container
     * coordinates.
     */
    private fun returnToSlot(motionEvent: MotionEvent) {
        val recyclerView = recyclerView
        var slotLocation: FloatArray? = null
        if (recyclerView != null) {
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // The slot is above the visible rows, so the copy flies to the column of the first
            // visible child in the same column, one item height above the list's top. Example:
            // spanCount 3 and dragPosition 7 give column 1.
            if (dragPosition < firstVisible) {
                val column = dragPosition % layoutManager.spanCount
                for (i in 0 until recyclerView.childCount) {
                    val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                    if (holder.adapterPosition % layoutManager.spanCount == column) {
                        val loc = computeRecyclerViewLocation()
                        val contLoc = computeContainerLocation()
                        slotLocation = floatArrayOf(holder.itemView.x + loc[0] - contLoc[0],
                            (loc[1] - contLoc[1]).toFloat() - holder.itemView.height)
                        break
                    }
                }
            } else if (dragPosition > lastVisible) {
                val column = dragPosition % layoutManager.spanCount
                for (i in 0 until recyclerView.childCount) {
                    val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                    if (holder.adapterPosition % layoutManager.spanCount == column) {
                        val loc = computeRecyclerViewLocation()
                        val contLoc = computeContainerLocation()
                        slotLocation = floatArrayOf(holder.itemView.x + loc[0] - contLoc[0],
                            (loc[1] + recyclerView.height - contLoc[1]).toFloat())
                        break
                    }
                }
            } else {
                // Visible slot: the exact position of the dragged item's own view.
                for (i in 0 until recyclerView.childCount) {
                    val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                    if (holder.adapterPosition == dragPosition) {
                        val recLoc = computeRecyclerViewLocation()
                        val contLoc = computeContainerLocation()
                        slotLocation = floatArrayOf(holder.itemView.x + recLoc[0] - contLoc[0],
                            holder.itemView.y + recLoc[1] - contLoc[1])
                        break
                    }
                }
            }
        }
        // −1 marks "no slot found", which happens when no child matches; the hover is cleared and
        // the drag ends without animation.
        if (slotLocation == null) slotLocation = floatArrayOf(-1f, -1f)
        if (slotLocation[0] == -1f || slotLocation[1] == -1f) {
            callback.onHoverChanged(null, hoverHolder, motionEvent)
            endDrag(motionEvent)
        } else {
            dragView?.let { dragView ->
                val distance = kotlin.math.max(abs(dragView.x - slotLocation[0]),
                    abs(dragView.y - slotLocation[1]))
                val returnAnimator = ObjectAnimator.ofPropertyValuesHolder(dragView,
                    PropertyValuesHolder.ofFloat("translationX", slotLocation[0]),
                    PropertyValuesHolder.ofFloat("translationY", slotLocation[1]))
                returnAnimator.duration = pxToDp(distance.toFloat()) + 50L
                returnAnimator.interpolator = AccelerateInterpolator()
                // Only onAnimationEnd finishes the drag.
                returnAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        callback.onHoverChanged(null, hoverHolder, motionEvent)
                        endDrag(motionEvent)
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                returnAnimator.start()
            }
        }
    }

    /**
     * A single instance, so removeCallbacks can find and cancel whatever is pending.
     */
    private val scrollTask = Runnable { autoScroll() }

    /**
     * Stops once the list cannot scroll further in the current direction, so the frame loop ends
     * at the top or bottom.
     */
    private fun autoScroll() {
        val recyclerView = recyclerView ?: return
        if (!recyclerView.canScrollVertically(scrollDirection.value)) return
        // Moves 5dp per frame in the current direction; hover is refreshed only by the next MOVE
        // event.
        recyclerView.scrollBy(0, dpToPx(5f) * scrollDirection.value)
        // Removing before reposting keeps at most one pending step.
        recyclerView.removeCallbacks(scrollTask)
        ViewCompat.postOnAnimation(recyclerView, scrollTask)
    }

    companion object
}
