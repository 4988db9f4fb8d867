package media.ake.showfun.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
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

    private var content: List<Any> = emptyList()

    /**
     * The items, then the state row (a [ListState]) while one shows, so that every position of the
     * list is one of them; set, it takes the items (a state row among them is dropped).
     */
    override var items: List<Any>
        get() = if (state == ListState.Content) content else object : AbstractList<Any>() {
            override val size: Int
                get() = content.size + 1

            override fun get(index: Int): Any = if (index < content.size) content[index] else state
        }
        set(value) {
            content = if (value.any { it is ListState }) value.filter { it !is ListState } else value
        }

    enum class ListState(val textRes: Int) {
        Loading(R.string.ui_common_loading), Empty(R.string.ui_common_empty), Error(R.string.ui_common_error), Content(0),
        LoadingMore(R.string.ui_common_loading), NoMore(R.string.ui_common_no_more), LoadMoreError(R.string.ui_common_error)
    }

    private inner class StateBinder : ItemViewBinder<ListState, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_state, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListState) {
            (holder.itemView as TextView).setText(item.textRes)
            holder.itemView.setOnClickListener {
                if (item == ListState.Empty || item == ListState.Error) onRetry() else if (item == ListState.LoadMoreError) onLoadMore()
            }
        }
    }

    init {
        register(ListState::class, StateBinder())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Asked after the layout that binds the last item, which the next page's states change.
        if (position == content.size - 1 && more && !loading && state != ListState.LoadMoreError) holder.itemView.post { onLoadMore() }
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
