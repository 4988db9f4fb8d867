package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.summary.BookSummary
import com.bravovio.image.ImageLoader
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.local.R

/**
 * An imported book on the edit page: cover, name and a mark when it is selected. The listener
 * receives the clicked View; the BookSummary is read back from its tag.
 */
class FolderDao(private val itemClickListener: (View) -> Unit) :
    ItemViewBinder<BookSummary, FolderDao.ItemViewHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(layoutInflater.inflate(R.layout.local_edit_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: BookSummary) {
        holder.bind(item)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(R.id.local_book_cover)
        private val name: TextView = itemView.findViewById(R.id.local_book_name)
        private val check: ImageView = itemView.findViewById(R.id.local_book_check)

        fun bind(book: BookSummary) {
            ImageLoader.display(book.cover, cover, R.drawable.local_book_cover)
            name.text = book.fileName
            check.isSelected = book.isSelected
            itemView.tag = book
            itemView.setOnClickListener(itemClickListener)
        }
    }
}
