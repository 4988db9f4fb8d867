package listadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.video.R
import loadstate.ErrorItem
import loadstate.LoadingItem

/**
 * A paged list's adapter: the rows its owner registers, a loading row while a page loads, and a failed
 * row whose tap reloads the first page when nothing else is listed, or else retries the failed page.
 */
class EpisodeListAdapter(private val reload: () -> Unit, private val retry: () -> Unit) : MultiTypeAdapter() {
    val data = ArrayList<Any>()

    init {
        items = data
        register(LoadingItem::class, object : ItemViewBinder<LoadingItem, RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ProgressBar(inflater.context)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: LoadingItem) {}
        })
        register(ErrorItem::class, object : ItemViewBinder<ErrorItem, RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(inflater.inflate(R.layout.loading_error_textview, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ErrorItem) {
                (holder.itemView as TextView).setText(R.string.episode_list_load_failed)
                holder.itemView.setOnClickListener { if (data.size == 1) reload() else retry() }
            }
        })
    }
}

/** The first page is loading: the list holds the loading row alone. */
fun EpisodeListAdapter.showInitLoading() = showAlone(LoadingItem())

/** The first page failed: the list holds the failed row alone. */
fun EpisodeListAdapter.showInitFailed() = showAlone(ErrorItem())

/** A page after the list is loading: a loading row at the end, in place of a failed one. */
fun EpisodeListAdapter.showAppendLoading() {
    val last = data.lastOrNull()
    if (last is LoadingItem) return
    if (last is ErrorItem) {
        data[data.size - 1] = LoadingItem()
        notifyItemChanged(data.size - 1)
    } else {
        data.add(LoadingItem())
        notifyItemInserted(data.size - 1)
    }
}

/** The page before the list failed: a failed row at the head, in place of its loading row. */
fun EpisodeListAdapter.showPrependFailed() = showFailedAt(0)

/** The page after the list failed: a failed row at the end, in place of its loading row. */
fun EpisodeListAdapter.showAppendFailed() = showFailedAt(data.size)

private fun EpisodeListAdapter.showAlone(row: Any) {
    data.clear()
    data.add(row)
    notifyDataSetChanged()
}

private fun EpisodeListAdapter.showFailedAt(end: Int) {
    val index = if (end == 0) 0 else end - 1
    when (data.getOrNull(index)) {
        is ErrorItem -> return
        is LoadingItem -> {
            data[index] = ErrorItem()
            notifyItemChanged(index)
        }
        else -> {
            data.add(end, ErrorItem())
            notifyItemInserted(end)
        }
    }
}
