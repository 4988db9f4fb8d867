/*
 * Shows a placeholder row in the list. The binder inflates the placeholder layout, and both the
 * holder and bind leave the row as inflated, so it only takes up space.
 */
package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.drakeet.multitype.ItemViewBinder

class PlaceholderAdapter : ItemViewBinder<PlaceholderItem, PlaceholderAdapter.PlaceholderHolder>() {

    override fun onBindViewHolder(holder: PlaceholderHolder, item: PlaceholderItem) {
        bind(holder, item)
    }

    // The placeholder layout has nothing to bind
    fun bind(holder: PlaceholderHolder, item: PlaceholderItem) {

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlaceholderHolder {
        // No views are looked up because nothing in the row changes per item.
        val view = inflater.inflate(R.layout.search_placeholder_item, parent, false)
        return PlaceholderHolder(view)
    }

    class PlaceholderHolder(view: View) : RecyclerView.ViewHolder(view)
}
