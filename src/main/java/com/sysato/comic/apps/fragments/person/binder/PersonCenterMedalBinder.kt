/*
 * Fills medal grid items from PersonCenterMedalItem data: the cover image, the title and a
 * foreground overlay that is hidden only for status 1. In edit mode a check box shows, and its
 * drawable follows the item's checked flag. A tap on the cover goes to a MedalClickListener built
 * from the item, this binder and the holder.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.mine.R

import binder.ListItemBinder
import listener.MedalClickListener

class PersonCenterMedalBinder(
    val normalClickCallback: (liveItem: PersonCenterMedalItem) -> Unit,
    val editClickCallback: (item: PersonCenterMedalItem, checked: Boolean) -> Boolean
) :
    ListItemBinder() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(
                R.layout.mine_fragment_person_center_medal_item_layout,
                parent,
                false
            )

        return ViewHolder(view)
    }

    /**
     * Holders are reused between medals, so the overlay's visibility is set on both branches at
     * every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val holder = holder as ViewHolder
        val item = item as PersonCenterMedalItem
        holder.medalCover.setImageURI(item.image)
        holder.medalTitle.text = item.title
        // the foreground is hidden only for status 1
        holder.medalCoverFg.visibility =
            if (item.status == 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The edit state depends on the item's isEditMode, status and isChecked.
        holder.bindEditState(item)
        holder.medalCover.setOnClickListener(MedalClickListener(item, this, holder))
    }

    /**
     * Each view is found on first use and then kept by its lazy delegate.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val medalCover: SimpleDraweeView by lazy {
            view.findViewById(R.id.medal_cover)
        }
        val medalCoverFg: View by lazy {
            view.findViewById(R.id.medal_cover_fg)
        }
        val medalTitle: TextView by lazy {
            view.findViewById(R.id.medal_title)
        }
        val checkBox: View by lazy {
            view.findViewById(R.id.medal_check_box)
        }

        /**
         * Outside edit mode the box is always hidden. In edit mode any status other than 0 shows
         * it, with the selected drawable when isChecked is true and the default drawable
         * otherwise.
         */
        fun bindEditState(item: PersonCenterMedalItem) {
            if (item.isEditMode) {
                // no check box for status 0
                if (item.status != 0) {
                    checkBox.visibility = View.VISIBLE
                    // The cover's selected flag copies isChecked, and the box drawable is chosen
                    // from that flag, so the two stay in step.
                    medalCover.isSelected = item.isChecked
                    if (medalCover.isSelected) {
                        checkBox.setBackgroundResource(R.drawable.mine_ic_person_medal_selected)
                    } else {
                        checkBox.setBackgroundResource(R.drawable.mine_ic_person_medal_default)
                    }
                } else {
                    checkBox.visibility = View.GONE
                }
            } else {
                checkBox.visibility = View.GONE
            }
        }
    }
}
