/*
 * Provides the MultiType binder that renders a TitleItem with the item_special_posts_title layout
 * and makes its title text clickable. onBindViewHolder routes to bindItem, which works only on the
 * holder's titleView.
 */
package app.community.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysato.comic.community.R
import entry.LoginEntryItem as TitleItem

import com.drakeet.multitype.ItemViewBinder

class TitleAdapter(private val callback: (View) -> Unit) : ItemViewBinder<TitleItem, TitleAdapter.TitleViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        val itemView = inflater.inflate(R.layout.item_special_posts_title, parent, false)
        return TitleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TitleViewHolder, item: TitleItem) {
        bindItem(holder, item)
    }

    /**
     * Each bind replaces the title's click listener with one that hands the clicked view to
     * callback.
     */
    fun bindItem(holder: TitleViewHolder, item: TitleItem) {
        holder.titleView.setOnClickListener { callback(it) }
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and exposed so bindItem can set its listener.
         */
        val titleView = itemView.findViewById<TextView>(R.id.special_posts_title)
    }
}
