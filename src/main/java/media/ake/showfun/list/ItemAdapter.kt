package media.ake.showfun.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import media.ake.showfun.ui.R

/**
 * A list of items of several kinds with a state row after them: loading, or empty or failed (tap
 * to [onRetry]); after a page, loading more, no more, or that page failed (tap to [onLoadMore]).
 * [onLoadMore] is asked for the next page when the list is scrolled to its end, while a page is
 * not loading and more may follow.
 */
open class ItemAdapter(private val onRetry: () -> Unit = {}, private val onLoadMore: () -> Unit = {}) : MultiTypeAdapter() {
    private var loading = false
    private var more = true

    val isLoading: Boolean
        get() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoadingMore(): Boolean = loading

    fun setLoadingMore(loadingMore: Boolean) = setLoading(loadingMore)

    /** A next page may be asked for: more may follow and none is loading. */
    fun canLoadNext(): Boolean = more && !loading

    /** More pages may follow. */
    val hasMore: Boolean
        get() = more

    val canLoadMore: Boolean
        get() = more

    fun hasMore(): Boolean = more

    fun canLoadMore(): Boolean = more

    fun setHasMore(hasMore: Boolean) {
        more = hasMore
    }

    fun setCanLoadMore(canLoadMore: Boolean) = setHasMore(canLoadMore)

    fun setLastPage(lastPage: Boolean) {
        more = !lastPage
    }

    /** The player opened from this list goes on to the list's next video by itself. */
    var isAutoPlayEnabled: Boolean = true

    internal var state: ListState = ListState.Content
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    enum class ListState(val textRes: Int) {
        Loading(R.string.ui_common_loading), Empty(R.string.ui_common_empty), Error(R.string.ui_common_error), Content(0),
        LoadingMore(R.string.ui_common_loading), NoMore(R.string.ui_common_no_more), LoadMoreError(R.string.ui_common_error)
    }

    private class StateHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size + if (state == ListState.Content) 0 else 1

    override fun getItemViewType(position: Int): Int =
        if (position >= items.size) STATE_TYPE else super.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, indexViewType: Int): RecyclerView.ViewHolder =
        if (indexViewType == STATE_TYPE) {
            StateHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_state, parent, false))
        } else {
            super.onCreateViewHolder(parent, indexViewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (holder is StateHolder) {
            (holder.itemView as TextView).setText(state.textRes)
            holder.itemView.setOnClickListener {
                if (state == ListState.Empty || state == ListState.Error) onRetry() else if (state == ListState.LoadMoreError) onLoadMore()
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
            // Asked after the layout that binds the last item, which the next page's states change.
            if (position == items.size - 1 && more && !loading) holder.itemView.post { onLoadMore() }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean =
        holder !is StateHolder && super.onFailedToRecycleView(holder)

    companion object {
        private const val STATE_TYPE = Int.MIN_VALUE
    }
}

fun ItemAdapter.showLoading() {
    state = ItemAdapter.ListState.Loading
}

fun ItemAdapter.showEmpty() {
    state = ItemAdapter.ListState.Empty
}

fun ItemAdapter.showContent() {
    state = ItemAdapter.ListState.Content
}

fun ItemAdapter.showError() {
    state = ItemAdapter.ListState.Error
}

fun ItemAdapter.showLoadingMore() {
    state = ItemAdapter.ListState.LoadingMore
}

/** The last page is shown: the list ends with the no-more row. */
fun ItemAdapter.showNoMore() {
    state = ItemAdapter.ListState.NoMore
}

fun ItemAdapter.showNoMoreFooter() = showNoMore()

/** A next page failed: its row retries it. */
fun ItemAdapter.showLoadMoreError() {
    state = ItemAdapter.ListState.LoadMoreError
}

fun ItemAdapter.showRetry() = showLoadMoreError()

fun ItemAdapter.showLoaded() = showContent()
