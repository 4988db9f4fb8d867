/*
 * A dock bar entry that inflates its layout into this FrameLayout and caches the icon, title, red
 * dot and badge views in init, so each setter only updates one of those children. The red dot and
 * the numeric badge exclude each other: showing the dot hides the badge, and setting a count hides
 * the dot. Selection state is applied to the container, the icon and the title together.
 */
package com.bravovio.comic.docker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sysato.comic.base.ui.R

class DockBarItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {
    private val icon: ImageView
    private val title: TextView
    private val redDot: ImageView
    private val badgeCount: TextView

    fun hideRedDot() {
        redDot.visibility = View.GONE
    }

    fun setBadgeCount(count: Int) {
        redDot.visibility = View.GONE
        badgeCount.visibility = if (count > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Counts of 100 or more read "99+". A zero or negative count hides the badge, but its text
        // is still set.
        badgeCount.text = if (count < 100) count.toString() else "99+"
    }

    fun showRedDot() {
        redDot.visibility = View.VISIBLE
        badgeCount.visibility = View.GONE
    }

    fun setIcon(id_: Int) {
        icon.setImageResource(id_)
    }

    fun setIsSelected(selected: Boolean) {
        this.isSelected = selected
        icon.isSelected = selected
        title.isSelected = selected
    }

    fun setTitle(title_: Int) {
        title.setText(title_)
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.dock_bar_item_view, this)
        icon = findViewById(R.id.dock_bar_item_icon)
        title = findViewById(R.id.dock_bar_item_title)
        redDot = findViewById(R.id.dock_bar_item_red_dot)
        badgeCount = findViewById(R.id.dock_bar_item_badge_count)
    }
}
