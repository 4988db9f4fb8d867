/*
 * Binds each TextItem to a BookReadParagraphView inflated from the paragraph item layout. A full
 * bind passes both the paragraph and its text colour resource to the view. A
 * "payload_change_text_color" payload updates only the colour, so the paragraph content is not
 * bound again.
 */
package app.read.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.apps.book.view.BookReadParagraphView
import com.sysato.comic.fiction.R
import app.text.TextItem
import com.drakeet.multitype.ItemViewBinder

class ParagraphAdapter : ItemViewBinder<TextItem, ParagraphAdapter.ParagraphViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ParagraphViewHolder {
        return ParagraphViewHolder(inflater.inflate(R.layout.fiction_paragraph_item, parent, false))
    }

    override fun onBindViewHolder(holder: ParagraphViewHolder, item: TextItem) {
        holder.bindData(item)
    }

    override fun onBindViewHolder(holder: ParagraphViewHolder, item: TextItem, payloads: List<Any>) {
        // Only the first payload is checked, and a colour payload returns early. An empty list, or
        // any other first payload, falls through to a full bind via the base class.
        if (payloads.isNotEmpty()) {
            if (payloads[0] == "payload_change_text_color") {
                holder.changeTextColor(item)
                return
            }
        }
        super.onBindViewHolder(holder, item, payloads)
    }

    class ParagraphViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder and reused on every later bind.
         */
        private val paragraphView: BookReadParagraphView = itemView.findViewById(R.id.Y)
        fun bindData(item: TextItem) {
            Log.e("updateReadAloud", "bindData position:$adapterPosition item.textColorResId:${item.textColorResId}")
            paragraphView.bindParagraph(item.paragraph, item.textColorResId)
        }

        fun changeTextColor(item: TextItem) {
            Log.e("updateReadAloud", "changeTextColor position:$adapterPosition item.textColorResId:${item.textColorResId}")
            paragraphView.setTextColorRes(item.textColorResId)
        }
    }

    companion object
}
