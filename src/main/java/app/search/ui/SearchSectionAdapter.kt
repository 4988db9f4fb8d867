/*
 * Supplies section-header rows for TitleItem entries in a MultiType list, inflating search_section
 * and routing onBindViewHolder through bind.
 */
package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.TitleItem
import com.sysato.comic.search.R
import com.drakeet.multitype.ItemViewBinder

class SearchSectionAdapter: ItemViewBinder<TitleItem, SearchSectionAdapter.SectionViewHolder>() {
    /**
     * Plain holder with no cached child views; it only wraps the inflated row.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: SectionViewHolder, item: TitleItem) {
        bind(holder, item)
    }

    fun bind(holder: SectionViewHolder, item: TitleItem) {
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row to parent itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SectionViewHolder {
        val view = inflater.inflate(R.layout.search_section, parent, false)
        return SectionViewHolder(view)
    }
}
