/*
 * Wraps a FragmentStateAdapter for a RecyclerView and adds at most one footer item after the
 * wrapped items: a loading, end or load-failed row. Positions below the cached wrapped count
 * belong to the wrapped adapter. The footer sits at exactly that position, and flag pairs decide
 * whether it is shown and which type it has. A data observer forwards every change of the wrapped
 * adapter and refreshes the cached count. A scroll listener added on attach calls
 * OnLoadMoreListener when scrolling stops at the last item. State setters run through
 * runAndNotifyChange, so the footer slot is inserted, changed or removed to match.
 */
package media.ake.showfun.video.loading

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.adapter.StatefulAdapter
import java.util.Objects
import app.loadmore.EndViewHolder
import app.loadmore.FailedViewHolder
import app.loadmore.LoadingViewHolder
import app.loadmore.ViewInflater as ViewHolderInflater

// View types of the footer items appended after the wrapped adapter's items
private const val LOADING_ITEM = 1
private const val END_ITEM = 2
private const val LOAD_FAILED_ITEM = 3

class PageWithLoadingAdapter<T : FragmentStateAdapter> : Adapter<ViewHolder>,
    StatefulAdapter {

    /**
     * Assigned only in onAttachedToRecyclerView, so getFirstVisiblePosition throws
     * UninitializedPropertyAccessException if it is called before the adapter is attached.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var originalAdapter: T
    /**
     * Cached size of the wrapped adapter, which is also the footer's position. setAdapter,
     * onAttachedToRecyclerView and every dataObserver callback keep it current.
     */
    private var wrappedItemCount: Int = 0

    /**
     * Each footer kind pairs an enabled flag with a state flag, and getItemCount and
     * getItemViewType combine these pairs.
     */
    private var loadMoreEnabled = false
    private var loadingMore = false
    private var endEnabled = false
    private var endReached = false
    private var loadFailedEnabled = false
    private var loadFailed = false
    private var listener: OnLoadMoreListener? = null

    /**
     * A value of -1 means no layout is set, and onCreateViewHolder then passes the footer view
     * type to the wrapped adapter.
     */
    private var loadingLayoutRes = -1
    private var failedLayoutRes = -1
    private var endLayoutRes = -1

    /**
     * Only wrapped positions reuse the wrapped adapter's stable ids. Footer positions fall back to
     * the base Adapter, which returns RecyclerView.NO_ID.
     */
    override fun getItemId(position: Int): Long {
        val itemViewType = getItemViewType(position)
        return if (originalAdapter.hasStableIds()
            && itemViewType != LOADING_ITEM
            && itemViewType != LOAD_FAILED_ITEM
            && itemViewType != END_ITEM
        ) {
            originalAdapter.getItemId(position)
        } else {
            super.getItemId(position)
        }
    }

    companion object ArrayMaxHelper {

        /**
         * Requires a non-empty array, because array[0] throws on an empty one. For example, [3, 7,
         * 5] returns 7.
         */
        fun findMaxValue(array: IntArray): Int {
            var max = array[0]
            for (value in array) {
                if (value > max) max = value
            }
            return max
        }
    }

    /**
     * setAdapter can use dataObserver here because property initializers run before the body of a
     * secondary constructor.
     */
    constructor(adapter: T?) : super() {
        setAdapter(adapter)
    }

    override fun saveState(): Parcelable {
        return Bundle()
    }

    override fun restoreState(savedState: Parcelable) {
        // Restoring is handed entirely to the wrapped adapter.
        originalAdapter.restoreState(savedState)
    }

    /**
     * At most one slot is added, and the first matching flag pair wins. For example, with 10
     * wrapped items, loadMoreEnabled and loadingMore, the count is 11.
     */
    override fun getItemCount(): Int {
        var itemCount = wrappedItemCount
        if (loadMoreEnabled && loadingMore) {
            itemCount++
        } else if (loadFailedEnabled && endReached) {
            itemCount++
        } else if (endEnabled && loadFailed) {
            itemCount++
        }
        return itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position equal to wrappedItemCount can be a footer, checked in this order:
        // failed, then loading, then end. Every other position delegates, and so does that
        // position when no pair matches.
        return if (position == wrappedItemCount && endEnabled && loadFailed) {
            LOAD_FAILED_ITEM
        } else if (position == wrappedItemCount && loadMoreEnabled && loadingMore) {
            LOADING_ITEM
        } else if (position == wrappedItemCount && loadFailedEnabled && endReached) {
            END_ITEM
        } else {
            originalAdapter.getItemViewType(position)
        }
    }

    open fun getFirstVisiblePosition(): Int {
        return when (val layoutManager = recyclerView.layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> -1
        }
    }

    open fun isLoadMoreEnabled(): Boolean {
        return loadMoreEnabled
    }

    open fun getListener(): OnLoadMoreListener? {
        return listener
    }

    open fun getOriginalAdapter(): T {
        return originalAdapter
    }

    open fun isEndReached(): Boolean {
        return endReached
    }

    /**
     * Wrapped in runAndNotifyChange so that the footer slot is notified whenever these flags
     * change the count or the footer type.
     */
    open fun loadingFinish(end: Boolean) = runAndNotifyChange {
        this@PageWithLoadingAdapter.endReached = end
        loadingMore = !end
        loadFailed = !end
    }

    open fun loadingMore(loading: Boolean) = runAndNotifyChange {
        loadingMore = loading
        endReached = !loading
        loadFailed = !loading
    }

    /**
     * A null adapter throws NullPointerException with this message. A non-null one has the
     * observer registered and its current count cached.
     */
    fun setAdapter(adapter: T?) {
        Objects.requireNonNull(adapter, "adapter can not be null!")
        originalAdapter = adapter!!
        originalAdapter.registerAdapterDataObserver(dataObserver)
        observerRegistered = true
        wrappedItemCount = originalAdapter.itemCount
    }

    private var observerRegistered = false

    /**
     * The scroll listener is added on every attach. The observer is registered again only if a
     * detach removed it, because setAdapter has already registered it once.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        this.recyclerView.clearOnChildAttachStateChangeListeners()
        this.recyclerView.addOnScrollListener(scrollListener)
        if (!observerRegistered) {
            originalAdapter.registerAdapterDataObserver(dataObserver)
            observerRegistered = true
            wrappedItemCount = originalAdapter.itemCount
        }
        originalAdapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Footer holders get no binding. Only FragmentViewHolder instances reach the wrapped
        // adapter, together with their payloads.
        if (holder !is LoadingViewHolder && holder is FragmentViewHolder) {
            originalAdapter.onBindViewHolder(
                holder,
                position,
                payloads
            )
        }
    }

    /**
     * RecyclerView binds through the payload overload, which is overridden above and never calls
     * this one, so this method stays empty.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each footer type is built from its layout. When that layout is -1, the when falls
        // through and the wrapped adapter receives the footer view type.
        when (viewType) {
            LOADING_ITEM -> if (loadingLayoutRes != -1) {
                return LoadingViewHolder(ViewHolderInflater.inflate(parent, loadingLayoutRes))
            }
            END_ITEM -> if (endLayoutRes != -1) {
                return EndViewHolder(ViewHolderInflater.inflate(parent, endLayoutRes))
            }
            LOAD_FAILED_ITEM -> if (failedLayoutRes != -1) {
                return FailedViewHolder(ViewHolderInflater.inflate(parent, failedLayoutRes))
            }
        }
        return originalAdapter.onCreateViewHolder(parent, viewType)
    }

    /**
     * Unregisters the observer and clears observerRegistered, so the next attach registers it
     * again and re-reads the wrapped count.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        originalAdapter.unregisterAdapterDataObserver(dataObserver)
        observerRegistered = false
        originalAdapter.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onFailedToRecycleView(holder: ViewHolder): Boolean {
        // The wrapped adapter's callbacks take a FragmentViewHolder, so footer holders are handled
        // only by the base Adapter here and in the callbacks below.
        if (holder is FragmentViewHolder) {
            originalAdapter.onFailedToRecycleView(holder)
        }
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        try {
            if (holder is FragmentViewHolder) {
                originalAdapter.onViewAttachedToWindow(holder)
                super.onViewAttachedToWindow(holder)
            } else {
                super.onViewAttachedToWindow(holder)
            }
        } catch (npe: Exception) {
            // Failures while attaching are ignored
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        if (holder is FragmentViewHolder) {
            originalAdapter.onViewDetachedFromWindow(holder)
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (holder is FragmentViewHolder) {
            originalAdapter.onViewRecycled(holder)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Clears the three state flags but keeps the enabled flags, then refreshes everything because
     * the footer may disappear.
     */
    open fun reset() {
        endReached = false
        loadFailed = false
        loadingMore = false
        notifyDataSetChanged()
    }

    open fun setEndEnabled(endEnabled: Boolean) {
        this.endEnabled = endEnabled
    }

    open fun setFailedLayoutRes(layoutRes: Int) {
        failedLayoutRes = layoutRes
    }

    open fun setLoadFailedEnabled(loadFailedEnabled: Boolean) {
        this.loadFailedEnabled = loadFailedEnabled
    }

    open fun setEndLayoutRes(layoutRes: Int) {
        endLayoutRes = layoutRes
    }

    open fun setLoadMoreEnabled(loadMoreEnabled: Boolean) {
        this.loadMoreEnabled = loadMoreEnabled
    }

    open fun setLoadingLayoutRes(layoutRes: Int) {
        loadingLayoutRes = layoutRes
    }

    open fun setListener(listener: OnLoadMoreListener?) {
        this.listener = listener
    }

    /**
     * Called by dataObserver after each forwarded change so that the footer position follows the
     * wrapped size.
     */
    open fun setWrappedItemCount(wrappedItemCount: Int) {
        this.wrappedItemCount = wrappedItemCount
    }

    // Applies a state change and notifies the footer position if the count or type changed
    fun runAndNotifyChange(block: () -> Unit) {
        // Records the item count and the view type at the footer slot before and after the block,
        // then sends one matching notification. For example, with 20 wrapped items and only
        // load-more enabled, loadingMore(true) raises the count from 20 to 21 and calls
        // notifyItemInserted(20). Later, loadingFinish(true) clears loadingMore, drops the count
        // back to 20 and calls notifyItemRemoved(20). An equal count with a different type gives
        // notifyItemChanged.
        val itemCount = getItemCount()
        val itemViewType = getItemViewType(wrappedItemCount)
        block()
        val newItemCount = getItemCount()
        val newItemViewType = getItemViewType(wrappedItemCount)
        if (itemCount == newItemCount && itemViewType == newItemViewType) {
            return
        }
        if (itemCount < newItemCount) {
            notifyItemInserted(wrappedItemCount)
        } else if (itemCount == newItemCount) {
            notifyItemChanged(wrappedItemCount)
        } else {
            notifyItemRemoved(wrappedItemCount)
        }
    }

    /**
     * Wrapped items keep the same positions 0..n-1 in this adapter, so positions are forwarded
     * unchanged and the cached count is refreshed afterwards.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            this@PageWithLoadingAdapter.notifyDataSetChanged()
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            this@PageWithLoadingAdapter.notifyItemRangeChanged(positionStart, itemCount)
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            this@PageWithLoadingAdapter.notifyItemRangeChanged(positionStart, itemCount, payload)
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            this@PageWithLoadingAdapter.notifyItemRangeInserted(positionStart, itemCount)
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            this@PageWithLoadingAdapter.notifyItemRangeRemoved(positionStart, itemCount)
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            this@PageWithLoadingAdapter.notifyItemMoved(fromPosition, toPosition)
            this@PageWithLoadingAdapter.setWrappedItemCount(originalAdapter.itemCount)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Acts only when scrolling has settled, load-more is enabled, no load is running, the
            // end is not reached and a listener is set.
            if (isLoadMoreEnabled() && !loadingMore && !endReached && newState == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
                val layoutManager = recyclerView.layoutManager
                val lastVisibleItemPosition = when (layoutManager) {
                    is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    is StaggeredGridLayoutManager -> {
                        // A staggered grid reports one last visible position per span, and the
                        // largest of these is taken as the last visible item.
                        layoutManager.findLastVisibleItemPositions(
                            IntArray(
                                layoutManager.spanCount
                            )
                        ).run {
                            ArrayMaxHelper.findMaxValue(this)
                        }
                    }
                    else -> (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                }
                // The layout manager's count includes any footer. For example, with 20 items and
                // no footer, a last visible position of 19 gives 19 + 1 >= 20 and loads more,
                // while 18 does not.
                var endHasBeenReached = lastVisibleItemPosition + 1 >= layoutManager!!.itemCount
                if (endHasBeenReached) {
                    listener?.run {
                        onLoadMore()
                    }
                }
            }
        }
    }

    /**
     * Called only from the scroll listener. The adapter does not change loadingMore on its own
     * before calling it.
     */
    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
