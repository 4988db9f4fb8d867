/*
 * Renders the hot-word row the same way as the history row, but with no delete control. j builds a
 * ViewHolder that holds callback, and h refills its flow layout with one chip per word, reusing
 * the history chip layout. The holder is a nested class, so it gets the listener through its
 * constructor.
 */
package com.sysato.comic.search.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.sysato.comic.view.FlowLayout
import searchmodel.SearchHotWordItem
import u3.b_2

class SearchHotWordBinder(
    private val callback: (String) -> Unit
) : b_2() {

    override fun h(viewHolder: RecyclerView.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).apply {
            (item as SearchHotWordItem).hotWord.run {
                // Removes the chips left from an earlier bind of a recycled holder before the
                // current words are added.
                mWordLayout.removeAllViews()
                for (word in this) {
                    LayoutInflater.from(itemView.context).inflate(
                        R.layout.search_history_item_view,
                        mWordLayout,
                        false
                    ).apply {
                        this as TextView
                        text = word
                        tag = word
                        setOnClickListener(this@ViewHolder)
                        mWordLayout.addView(this)
                    }
                }
            }
        }

    }

    override fun j(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.search_hot_word_layout, parent, false), callback)
    }

    class ViewHolder(view: View, private val listener: (String) -> Unit) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val mWordLayout by lazy {
            view.findViewById<FlowLayout>(R.id.item_flow_layout)
        }

        override fun onClick(v: View?) {
            // Any clicked view whose tag is a String is forwarded, and there is no check on the
            // view's own type.
            v?.tag?.let {
                if (it is String) {
                    listener.invoke(it)
                }
            }
        }
    }
}
