/*
 * Supplies label rows to a multi-type list: each created holder gets the inflated row and the
 * click callback, and binding hands each item to its holder.
 */
package app.label

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.community.R
import com.sysato.comic.community.sendpost.model.CartoonLabelItem
import com.drakeet.multitype.ItemViewBinder

class CartoonLabelAdapter(private val callback: (cartoonLabelItem: CartoonLabelItem) -> Unit) : ItemViewBinder<CartoonLabelItem, CartoonLabelViewHolder>() {

    override fun onBindViewHolder(holder: CartoonLabelViewHolder, item: CartoonLabelItem) = bindItem(holder, item)

    fun bindItem(holder: CartoonLabelViewHolder, item: CartoonLabelItem) = holder.bind(item)

    /**
     * The row is inflated without attaching to the parent, since the RecyclerView adds the view
     * itself.
     */
    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): CartoonLabelViewHolder =
            CartoonLabelViewHolder(layoutInflater.inflate(R.layout.layoutRes10, parent, false), callback)
}
