package com.sysato.comic.helper

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * The list's touches while a work is dragged: the long press that starts a drag goes to the
 * helper's gesture detector; once dragging, the view follows the finger, the work under it becomes
 * the drop target (the dragged work itself none), the list scrolls near its top and bottom edges,
 * and letting go drops the work there.
 */
internal class DragItemTouchListener(private val helper: DragViewToFolderHelper) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        helper.gestureDetector?.onTouchEvent(e)
        return helper.isDragging
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!helper.isDragging || helper.isDragLocked) {
            return
        }
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> move(rv, e)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                helper.isDragLocked = true
                DragViewToFolderHelper.handleTouchEvent(helper, e)
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun move(rv: RecyclerView, e: MotionEvent) {
        if (helper.callback.onDragMove(e)) {
            return
        }
        val dragView = helper.dragView ?: return
        val listLocation = IntArray(2)
        rv.getLocationInWindow(listLocation)
        val containerLocation = IntArray(2)
        helper.callback.getContainer().getLocationInWindow(containerLocation)
        dragView.translationX = e.x - containerLocation[0] - dragView.measuredWidth / 2 + listLocation[0]
        dragView.translationY = e.y - containerLocation[1] - dragView.measuredHeight / 2 + listLocation[1]

        val target = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildViewHolder(it) }
            ?.takeIf { it.adapterPosition != helper.dragPosition }
        if (target !== helper.dragViewHolder) {
            // The new target is marked (payload 0), the one left unmarked (payload 1).
            helper.callback.onDrop(target, helper.dragViewHolder, e)
            helper.dragViewHolder = target
        }

        val edge = rv.height / 8
        helper.scrollOrientation = when {
            e.y < edge -> DragViewToFolderHelper.ScrollOrientation.UP
            e.y > rv.height - edge - helper.edgeOffset -> DragViewToFolderHelper.ScrollOrientation.DOWN
            else -> DragViewToFolderHelper.ScrollOrientation.NO
        }
        rv.removeCallbacks(helper.autoScrollRunnable)
        if (helper.scrollOrientation != DragViewToFolderHelper.ScrollOrientation.NO) {
            rv.postOnAnimation(helper.autoScrollRunnable)
        }
    }
}
