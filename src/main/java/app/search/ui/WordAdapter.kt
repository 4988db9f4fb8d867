/*
 * Shows a list of words as clickable tags in a flow layout and reports the tapped word through
 * callback. onCreateViewHolder hands the callback to each holder, so the holder can be a nested
 * rather than inner class. onBindViewHolder forwards through bind to bindWords, which rebuilds the
 * tags for the bound WordList.
 */
package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.sysato.comic.view.FlowLayout
import com.drakeet.multitype.ItemViewBinder

@Suppress("unused") public class WordAdapter(private val callback: (String) -> Unit): ItemViewBinder<WordList, WordAdapter.WordViewHolder>() {
    override fun onBindViewHolder(holder: WordViewHolder, item: WordList) {
        bind(holder, item)
    }

    fun bind(holder: WordViewHolder, item: WordList) {
        holder.bindWords(item.words)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WordViewHolder {
        val view = inflater.inflate(R.layout.search_hot_words, parent, false)
        return WordViewHolder(view, this.callback)
    }

    class WordViewHolder(view: View,
                         private val callback: (String) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val tagsLayout: FlowLayout by lazy { view.findViewById(R.id.l) }
        fun bindWords(word: List<String>) {
            // Clearing first stops a recycled holder from keeping the previous list's tags.
            tagsLayout.removeAllViews()
            for (tag in word) {
                val v = LayoutInflater.from(itemView.context).inflate(R.layout.search_word_tag, tagsLayout, false)
                val textView = v as TextView
                textView.text = tag
                // The tag carries the word back to onClick.
                textView.tag = tag
                textView.setOnClickListener(this)
                tagsLayout.addView(textView)
            }
        }

        override fun onClick(view: View?) {
            val text = view?.tag
            // Missing or non-String tags are ignored instead of being passed to callback.
            if (text != null && text is String) {
                this.callback.invoke(text)
            }
        }
    }
}
