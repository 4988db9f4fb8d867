/*
 * Shows a "more" button row. Its text comes from the item, and a click passes the row's position
 * to the onMore callback supplied by whoever builds this binder.
 */
package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.sysato.comic.search.model.BaseSearchItem
import com.drakeet.multitype.ItemViewBinder

class SearchMoreAdapter(
    private val onMore: (position: Int) -> Unit
) : ItemViewBinder<BaseSearchItem.SearchMoreButton, SearchMoreAdapter.MoreHolder>() {

    override fun onBindViewHolder(holder: MoreHolder, item: BaseSearchItem.SearchMoreButton) {
        bind(holder, item)
    }

    fun bind(holder: MoreHolder, item: BaseSearchItem.SearchMoreButton) {
        holder.titleView.text = item.title
        holder.titleView.setOnClickListener {
            // The position is read when clicked, not when bound, so it stays correct after rows
            // above shift. It may be NO_POSITION (-1) during removal.
            onMore(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MoreHolder {
        val v = inflater.inflate(R.layout.search_more_item, parent, false)
        return MoreHolder(v)
    }

    class MoreHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Looked up eagerly once per holder, since every bind uses it.
         */
        val titleView: TextView = v.findViewById(R.id.more_text)
    }
}
