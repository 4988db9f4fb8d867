/*
 * Binds each BookcaseLocalFile to a cover-and-name cell of a MultiType list. The holder looks up
 * its two views once, and bind refills them on every reuse, along with the tag and the shared
 * listener.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookcase.BookcaseLocalFile
import com.bravovio.image.ImageLoader
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.local.R

/**
 * An imported book in the local bookcase grid: cover and name. The listener
 * receives the clicked View; the BookcaseLocalFile is read back from its tag.
 */
class ItemClickDelegate(private val itemClickListener: (View) -> Unit) :
    ItemViewBinder<BookcaseLocalFile, ItemClickDelegate.ItemViewHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(layoutInflater.inflate(R.layout.local_book_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: BookcaseLocalFile) {
        holder.bind(item)
    }

    /**
     * Inner so that bind can reach the delegate's listener.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(R.id.local_book_cover)
        private val name: TextView = itemView.findViewById(R.id.local_book_name)

        fun bind(book: BookcaseLocalFile) {
            ImageLoader.display(book.cover, cover, R.drawable.local_book_cover)
            name.text = book.fileName
            // Set on every bind, so a recycled cell gives the listener its current book, not one
            // it showed before.
            itemView.tag = book
            itemView.setOnClickListener(itemClickListener)
        }
    }
}
