/*
 * Gives EmptyItem entries a fixed layout in a multi-type list. The item carries no data and the
 * holder keeps no view references.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.EmptyItem
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

class EmptyDelegate : ItemViewBinder<EmptyItem, EmptyDelegate.EmptyHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): EmptyHolder {
        return EmptyHolder(inflater.inflate(R.layout.S, parent, false)!!)
    }

    override fun onBindViewHolder(holder: EmptyHolder, item: EmptyItem) {
        // Nothing to bind, the layout is static
    }

    /**
     * The holder only wraps the inflated view so RecyclerView can recycle it.
     */
    class EmptyHolder(itemVIew: View) : RecyclerView.ViewHolder(itemVIew)
}
