/*
 * Shows an EndItem as an empty-state row in a RecyclerView list. onCreateViewHolder inflates the
 * empty layout. onBindViewHolder writes the title and shows a button only when the item has button
 * text, and taps on that button go to the optional onEmptyClick callback.
 */
package com.sysato.comic.apps.fragments.person.binder

import adapter.BaseItemBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.base.ui.R
import empty.EndItem

class PersonCenterEmptyBinder(val onEmptyClick:(()->Unit)?) : BaseItemBinder<EndItem, PersonCenterEmptyBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(R.layout.base_ui_person_center_page_empty_layout, parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EndItem) {
        holder.emptyTitle.setText(item.title)
        val buttonText = item.buttonText
        // A null buttonText sets the button to GONE, so it takes no space in the row.
        buttonText?.let {
            holder.emptyBtn.visibility = View.VISIBLE
            holder.emptyBtn.setText(it)
            holder.emptyBtn.setOnClickListener {
                // With a null onEmptyClick the button still shows, but a tap does nothing.
                onEmptyClick?.invoke()
            }
        } ?: kotlin.run {
            holder.emptyBtn.visibility = View.GONE
        }
    }

    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then kept for the life of the holder.
         */
        val emptyTitle by lazy {
            view.findViewById<TextView>(R.id.empty_text)
        }
        val emptyBtn by lazy {
            view.findViewById<TextView>(R.id.empty_button)
        }
    }
}
