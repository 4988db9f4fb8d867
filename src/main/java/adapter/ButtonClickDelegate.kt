/*
 * Binds the add tile of a MultiType bookcase list: the view holder keeps no fields, and each bind
 * only hands the constructor's listener to the tile's root view.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.local.R
import model.BookcaseAddItem

/**
 * The "add a book" tile of the local bookcase grid.
 */
class ButtonClickDelegate(private val clickListener: (View) -> Unit) :
    ItemViewBinder<BookcaseAddItem, ButtonClickDelegate.ItemViewHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(layoutInflater.inflate(R.layout.local_add_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: BookcaseAddItem) {
        // The BookcaseAddItem is never read, so every add tile behaves alike and the listener
        // receives the tapped root view.
        holder.itemView.setOnClickListener(clickListener)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
