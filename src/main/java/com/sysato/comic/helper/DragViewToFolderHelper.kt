/*
 * Lets an item of a RecyclerView grid be long-pressed and copied into a floating view on a
 * container supplied by the callback. The view then either fades into a folder or is animated back
 * and the drag is ended. LongPressListener finds the pressed child, has the callback fill a reused
 * FrameLayout, adds it to the container and animates it under the finger. handleTouchEvent then
 * picks a fade into the folder, a cancel animation when the event lies outside the list, or
 * animateToFolder, which moves the view to the item's cell or off the top or bottom edge of its
 * column. attachToRecyclerView must run first, since it creates the gesture detector and registers
 * the touch listener; finishDrag detaches the view and resets the drag state.
 */
package com.sysato.comic.helper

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import listener.FolderEnterAnimationListener
import listener.FolderExitAnimationListener

/**
 * 显示在 View layer root 上面的拖拽帮助类
 */
class DragViewToFolderHelper(val callback: Callback) {

    /**
     * Every decision about a drag is delegated here: whether a holder may be dragged, what the
     * floating view shows, where it is added, whether it is over a folder or should be cancelled,
     * and which exit animation plays. A null exit animation ends the drag at once.
     */
    interface Callback {
        /**
         * 是否可以进行拖拽
         */
        fun canDrag(viewHolder: RecyclerView.ViewHolder): Boolean

        /**
         * 开始进行拖拽时触发的方法
         *
         * @param position 即将被拖拽的[RecyclerView.ViewHolder.getAdapterPosition]
         */
        fun onDragStart(position: Int, event: MotionEvent)

        /**
         * 拖拽正在移动的过程
         */
        fun onDragMove(event: MotionEvent): Boolean

        /**
         * 是否需要撤销拖拽
         *
         * @param position 正在被拖拽的[RecyclerView.ViewHolder.getAdapterPosition]
         * @return true： 撤销；false：继续拖拽
         */
        fun shouldCancel(position: Int, event: MotionEvent): Boolean

        /**
         * 真正结束拖拽时调用
         *
         * @param position 正在被拖拽的[RecyclerView.ViewHolder.getAdapterPosition]
         */
        fun onDragEnd(position: Int, cancel: Boolean, isOverFolder: Boolean, event: MotionEvent)

        /**
         * 拖拽进入了文件夹区域
         *
         * @param folderPosition 对应文件夹的[RecyclerView.ViewHolder.getAdapterPosition]
         * @param dropPosition 被拖拽的[RecyclerView.ViewHolder.getAdapterPosition]
         *
         * @return true： 拖拽，false：不拖拽了
         */
        fun isOverFolder(folderPosition: Int, dropPosition: Int, event: MotionEvent): Boolean

        /**
         * 拖拽动画结束，数据需要被重新编排
         */
        fun onDrop(folderHolder: RecyclerView.ViewHolder?, dragHolder: RecyclerView.ViewHolder?, event: MotionEvent)

        /**
         * 允许填入被拖拽的数据
         */
        fun bindDragView(viewHolder: RecyclerView.ViewHolder, container: FrameLayout)

        /**
         * @return 列表数据需要被添加到的容器，正常情况下是[Activity]的根 ViewGroup，便于拖拽移动
         */
        fun getContainer(): ViewGroup

        /**
         * 创建一个取消拖拽的动画
         */
        fun createExitAnimation(view: View): AnimationSet?
    }

    /**
     * step is the sign handed to canScrollVertically and multiplied into the 5 dp scroll distance,
     * so NO scrolls by zero.
     */
    internal enum class ScrollOrientation(val step: Int) {
        NO(0),
        DOWN(1),
        UP(-1)
    }

    /**
     * 长按事件监听，主要用来计算被长按的对象的[RecyclerView.ViewHolder]
     */
    internal inner class LongPressListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Cleared when the helper is attached to another list, so the old listener no longer
         * starts drags.
         */
        var enabled = true

        /**
         * Returning true here keeps the detector tracking the gesture so that onLongPress can
         * fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // 拖拽已经锁定了，不能再被打断了
        override fun onLongPress(e: MotionEvent) {
            // No drag starts while the listener is disabled or isDragLocked is set; finishDrag
            // clears the lock again.
            if (enabled && !isDragLocked) {
                // 获取被拖拽的对象
                val child = recyclerView?.let { rv ->
                    val x = e.x
                    val y = e.y
                    var found: View? = null
                    // The hit test compares e against child bounds with strict inequalities, so a
                    // point exactly on an edge falls through to findChildViewUnder.
                    for (i in 0 until rv.childCount) {
                        val view = rv.getChildAt(i)
                        if (x > view.left && x < view.right && y > view.top && y < view.bottom) {
                            found = view
                            break
                        }
                    }
                    found ?: rv.findChildViewUnder(x, y)
                }
                if (child != null) {
                    val recyclerView = recyclerView
                    if (recyclerView != null) {
                        // 判断能否被拖拽
                        val viewHolder = recyclerView.getChildViewHolder(child)
                        if (viewHolder != null) {
                            if (!callback.canDrag(viewHolder)) {
                                return
                            }

                            // The FrameLayout is created once and reused for every drag. It must
                            // therefore be detached from its previous parent and emptied of old
                            // children and animation before bindDragView fills it again.
                            val folderContainer = folderContainer
                            if (folderContainer != null) {
                                // 这是要把[folderContainer]和[folderContainer.parent]直接脱离关系，因为它是复用的
                                val parent = folderContainer.parent
                                if (parent != null) {
                                    (parent as? ViewGroup)?.removeView(folderContainer)
                                }
                                folderContainer.removeAllViews()
                                folderContainer.clearAnimation()
                            } else {
                                this@DragViewToFolderHelper.folderContainer = FrameLayout(viewHolder.itemView.context)
                            }

                            // 填充拖拽对象数据，包括样式、布局等
                            val frameLayout = this@DragViewToFolderHelper.folderContainer!!
                            callback.bindDragView(viewHolder, frameLayout)
                            // If bindDragView adds no child, dragView stays null and nothing else
                            // happens: no dragging flag, no position and no onDragStart.
                            dragView = if (frameLayout.childCount > 0) frameLayout else null

                            if (dragView != null) {
                                val container = callback.getContainer()
                                // Keeps the container's ancestors from intercepting the following
                                // touch events while dragging; finishDrag releases this.
                                container.requestDisallowInterceptTouchEvent(true)
                                container.addView(
                                    dragView, ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                )
                                // Measured with UNSPECIFIED specs so that measuredWidth and
                                // measuredHeight are known at once, before any layout pass, for
                                // the centring below.
                                dragView!!.measure(
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                )
                                val location = getRecyclerLocation()
                                val containerLocation = IntArray(2)
                                callback.getContainer().getLocationInWindow(containerLocation)
                                // Places the copy exactly over the original item: the item's
                                // offset inside the list plus the list's window position, minus
                                // the container's window position.
                                dragView!!.translationX = viewHolder.itemView.x + location[0] - containerLocation[0]
                                dragView!!.translationY = viewHolder.itemView.y + location[1] - containerLocation[1]

                                // Centres the copy on the finger. Example: touch x 300, list and
                                // container both at window x 0, and width 200 give endX = 300 - 0
                                // - 100 + 0 = 200. measuredWidth / 2 is integer division, so odd
                                // sizes round down.
                                val endX = (e.x - containerLocation[0] - dragView!!.measuredWidth / 2 + location[0])
                                val endY = (e.y - containerLocation[1] - dragView!!.measuredHeight / 2 + location[1])

                                val animation = ObjectAnimator.ofPropertyValuesHolder(
                                    dragView,
                                    PropertyValuesHolder.ofFloat("translationX", endX),
                                    PropertyValuesHolder.ofFloat("translationY", endY)
                                )
                                // A 100 ms linear hop to the finger. The drag state below is set
                                // at once, without waiting for the hop to end.
                                animation.duration = 100
                                animation.interpolator = LinearInterpolator()
                                animation.start()
                                isDragging = true
                                // The adapter position at the moment of the press. It is the value
                                // handed to every later callback until finishDrag resets it to 0.
                                dragPosition = viewHolder.adapterPosition

                                // 确定开始拖拽了
                                callback.onDragStart(dragPosition, e)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 用于触发 [autoScroll]
     */
    internal class AutoScrollRunnable(private val helper: DragViewToFolderHelper) : Runnable {

        /**
         * A separate object so that removeCallbacks can cancel exactly this posted frame callback.
         */
        override fun run() {
            helper.autoScroll()
        }
    }

    /**
     * Set only by attachToRecyclerView. While it is null, no long press finds a child, autoScroll
     * does nothing and animateToFolder drops at once.
     */
    internal var recyclerView: RecyclerView? = null

    // 手势检测模式监听
    private val itemTouchListener = DragItemTouchListener(this)

    // 手势检测器
    var gestureDetector: GestureDetectorCompat? = null
        private set

    // 手势状态监听器
    private var gestureListener: LongPressListener? = null

    /**
     * Becomes true once the floating view has been added, and is cleared by finishDrag.
     */
    var isDragging = false
        private set

    // 添加到 [android.view.ViewGroup] 上的 view，必须从[android.view.ViewGroup]添加和移除
    internal var dragView: View? = null

    // 真正的View，被复用的
    private var folderContainer: FrameLayout? = null

    // 最终被绑定的数据
    internal var dragViewHolder: RecyclerView.ViewHolder? = null

    /**
     * Only finishDrag clears this here; while it is true, new long presses are ignored.
     */
    var isDragLocked = false
        internal set

    /** Pixels of the list below the screen, added to the bottom auto-scroll band. */
    var edgeOffset = 0

    protected val spanCount = 1

    /**
     * 当前被拖拽的对象
     */
    var dragPosition = 0
        private set

    var dragStartPosition = 0
        private set

    /**
     * autoScroll reads this on every frame, so changing it redirects a scroll that is already
     * running.
     */
    internal var scrollOrientation = ScrollOrientation.NO

    /**
     * 动画结束后需要回调外部
     */
    private fun animateToFolder(event: MotionEvent) {
        // Computes the target translation of the floating view in container coordinates, with -1,
        // -1 meaning no target, also when no list is attached. The layout manager must be a
        // GridLayoutManager, or the cast throws.
        val pair = recyclerView?.run {
            val layoutManager = this.layoutManager as GridLayoutManager
            // 可见区域的第一个位置
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // 可见区域的最后一个位置
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            when {
                dragPosition < firstVisibleItemPosition -> {
                    // 拖拽在可见范围上方，找到距离所在列第一个位置的文件夹对象，直接目标至顶部文件夹
                    val viewPosition = dragPosition % layoutManager.spanCount
                    val childCount = childCount
                    for (i in 0 until childCount) {
                        val childAt = getChildAt(i)
                        val viewHolder = getChildViewHolder(childAt)
                        if (viewHolder.adapterPosition % layoutManager.spanCount == viewPosition) {
                            // 终点
                            val location: IntArray = getRecyclerLocation()
                            val targetLocation = IntArray(2)
                            callback.getContainer().getLocationInWindow(targetLocation)
                            return@run floatArrayOf(
                                viewHolder.itemView.x + location[0] - targetLocation[0],
                                location[1].toFloat() - viewHolder.itemView.height - targetLocation[1]
                            )
                        }
                    }
                }
                // Uses the same column match, but y is the list's bottom edge, so the view leaves
                // through the bottom.
                dragPosition > lastVisibleItemPosition -> {
                    // 拖拽在可见范围下方，找到距离所在列第一个位置的文件夹对象，直接目标至底部文件夹
                    val viewPosition = dragPosition % layoutManager.spanCount
                    val childCount = childCount
                    for (i in 0 until childCount) {
                        val childAt = getChildAt(i)
                        val viewHolder = getChildViewHolder(childAt)
                        if (viewHolder.adapterPosition % layoutManager.spanCount == viewPosition) {
                            val location = getRecyclerLocation()
                            val targetLocation = IntArray(2)
                            callback.getContainer().getLocationInWindow(targetLocation)
                            return@run floatArrayOf(
                                viewHolder.itemView.x + location[0] - targetLocation[0],
                                (location[1] + this.height - targetLocation[1]).toFloat()
                            )
                        }
                    }
                }
                else -> {
                    val childCount = childCount
                    for (i in 0 until childCount) {
                        val childAt = getChildAt(i)
                        val viewHolder = getChildViewHolder(childAt)
                        // In the visible case, the target is the dragged item's current cell,
                        // found by its adapter position.
                        if (viewHolder.adapterPosition == dragPosition) {
                            val location = getRecyclerLocation()
                            val targetLocation = IntArray(2)
                            callback.getContainer().getLocationInWindow(targetLocation)
                            return@run floatArrayOf(
                                viewHolder.itemView.x + location[0] - targetLocation[0],
                                viewHolder.itemView.y + location[1] - targetLocation[1]
                            )
                        }
                    }
                }
            }
            // Reached when no visible child matches, for example in an empty list.
            return@run floatArrayOf(-1F, -1F)
        } ?: floatArrayOf(-1F, -1F)

        // A real target of exactly -1 on either axis is also treated as having no target.
        if (pair[0] != -1F && pair[1] != -1F) {
            // The duration is the larger axis distance converted to dp and rounded, plus 50 ms.
            // Example: 300 px on a density 2 screen gives 150 + 50 = 200 ms.
            dragView?.let {
                // 按移动距离（换算成 dp）计算动画时长
                val duration = (maxOf(
                    abs(it.x - pair[0]),
                    abs(it.y - pair[1])
                ) / Resources.getSystem().displayMetrics.density + 0.5f)
                    .toInt()
                    .toLong()
                val animation = ObjectAnimator.ofPropertyValuesHolder(
                    it,
                    PropertyValuesHolder.ofFloat("translationX", pair[0]),
                    PropertyValuesHolder.ofFloat("translationY", pair[1])
                )
                animation.duration = duration + 50
                animation.interpolator = AccelerateInterpolator()
                animation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The drop is reported only once the view has reached its target: onDrop
                        // gets a null folder holder, and then finishDrag runs with cancel false.
                        callback.onDrop(null, dragViewHolder, event)
                        finishDrag(this@DragViewToFolderHelper, event, false)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                animation.start()
            }
        } else {
            // 没有目标了，直接结束拖拽
            callback.onDrop(null, dragViewHolder, event)
            // The same order as after the animation, but without waiting for one.
            finishDrag(this, event)
        }
    }

    /**
     * 绑定需要被拖拽的[RecyclerView]
     *
     * @param recyclerView 被拖拽的[RecyclerView]
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        // Attaching the same list again does nothing, so the touch listener is not added twice.
        if (this.recyclerView == recyclerView) {
            return
        }

        // The old listener is disabled and the old detector dropped before the new list is bound.
        if (this.recyclerView != null) {
            gestureListener?.let {
                it.enabled = false
                gestureListener = null
            }

            if (gestureDetector != null) {
                gestureDetector = null
            }
        }

        this.recyclerView = recyclerView
        gestureListener = LongPressListener()
        gestureDetector = GestureDetectorCompat(recyclerView.context, gestureListener!!)
        // The same itemTouchListener instance is registered on every list this helper is attached
        // to.
        recyclerView.addOnItemTouchListener(itemTouchListener)
    }

    /**
     * 获取[recyclerView]在窗口中的位置
     */
    protected fun getRecyclerLocation(): IntArray {
        // Returns 0, 0 when no list is attached.
        val location = IntArray(2)
        recyclerView?.getLocationInWindow(location)
        return location
    }

    protected fun dpToPx(dp: Float): Int {
        // Uses the system display density. Example: 5 dp at density 2.75 gives 13.75 + 0.5 =
        // 14.25, truncated to 14 px.
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 根据[recyclerView]的状态和[DragViewToFolderHelper.scrollOrientation]自动滑动
     */
    private fun autoScroll() {
        recyclerView?.let {
            // Scrolls 5 dp per frame in the direction of step and posts itself again. It stops
            // once the list cannot scroll that way, or when handleTouchEvent removes the callback.
            if (it.canScrollVertically(scrollOrientation.step)) {
                it.scrollBy(0, dpToPx(5F) * scrollOrientation.step)
                // Removing before posting keeps at most one copy pending.
                it.removeCallbacks(autoScrollRunnable)
                it.postOnAnimation(autoScrollRunnable)
            }
        }
    }

    /**
     * A single instance, so every post and every removal refers to the same Runnable.
     */
    internal val autoScrollRunnable = AutoScrollRunnable(this)

    companion object {
        // Resolves a drag for the given event after first stopping auto-scroll. With a holder that
        // still has an adapter position, isOverFolder chooses between a 400 ms fade, whose
        // listener handles the end, and animateToFolder. Otherwise the event is checked against
        // the list bounds.
        internal fun handleTouchEvent(helper: DragViewToFolderHelper, event: MotionEvent) {
            // 停止自动滑动
            helper.recyclerView?.removeCallbacks(helper.autoScrollRunnable)
            val viewHolder = helper.dragViewHolder
            if (viewHolder != null && viewHolder.adapterPosition >= 0
            ) {
                if (helper.callback.isOverFolder(viewHolder.adapterPosition, helper.dragPosition, event)) {
                    val dragView = helper.dragView
                    if (dragView != null) {
                        val animation: Animation = AlphaAnimation(1f, 0f)
                        animation.duration = 400
                        animation.setAnimationListener(FolderEnterAnimationListener(helper, event))
                        dragView.startAnimation(animation)
                    } else {
                        finishDrag(helper, event)
                    }
                } else {
                    helper.animateToFolder(event)
                }
                return
            }

            helper.recyclerView?.run {
                // shouldCancel runs only for a side the event lies beyond. An event inside the
                // bounds, or one that shouldCancel rejects, falls through to animateToFolder.
                if (event.x < this.left && helper.callback.shouldCancel(helper.dragPosition, event)
                    || event.x > this.right && helper.callback.shouldCancel(helper.dragPosition, event)
                    || event.y < this.top && helper.callback.shouldCancel(helper.dragPosition, event)
                    || event.y > this.bottom && helper.callback.shouldCancel(helper.dragPosition, event)
                ) {
                    // 处于[RecyclerView]边界之外，取消拖拽
                    val dragView = helper.dragView
                    if (dragView != null) {
                        // When the callback supplies a cancel animation,
                        // FolderExitAnimationListener receives the event. Without one, the drag
                        // ends as cancelled at once.
                        val exitAnimation = helper.callback.createExitAnimation(dragView)?.apply {
                            setAnimationListener(FolderExitAnimationListener(helper, event))
                            dragView.startAnimation(this)
                        }
                        if (exitAnimation == null) {
                            finishDrag(helper, event, true)
                        }
                    } else {
                        finishDrag(helper, event, true)
                    }
                    return
                }
            }

            helper.animateToFolder(event)
        }

        // Always reports onDragEnd with isOverFolder false, then removes the floating view and
        // re-enables interception, the latter only if a view existed. It then resets the position
        // to 0 and clears the dragging and lock flags so that the next long press can start a new
        // drag. dragStartPosition and scrollOrientation are left as they are.
        internal fun finishDrag(helper: DragViewToFolderHelper, event: MotionEvent, cancel: Boolean = false) {
            helper.callback.onDragEnd(helper.dragPosition, cancel, false, event)
            val view = helper.dragView
            if (view != null) {
                val container = helper.callback.getContainer()
                container.removeView(view)
                container.requestDisallowInterceptTouchEvent(false)
            }
            helper.dragView = null
            helper.dragViewHolder = null
            helper.isDragging = false
            helper.dragPosition = 0
            helper.isDragLocked = false
        }
    }
}
