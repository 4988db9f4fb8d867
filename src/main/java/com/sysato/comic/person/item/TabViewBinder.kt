/*
 * Binds each PersonLevelItem to a person_level_item row of a MultiType list. onCreateViewHolder
 * inflates the row without attaching it, the holder looks up the title and content views once, and
 * onBindViewHolder copies the item's two texts into them.
 */
package com.sysato.comic.person.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.R
import com.sysato.comic.person.model.PersonLevelItem

/** One section of the level page's explanations: its title and text. */
class TabViewBinder : ItemViewBinder<PersonLevelItem, TabViewBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.person_level_item_title)
        val content: TextView = view.findViewById(R.id.person_level_item_content)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.person_level_item, parent, false))

    override fun onBindViewHolder(holder: Holder, item: PersonLevelItem) {
        // A null text becomes an empty string, so a recycled row never keeps the previous item's
        // words.
        holder.title.text = item.title ?: ""
        holder.content.text = item.content ?: ""
    }
}
