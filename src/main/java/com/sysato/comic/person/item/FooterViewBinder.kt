/*
 * Shows the closing row of the level page's list through a MultiType item binder: the holder only
 * wraps the inflated person_level_footer layout, because a FooterItem carries no data.
 */
package com.sysato.comic.person.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.R
import com.sysato.comic.person.model.FooterItem

/** The row closing the level page's list. */
class FooterViewBinder : ItemViewBinder<FooterItem, FooterViewBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.person_level_footer, parent, false))

    /**
     * Left empty because the footer layout needs nothing from its item.
     */
    override fun onBindViewHolder(holder: Holder, item: FooterItem) {
    }
}
