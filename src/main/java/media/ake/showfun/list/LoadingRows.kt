package media.ake.showfun.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.ui.R

/**
 * The row at the end of a list that loads in pages by hand (a video's episode strip): loading, or
 * "more" (tap to load the next page).
 */
object LoadingItem

object LoadMoreItem

class LoadingBinder : ItemViewBinder<LoadingItem, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_state, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: LoadingItem) {
        (holder.itemView as TextView).setText(R.string.ui_common_loading)
    }
}

class LoadMoreBinder(private val click: () -> Unit) : ItemViewBinder<LoadMoreItem, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_state, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: LoadMoreItem) {
        (holder.itemView as TextView).setText(R.string.ui_common_retry)
        holder.itemView.setOnClickListener { click() }
    }
}

/** Ends the list with the loading row. */
fun ItemAdapter.showLoadingState() {
    items = items.filter { it !== LoadingItem && it !== LoadMoreItem } + LoadingItem
    notifyDataSetChanged()
}

/** Drops the loading row; while more may follow, a "more" row takes its place. */
fun ItemAdapter.hideLoadingState() {
    items = items.filter { it !== LoadingItem && it !== LoadMoreItem } + (if (hasMore) listOf(LoadMoreItem) else emptyList())
    notifyDataSetChanged()
}

/** Drops the loading and "more" rows. */
fun ItemAdapter.resetLoadState() {
    items = items.filter { it !== LoadingItem && it !== LoadMoreItem }
}
