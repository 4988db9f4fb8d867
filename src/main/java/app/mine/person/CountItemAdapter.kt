/*
 * Binds a TitleItem into a row with a title string resource and, when the item has a subtitle
 * resource, a tappable count label that runs the optional onClick callback; without a subtitle the
 * count label is removed from the layout.
 */
package app.mine.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.TitleItem
import com.sysato.comic.base.ui.R
import com.drakeet.multitype.ItemViewBinder

class CountItemAdapter(
    private val onClick: (() -> Unit)? = null
) : ItemViewBinder<TitleItem, CountItemAdapter.CountViewHolder>() {

    /**
     * Inner so the count label's click listener can reach the adapter's onClick; a null onClick
     * makes the tap do nothing.
     */
    inner class CountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView by lazy { itemView.findViewById<TextView>(R.id.w) }
        private val countView by lazy { itemView.findViewById<TextView>(R.id.v) }

        fun bind(item: TitleItem) {
            titleView.setText(item.titleRes)

            val count = item.subtitleRes
            // A null subtitleRes sets the label to GONE, and a recycled row that shows it again
            // gets its text and listener set afresh here.
            if (count != null) {
                countView.isVisible = true
                countView.setText(count)
                countView.setOnClickListener { onClick?.invoke() }
            } else {
                countView.isVisible = false
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CountViewHolder {
        return CountViewHolder(inflater.inflate(R.layout.person_count_item, parent, false))
    }

    override fun onBindViewHolder(holder: CountViewHolder, item: TitleItem) {
        holder.bind(item)
    }
}
