/*
 * Shows a label's title in a list row and reports taps to a listener, using the row's tag to carry
 * the bound item from bind to onClick.
 */
package app.label

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.community.R
import com.sysato.comic.community.sendpost.model.CartoonLabelItem

class CartoonLabelViewHolder(view: View, private val listener: (cartoonLabelItem: CartoonLabelItem) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val titleView by lazy { itemView.findViewById<TextView>(R.id.idRes65) }

    fun bind(item: CartoonLabelItem) {
        itemView.setOnClickListener(this)
        // Each bind overwrites the tag, so a recycled row reports the item it currently shows.
        itemView.tag = item
        titleView.text = item.title
    }

    override fun onClick(v: View?) {
        val item = v?.tag
        if (item != null && item is CartoonLabelItem) {
            listener.invoke(item)
        }
    }
}
