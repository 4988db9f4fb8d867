/*
 * Wraps another RecyclerView adapter and appends at most one footer row after its items, showing a
 * loading, end or failed layout. A data observer forwards the wrapped adapter's change events and
 * refreshes a cached item count, and that count is also the footer's position. The three show
 * setters run inside runAndNotifyChange, which compares the row count and last view type before
 * and after, then sends one insert, change or remove notification. While attached, a scroll
 * listener calls OnLoadMoreListener when scrolling stops with the last row visible and no loading
 * or failed footer showing.
 */
package app.loadmore

import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewpager2.adapter.StatefulAdapter as LoadMoreAware
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Construction throws when given a null adapter. The observer is registered on the wrapped adapter
 * right away, so its changes are forwarded even before any RecyclerView attach.
 */
class LoadMoreAdapter(adapter: Adapter<ViewHolder>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadMoreAware {

    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // VARIABLE
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    companion object PositionUtils {
        /**
         * Returns the largest of the per-span last positions, e.g. spans reporting [17, 19] give
         * 19. Index 0 is read first, so the array must not be empty.
         */
        private fun findMax(lastPositions: IntArray): Int {
            var max = lastPositions[0]
            for (value in lastPositions) {
                if (value > max) {
                    max = value
                }
            }
            return max
        }
    }

    private var recyclerView: RecyclerView? = null

    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // CONFIG: proxy adapter
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    lateinit var original: Adapter<ViewHolder>
    /**
     * Cached size of the wrapped adapter, which is also the position of the footer row; it stays
     * -1 only until initAdapter reads the real count during init.
     */
    private var originalItemCount = -1
    /**
     * Tracks whether dataObserver is on the wrapped adapter, so that attaching re-registers it
     * only after a detach has removed it.
     */
    private var dataObserverRegistered = false
    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // CONFIG: loading more
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private var loadMoreListener: OnLoadMoreListener?
    private var loadingResId = -1
    /**
     * Gates both the scroll trigger and whether a shown loading footer counts as a row.
     */
    private var loadMoreEnabled = false
    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // CONFIG: loading end
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private var loadingEndResId = -1
    private var loadingEndEnabled = false
    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // CONFIG: loading failed
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private var loadingFailedResId = -1
    private var failedEnabled = false
    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // STATUS
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private var loadingShown = false
    /**
     * The show setters keep at most one of loadingShown, endShown and failedShown true: turning
     * one on clears the other two, while turning one off leaves the others as they were.
     */
    private var endShown = false
    private var failedShown = false

    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // UPDATE OBSERVER:
    // HANDLE NOTIFY DATA CHANGE
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Fires only after scrolling settles to idle, while load more is enabled, a listener is
        // set and neither a loading nor a failed footer is shown. It does not set loadingShown
        // itself, so each idle stop at the bottom calls onLoadMore again until
        // setLoadingShown(true) is called.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (loadMoreEnabled && !loadingShown && !failedShown && newState == RecyclerView.SCROLL_STATE_IDLE && loadMoreListener != null) {
                val layoutManager = recyclerView.layoutManager
                var lastVisibleItem = 0
                if (layoutManager is LinearLayoutManager) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Example: with 20 rows, a last visible position of 18 returns early and 19
                    // goes on to onLoadMore. The count is the layout manager's, so a shown footer
                    // row is included in it.
                    if (lastVisibleItem < layoutManager.getItemCount() - 1) return
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    val lastVisibleItemPositions = IntArray(layoutManager.spanCount)
                    layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions)
                    // Spans end at different positions, so the largest one decides whether the
                    // bottom has been reached.
                    lastVisibleItem = findMax(lastVisibleItemPositions)
                    if (lastVisibleItem < layoutManager.getItemCount() - 1) return
                } else {
                    lastVisibleItem = (layoutManager as GridLayoutManager?)!!.findLastVisibleItemPosition()
                    if (lastVisibleItem < layoutManager!!.getItemCount() - 1) return
                }
                loadMoreListener?.onLoadMore()
            }
        }
    }
    /**
     * Positions are forwarded unchanged, which holds because the footer only ever sits after the
     * wrapped items. After each forward, the cached count is re-read from the wrapped adapter so
     * getItemCount and the footer position follow the new size.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            this@LoadMoreAdapter.notifyDataSetChanged()
            setOriginalItemCount(original.getItemCount())
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            this@LoadMoreAdapter.notifyItemRangeChanged(positionStart, itemCount)
            setOriginalItemCount(original.getItemCount())
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            this@LoadMoreAdapter.notifyItemRangeInserted(positionStart, itemCount)
            setOriginalItemCount(original.getItemCount())
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            this@LoadMoreAdapter.notifyItemRangeChanged(positionStart, itemCount, payload)
            setOriginalItemCount(original.getItemCount())
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            this@LoadMoreAdapter.notifyItemRangeRemoved(positionStart, itemCount)
            setOriginalItemCount(original.getItemCount())
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            this@LoadMoreAdapter.notifyItemMoved(fromPosition, toPosition)
            setOriginalItemCount(original.getItemCount())
        }
    }

    init {
        this.loadMoreListener = null
        initAdapter(adapter)
    }

    /**
     * A null adapter throws here, so construction fails instead of leaving original uninitialized.
     */
    private fun initAdapter(adapter: Adapter<ViewHolder>?) {
        if (adapter == null) {
            throw NullPointerException("adapter can not be null!")
        }
        original = adapter
        original.registerAdapterDataObserver(dataObserver)
        dataObserverRegistered = true
        originalItemCount = original.getItemCount()
    }

    /**
     * Reads the row count and last row's view type, applies the state change, reads both again and
     * sends one notification for the footer row. Example: 10 wrapped items, loading enabled, no
     * footer; setLoadingShown(true) gives 11 rows, so position 10 is inserted, and hiding it later
     * drops back to 10 and removes position 10. Counts differ by at most one because
     * originalItemCount does not change inside run.
     */
    private fun runAndNotifyChange(run: () -> Unit) {
        var currentItemCount = getItemCount()
        val itemViewType = getItemViewType(currentItemCount - 1)
        run()
        val newItemCount = getItemCount()
        val newItemViewType = getItemViewType(newItemCount - 1)
        if (currentItemCount == newItemCount && itemViewType == newItemViewType) {
            // nothing to notify
        } else if (currentItemCount < newItemCount) {
            notifyItemInserted(currentItemCount)
        } else if (currentItemCount == newItemCount) {
            // Same count but a different last view type means the footer changed kind, e.g.
            // loading (1) to failed (2) at position 10.
            notifyItemChanged(currentItemCount - 1)
        } else {
            // The count dropped by one, so the footer at the old last position was hidden.
            notifyItemRemoved(currentItemCount - 1)
        }
    }

    override fun saveState(): Parcelable {
        return Bundle()
    }

    /**
     * Forwards the state only when the wrapped adapter implements the same state interface;
     * otherwise the state is ignored.
     */
    override fun restoreState(savedState: Parcelable) {
        (original as? LoadMoreAware)?.restoreState(savedState)
    }

    /**
     * A footer adds a row only when its state is both enabled and shown. For example, failedShown
     * true with failedEnabled false leaves the count at originalItemCount.
     */
    override fun getItemCount(): Int {
        return if (this.loadMoreEnabled && loadingShown ||
            this.failedEnabled && failedShown ||
            loadingEndEnabled && endShown
        ) {
            originalItemCount + 1
        } else originalItemCount
    }

    override fun getItemId(position: Int): Long { // handle loading more item or loading end
        val itemViewType = getItemViewType(position)
        // Footer rows, and all rows when the wrapped adapter lacks stable ids, use the base
        // implementation, which returns RecyclerView.NO_ID. Other rows take the wrapped adapter's
        // id for the same position.
        return if (!original.hasStableIds() || itemViewType == 1 ||
            itemViewType == 3 || itemViewType == 2
        ) {
            super.getItemId(position)
        } else {
            original.getItemId(position)
        }
    }

    /**
     * Only the footer position is checked, in the order end, loading, failed, each also needing
     * its enabled flag; every other position gets the wrapped adapter's type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == originalItemCount && this.loadingEndEnabled && endShown) {
            return 3
        } else if (position == originalItemCount && this.loadMoreEnabled && loadingShown) {
            return 1
        } else if (position == originalItemCount && this.failedEnabled && failedShown) {
            return 2
        }
        return original.getItemViewType(position)
    }

    fun isLoadMoreEnabled(): Boolean {
        return loadMoreEnabled
    }

    fun getLoadMoreListener(): OnLoadMoreListener? {
        return loadMoreListener
    }

    fun isFailedShown(): Boolean {
        return failedShown
    }

    /**
     * Example: with 10 wrapped items, both footers enabled and loading shown, setFailedShown(true)
     * clears loadingShown. The count stays 11 while the last type goes from 1 to 2, so position 10
     * is notified as changed.
     */
    fun setFailedShown(failedShown: Boolean) {
        runAndNotifyChange {
            this.failedShown = failedShown
            this.loadingShown = this.loadingShown && !failedShown
            this.endShown = this.endShown && !failedShown
        }
    }

    fun setLoadingShown(loadingShown: Boolean) {
        runAndNotifyChange {
            this.loadingShown = loadingShown
            this.failedShown = this.failedShown && !loadingShown
            this.endShown = this.endShown && !loadingShown
        }
    }

    /**
     * Turning the end footer on also hides loading and failed. With loadingEndEnabled false the
     * flags still change, but no end row appears.
     */
    fun setNoMoreShown(noMoreShown: Boolean) {
        runAndNotifyChange {
            this.endShown = noMoreShown
            this.loadingShown = this.loadingShown && !noMoreShown
            this.failedShown = this.failedShown && !noMoreShown
        }
    }

    /**
     * Like the other enabled and resource setters, this sends no notification; getItemCount and
     * getItemViewType read the new value on their next call.
     */
    fun setLoadingEndEnabled(loadingEndEnabled: Boolean) {
        this.loadingEndEnabled = loadingEndEnabled
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        if (!dataObserverRegistered) {
            original.registerAdapterDataObserver(dataObserver)
            dataObserverRegistered = true
            // Changes made while detached were not observed, so the cached count is read again.
            setOriginalItemCount(original.getItemCount())
        }
        // Added on every attach and removed again on detach.
        recyclerView.addOnScrollListener(scrollListener)
        original.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Left empty because binding happens in the payload overload below, which RecyclerView calls
     * and which does not fall back to this one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // A footer type whose layout id is still -1 is not handled here and falls through to the
        // wrapped adapter with that same type.
        when (viewType) {
            1 -> if (this.loadingResId != -1) {
                return LoadingViewHolder(
                    ViewInflater.Inflater
                        .inflate(parent, this.loadingResId)
                )
            }
            2 -> if (this.loadingFailedResId != -1) {
                return FailedViewHolder(
                    ViewInflater.Inflater
                        .inflate(parent, this.loadingFailedResId)
                )
            }
            3 -> if (this.loadingEndResId != -1) {
                return EndViewHolder(
                    ViewInflater.Inflater
                        .inflate(parent, this.loadingEndResId)
                )
            }
        }
        return original.onCreateViewHolder(parent, viewType)
    }

    /**
     * Until the next attach, changes in the wrapped adapter are no longer forwarded, and the cached
     * count stops updating.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        original.unregisterAdapterDataObserver(dataObserver)
        dataObserverRegistered = false
        original.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Footer holders are told apart by class, so the wrapped adapter never receives holders this
     * wrapper created.
     */
    private fun isFooter(holder: RecyclerView.ViewHolder) =
        holder is LoadingViewHolder || holder is FailedViewHolder || holder is EndViewHolder

    /**
     * This and the three window and recycle callbacks below pass only non-footer holders to the
     * wrapped adapter, then run the base implementation.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        if (!isFooter(holder)) {
            original.onFailedToRecycleView(holder)
        }
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (!isFooter(holder)) {
            original.onViewAttachedToWindow(holder)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (!isFooter(holder)) {
            original.onViewDetachedFromWindow(holder)
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (!isFooter(holder)) {
            original.onViewRecycled(holder)
        }
        super.onViewRecycled(holder)
    }

    fun setLoadingEndResId(loadingEndResId: Int) {
        this.loadingEndResId = loadingEndResId
    }

    fun setFailedEnabled(failedEnabled: Boolean) {
        this.failedEnabled = failedEnabled
    }

    fun setLoadingFailedResId(loadingFailedResId: Int) {
        this.loadingFailedResId = loadingFailedResId
    }

    fun setLoadMoreEnabled(loadingEnabled: Boolean) {
        loadMoreEnabled = loadingEnabled
    }

    fun setLoadingResId(loadingResId: Int) {
        this.loadingResId = loadingResId
    }

    fun setLoadMoreListener(loadMoreListener: OnLoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * Public override of the cache that moves the footer position without any notification. The
     * next forwarded change, or a re-attach after a detach, replaces it with the wrapped adapter's
     * real count.
     */
    fun setOriginalItemCount(originalItemCount: Int) {
        this.originalItemCount = originalItemCount
    }

    /**
     * The footer holders get no binding at all. Any other holder is bound by the wrapped adapter
     * only if it is a ViewHolder.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        if (isFooter(holder)) { } else if (holder is ViewHolder) {
            original.onBindViewHolder(
                holder,
                position, payloads
            )
        }
    }



    /**
     * Invoked by scrollListener when an idle scroll leaves the last row visible under the
     * conditions checked there.
     */
    interface OnLoadMoreListener {
        fun onLoadMore()
    }

}
