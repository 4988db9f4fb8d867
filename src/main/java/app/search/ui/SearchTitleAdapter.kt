/*
 * Shows a section header row whose only content is the item's title text, written into the header
 * view found once when the holder is created.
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

class SearchTitleAdapter : ItemViewBinder<BaseSearchItem.SearchTitle, SearchTitleAdapter.TitleHolder>() {

    override fun onBindViewHolder(holder: TitleHolder, item: BaseSearchItem.SearchTitle) {
        bind(holder, item)
    }

    fun bind(holder: TitleHolder, item: BaseSearchItem.SearchTitle) {
        // Only the text changes per item, so a recycled header needs nothing else reset.
        holder.titleView.text = item.title
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleHolder {
        val v = inflater.inflate(R.layout.search_title_item, parent, false)
        return TitleHolder(v)
    }

    class TitleHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Looked up once in the constructor and reused on every bind of this holder.
         */
        val titleView: TextView = v.findViewById(R.id.header_title)
    }
}
