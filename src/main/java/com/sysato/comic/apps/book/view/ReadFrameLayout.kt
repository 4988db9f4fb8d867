/*
 * Hosts a ViewPager2 of fragments built from a mixed list of page, placeholder and end items, with
 * a hidden gradient strip layered over it. Taps arrive as TapEvent through EventBus, are matched
 * against a 3x3 grid of rectangles rebuilt on every size change, and become center, forward or
 * backward actions. Those actions move the pager, post a ChapterSwitchEvent or call the host's
 * ReaderCallback, depending on the read mode and on whether the pager is at an edge.
 * Reading-position queries go to the current fragment when it implements ReaderFragment, or are
 * summed over the page items. EventBus registration follows window attach and detach, and drag
 * direction recorded while touches are intercepted decides which edge callback fires when a drag
 * settles.
 */
package com.sysato.comic.apps.book.view

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import com.sysato.comic.apps.book.event.PageRecyclerScrollIdleEvent
import com.sysato.comic.apps.book.page.PageFragment
import com.sysato.comic.models.ComicDetailResult
import events.ChapterSwitchEvent
import events.TapEvent
import fragments.EndFragment
import fragments.PlaceholderFragment
import items.EndItem
import items.PlaceholderItem
import paging.PageItem
import settings.ReaderSettings
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The context must be a FragmentActivity, because init casts it to build the adapter; any other
 * context throws ClassCastException during construction.
 */
class ReadFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * Added first, so the shadow strip draws above it. Input is disabled in init, so page changes
     * come from setCurrentItem calls.
     */
    private val viewPager: ViewPager2

    /**
     * A 30-pixel-wide strip with a left-to-right gradient, pinned to the left edge and created
     * hidden.
     */
    private var shadowView: ImageView

    private var pageAdapter: PageAdapter

    /**
     * Mode 1 sends edge taps to ChapterSwitchEvent and reads positions from the current fragment.
     * Modes 2 and 3 step the pager one item at a time. Any other value makes the position queries
     * return 0.
     */
    private var readMode: Int = 0
    /**
     * 1 when the last move went right, -1 when it went left, and 0 right after a down event. It is
     * read when a drag settles to idle.
     */
    private var scrollDirection: Int = 0
    /**
     * Coordinates of the most recent tap, overwritten by onSingleTapEvent before the zones are
     * tested.
     */
    var startX: Float = 0.toFloat()
    var startY: Float = 0.toFloat()
    /**
     * Set by scrollToPosition so that the next onPageSelected skips posting
     * PageRecyclerScrollIdleEvent; that callback clears it again.
     */
    private var ignoreNextSelect = false
    private var lastTouchX: Float = 0f
    private var callback: ReaderCallback? = null
    /**
     * Gives callers a kind for the current item without exposing the item classes.
     */
    sealed class PageType {
        object TextPageType : PageType()
        object PlaceholderType : PageType()
        object EndOfChapterType : PageType()
    }

    fun setCallback(cb: ReaderCallback) {
        callback = cb
    }

    /**
     * Indexes pageItems with the pager position directly, so calling this while the list is empty
     * throws IndexOutOfBoundsException.
     */
    fun getCurrentPageType(): PageType {
        return when (val item = pageAdapter.pageItems[viewPager.currentItem]) {
            is PageItem -> PageType.TextPageType
            is PlaceholderItem -> PageType.PlaceholderType
            is EndItem -> PageType.EndOfChapterType
            else -> throw IllegalArgumentException("unknown fragment type")
        }
    }

    private fun isTapZoneReversed(): Boolean {
        // Tap mode 1 remaps four of the nine zones; see onSingleTapEvent.
        return ReaderSettings.getTapMode() == 1
    }

    /**
     * Action 0 is center, 1 is forward and 2 is backward. Within the list, only modes 2 and 3
     * animate one step. At the last or first item, mode 1 posts ChapterSwitchEvent with 2 for
     * forward or 1 for backward, and every other mode calls the callback instead.
     */
    private fun dispatchTapAction(action: Int) {

        // A null callback never blocks a tap.
        if (callback?.isTapBlocked() == true) {
            return
        }

        when (action) {
            0 -> callback?.onCenterTap()
            1 -> {
                // With 5 items and currentPage 3, 3 < 4, so mode 2 moves to item 4. At currentPage
                // 4 the edge branch runs instead.
                if (currentPage < viewPager.adapter!!.itemCount - 1) {
                    when (readMode) {
                        2 -> viewPager.setCurrentItem(currentPage + 1, true)
                        3 -> viewPager.setCurrentItem(currentPage + 1, true)
                    }
                } else {
                    if (readMode == 1) {
                        EventBus.getDefault().post(ChapterSwitchEvent(2))
                    } else {
                        callback?.onNextPage()
                    }
                }
            }
            2 -> {
                // currentPage stays -1 until the first onPageSelected, so a backward tap before
                // that point also takes the edge branch.
                if (currentPage > 0) {
                    when (readMode) {
                        2 -> viewPager.setCurrentItem(currentPage - 1, true)
                        3 -> viewPager.setCurrentItem(currentPage - 1, true)
                    }
                } else {
                    if (readMode == 1) {
                        EventBus.getDefault().post(ChapterSwitchEvent(1))
                    } else {
                        callback?.onPreviousPage()
                    }
                }
            }
        }
    }

    /**
     * The nine tap rectangles are tested in a fixed order, so where two overlap, the one tested
     * earlier wins.
     */
    private val topLeftZone = RectF()
    private val topCenterZone = RectF()
    private val topRightZone = RectF()
    private val middleLeftZone = RectF()
    private val centerZone = RectF()
    private val middleRightZone = RectF()
    private val bottomLeftZone = RectF()
    private val bottomCenterZone = RectF()
    private val bottomRightZone = RectF()

    /**
     * Only fragments still held by the adapter's weak references are reached; each gets -1, the
     * same value scrollToPosition sends to a page it leaves.
     */
    fun clearFragmentHighlights() {
        for (i in 0 until pageItems.size) {
            val fragment = pageAdapter.getFragmentAt(i)
            if (fragment is ReaderFragment) {
                fragment.setHighlight(-1)
            }
        }
    }

    fun setDetailInfo(detailInfo: ComicDetailResult.ComicDetail) {

    }

    fun setEpisodeId(episodeId: Int) {

    }

    /**
     * Page indexes outside the list are ignored. When the target differs from the current item,
     * the old page's highlight is reset and the idle event is suppressed. The paragraph scroll is
     * posted so it runs after the pager has handled setCurrentItem; if the target fragment has not
     * been created yet, no scroll happens.
     */
    fun scrollToPosition(pageIndex: Int, paragraphIndex: Int) {
        if (pageIndex in 0 until pageItems.size) {
            if (viewPager.currentItem != pageIndex) {
                val currentFragment = pageAdapter.getCurrentFragment()
                if (currentFragment is ReaderFragment) {
                    currentFragment.setHighlight(-1)
                }
                ignoreNextSelect = true
                viewPager.setCurrentItem(pageIndex, true)
            }

            viewPager.post {
                val fragment = pageAdapter.getFragmentAt(pageIndex)
                if (fragment is ReaderFragment) {
                    fragment.scrollToParagraph(paragraphIndex)
                }
            }
        }
    }

    /**
     * In modes 2 and 3 this sums charCount over every PageItem before the current position. For
     * example, items [page of 100, placeholder, page of 80, current] at position 3 give 180.
     */
    fun getCurrentCharIndex(): Int {
        return when (readMode) {
            1 -> {
                val currentFragment = pageAdapter.getCurrentFragment()
                if (currentFragment is ReaderFragment) {
                    currentFragment.getCharIndex()
                } else {
                    0
                }
            }
            2, 3 -> {
                // Clamping keeps the slice inside the list when the pager position runs past it;
                // the slice excludes the current item itself.
                val currentPage = viewPager.currentItem.coerceAtMost(pageItems.size - 1)
                pageItems.slice(0 until currentPage).sumBy {
                    if (it is PageItem) it.charCount else 0
                }
            }
            else -> 0
        }
    }

    /**
     * Mode 1 always reports page 0 with the fragment's paragraph. Modes 2 and 3 report the nearest
     * PageItem at or before the current position, with paragraph 0.
     */
    fun getCurrentPageAndParagraph(): Pair<Int, Int> {
        return when (readMode) {
            1 -> {
                val currentFragment = pageAdapter.getCurrentFragment()
                val currentPage = 0
                val paragraphIndex = if (currentFragment is ReaderFragment) {
                    currentFragment.getParagraphIndex()
                } else 0
                currentPage to paragraphIndex
            }
            2, 3 -> {
                // With items [placeholder, page, page, end] at position 3, the walk back stops at
                // 2. On an empty list, -1 downTo 0 is empty, so the result falls back to 0.
                val currentPage = (viewPager.currentItem.coerceAtMost(pageItems.size - 1) downTo 0).find {
                    pageItems[it] is PageItem
                } ?: 0
                currentPage to 0
            }
            else -> 0 to 0
        }
    }

    /**
     * Returns 0 when the current fragment is missing or does not implement ReaderFragment.
     */
    fun getCurrentScreenCharCountByParagraph(): Int {
        val currentFragment = pageAdapter.getCurrentFragment()
        return if (currentFragment is ReaderFragment) {
            currentFragment.getScreenCharCount()
        } else {
            0
        }
    }

    fun setScrollToBottomAutoNextChapter(autoNext: Boolean) {
        val currentFragment = pageAdapter.getCurrentFragment()
        if (currentFragment is ReaderFragment) {
            currentFragment.setAutoNextChapter(autoNext)
        }
    }

    fun getTextRecyclerView(): RecyclerView? {
        val currentFragment = pageAdapter.getCurrentFragment()
        return if (currentFragment is ReaderFragment) {
            currentFragment.getRecyclerView()
        } else null
    }

    /**
     * The last position handled by onPageSelected. Starting at -1 means the first selection is
     * never treated as a repeat.
     */
    private var currentPage: Int = -1
    private val pageItems get() = pageAdapter.pageItems
    /**
     * Last scroll state seen, or -1 before any change. onPageSelected uses it to skip
     * onPageChanged for selections made before the first scroll-state change.
     */
    var previousState = -1
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Taps reach onSingleTapEvent only while this registration is active, so the view receives
        // no taps once detached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only records horizontal direction and returns the superclass result, so this method never
     * claims the gesture by itself.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                scrollDirection = 0
            }
            MotionEvent.ACTION_MOVE -> {
                scrollDirection = if (ev.x > lastTouchX) {
                    1
                } else {
                    -1
                }
                lastTouchX = ev.x
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Delivered on the main thread. With tap mode 1, bottom-left becomes forward, middle-left and
     * middle-right become center, and top-right becomes backward. Before the first size change all
     * rectangles are empty, so no zone matches and taps do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSingleTapEvent(event: TapEvent) {
        startX = event.x
        startY = event.y

        if (centerZone.contains(startX, startY)) {
            dispatchTapAction(0)
        } else if (bottomCenterZone.contains(startX, startY)) {
            dispatchTapAction(1)
        } else if (bottomLeftZone.contains(startX, startY)) {
            if (isTapZoneReversed()) {
                dispatchTapAction(1)
            } else {
                dispatchTapAction(2)
            }
        } else if (bottomRightZone.contains(startX, startY)) {
            dispatchTapAction(1)
        } else if (middleLeftZone.contains(startX, startY)) {
            if (isTapZoneReversed()) {
                dispatchTapAction(0)
            } else {
                dispatchTapAction(2)
            }
        } else if (middleRightZone.contains(startX, startY)) {
            if (isTapZoneReversed()) {
                dispatchTapAction(0)
            } else {
                dispatchTapAction(1)
            }
        } else if (topLeftZone.contains(startX, startY)) {
            dispatchTapAction(2)
        } else if (topCenterZone.contains(startX, startY)) {
            dispatchTapAction(2)
        } else if (topRightZone.contains(startX, startY)) {
            if (isTapZoneReversed()) {
                dispatchTapAction(2)
            } else {
                dispatchTapAction(1)
            }
        }
    }

    /**
     * For a 1080x1920 view, the center zone spans x 356.4 to 712.8 and y 633.6 to 1267.2.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        topLeftZone.set(0f, 0f, width * 0.33f, height * 0.33f)
        topCenterZone.set(width * 0.33f, 0f, width * 0.66f, height * 0.33f)
        topRightZone.set(width * 0.36f, 0f, width.toFloat(), height * 0.33f)

        middleLeftZone.set(0f, height * 0.33f, width * 0.33f, height * 0.66f)
        centerZone.set(width * 0.33f, height * 0.33f, width * 0.66f, height * 0.66f)
        middleRightZone.set(width * 0.66f, height * 0.33f, width.toFloat(), height * 0.66f)

        bottomLeftZone.set(0f, height * 0.66f, width * 0.33f, height.toFloat())
        bottomCenterZone.set(width * 0.33f, height * 0.66f, width * 0.66f, height.toFloat())
        bottomRightZone.set(width * 0.66f, height * 0.66f, width.toFloat(), height.toFloat())
    }

    /**
     * Hooks supplied by the host. A null callback turns the center tap and the edge actions
     * outside mode 1 into no-ops.
     */
    interface ReaderCallback {
        fun onCenterTap()
        fun onNextPage()
        fun onPreviousPage()
        fun onPageChanged()
        fun isTapBlocked(): Boolean
    }

    /**
     * Only fragments implementing this are asked for positions, highlights or scrolling; other
     * fragment kinds yield defaults.
     */
    interface ReaderFragment {
        fun getCharIndex(): Int
        fun getParagraphIndex(): Int
        fun getScreenCharCount(): Int
        fun setHighlight(index: Int)
        fun scrollToParagraph(paragraphIndex: Int)
        fun getRecyclerView(): RecyclerView?
        fun setAutoNextChapter(autoNext: Boolean)
    }

    /**
     * Declared inner so getCurrentFragment can read the outer pager's position.
     */
    inner class PageAdapter(private val activity: FragmentActivity) :
        FragmentStateAdapter(activity.supportFragmentManager, activity.lifecycle) {
        /**
         * Filled in createFragment and keyed by position. A lookup returns null for a position
         * never created or a fragment already collected.
         */
        private val fragments = SparseArray<WeakReference<Fragment>>()
        val pageItems = ArrayList<Any>()

        /**
         * The diff must be calculated before the clear, because the callback's old list is this
         * same pageItems object. Dispatching afterwards lets ViewPager2 rebind only the changed
         * positions.
         */
        fun updateItems(newItems: List<Any>) {
            val diffCallback = PageDiffCallback(newItems, pageItems)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            pageItems.clear()
            pageItems.addAll(newItems)
            diffResult.dispatchUpdatesTo(this)
        }

        inner class PageDiffCallback(
            private val newItems: List<Any>,
            private val oldItems: List<Any>
        ) : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldItems.size
            }

            override fun getNewListSize(): Int {
                return newItems.size
            }

            /**
             * Asked only for pairs that areItemsTheSame matched. It reports a change whenever the
             * new item is a PageItem, so pages that keep their kind are rebound through
             * onBindViewHolder.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return newItems[newItemPosition].let { it is PlaceholderItem || it is EndItem }
            }

            /**
             * Items match by kind alone, so two different PageItems at matched positions count as
             * the same item.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (newItems[newItemPosition] is PageItem && oldItems[oldItemPosition] is PageItem) ||
                        (newItems[newItemPosition] is EndItem && oldItems[oldItemPosition] is EndItem) ||
                        (newItems[newItemPosition] is PlaceholderItem && oldItems[oldItemPosition] is PlaceholderItem)
            }
        }

        override fun getItemCount(): Int = pageItems.size

        /**
         * PageFragment receives its page index under page_index_key, and any other item type
         * throws. The weak reference replaces any earlier entry for that position.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = when (val item = pageItems[position]) {
                is PageItem ->
                    PageFragment().apply {
                        arguments = Bundle().apply {
                            putInt("page_index_key", (pageItems[position] as PageItem).pageIndex)
                        }
                    }
                is PlaceholderItem -> PlaceholderFragment()
                is EndItem -> EndFragment()
                else -> throw IllegalStateException("Un handle data type :${pageItems[position]}")
            }
            fragments.put(position, WeakReference(fragment))
            return fragment
        }

        fun getFragmentAt(position: Int): Fragment? {
            return fragments[position]?.get()
        }
        override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            super.onBindViewHolder(holder, position, payloads)

            // Looks up the existing fragment under the tag "f" plus the position. On a rebind it
            // pushes the new page index, cancels a running read task when in page read mode, then
            // reloads.
            activity.supportFragmentManager.findFragmentByTag("f$position")?.let {

                (it as? PageFragment)?.let {
                    when (val data = pageItems[position]) {
                        is PageItem -> {
                            it.pageIndex = data.pageIndex
                            if (it.isPageReadMode()) {
                                it.cancelReadTask()
                            }
                            it.reloadItems()
                        }
                        else -> {
                        }
                    }
                }
            }

        }

        fun getCurrentFragment(): Fragment? {
            return getFragmentAt(viewPager.currentItem)
        }
    }

    /**
     * Order matters: the pager is added before the shadow strip, so the strip draws on top, and
     * the adapter exists before it is attached.
     */
    init {
        val shadowDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(0x66111111, 0x00000000)
        )
        shadowDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT

        shadowView = ImageView(context).apply {
            setImageDrawable(shadowDrawable)
            visibility = GONE
        }

        viewPager = ViewPager2(context)
        pageAdapter = PageAdapter(context as FragmentActivity)
        viewPager.adapter = pageAdapter
        viewPager.isUserInputEnabled = false
        viewPager.setPageTransformer(null)

        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(shadowView, LayoutParams(30, LayoutParams.MATCH_PARENT))
        // mPosition mirrors the selected position for the drag-end edge check.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var mPosition = 0;
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Outside mode 1, when a drag (state 1) settles to idle (state 0), a leftward last
                // move on the final item asks for the next page and a rightward one on the first
                // item asks for the previous page.
                if (readMode != 1) {
                    //手动拖动完成
                    if (previousState == 1 && state == 0) {
                        if (scrollDirection == -1) {//下一页
                            if (mPosition == (viewPager.adapter?.itemCount ?: 0) - 1) {
                                callback?.onNextPage()
                            }
                        } else if (scrollDirection == 1) {//向前
                            if (mPosition == 0) {
                                callback?.onPreviousPage()
                            }
                        }
                    }
                }
                // Updated after the check, so the comparison always sees the state from before
                // this call.
                previousState = state
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // A repeated selection of the same position triggers neither the callback nor the
                // event.
                if (currentPage == position) {
                    return
                }
                currentPage = position
                mPosition = position
                if (previousState != -1) {
                    callback?.onPageChanged()
                }
                if (ignoreNextSelect) {
                    ignoreNextSelect = false
                } else {
                    EventBus.getDefault().post(PageRecyclerScrollIdleEvent())
                }
            }
        })
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
