package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.TitleItem
import com.sysato.comic.search.R
import com.drakeet.multitype.ItemViewBinder

class SearchSectionAdapter: ItemViewBinder() {
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        /**
         * Throws ClassCastException if a holder or item of another type reaches this adapter.
         */
        bind(holder as SectionViewHolder, item as TitleItem)
    }

    fun bind(holder: SectionViewHolder, item: TitleItem) {
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SectionViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = inflater.inflate(R.layout.i, parent, false)
        return SectionViewHolder(view)
    }
}
