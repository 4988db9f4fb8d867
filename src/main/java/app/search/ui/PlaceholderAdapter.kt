package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.drakeet.multitype.ItemViewBinder

/**
 * Adapter for spacer rows built from search_placeholder_item. It holds no state.
 */
class PlaceholderAdapter : ItemViewBinder() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The casts throw ClassCastException if another item type is routed to this adapter.
        bind(holder as PlaceholderHolder, item as PlaceholderItem)
    }

    // The placeholder layout has nothing to bind
    fun bind(holder: PlaceholderHolder, item: PlaceholderItem) {

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlaceholderHolder {
        val view = inflater.inflate(R.layout.search_placeholder_item, parent, false)
        return PlaceholderHolder(view)
    }

    class PlaceholderHolder(view: View) : RecyclerView.ViewHolder(view)
}
