/*
 * Paints a spacer row at the bottom of a recycler list, and its only bound state is a background
 * colour picked by the item's colorIndex. Full binds and partial binds carrying
 * "payload_change_text_color" both go through applyBackgroundColor, so a theme change can repaint
 * the row without a full rebind.
 */
package app.comic.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.base.ui.R
import typeregistry.BindViewAdapter

class BottomSpaceAdapter :
    BindViewAdapter<BottomSpaceAdapter.BottomSpaceViewHolder, BottomSpaceData>() {

    /**
     * The supplied inflater is not used; one is built from the parent's context, and attachToRoot
     * is false because RecyclerView attaches the view itself.
     */
    override fun onCreatePlainViewHolder(inflater: LayoutInflater, parent: ViewGroup): BottomSpaceViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.read_bottom_space, parent, false)
        return BottomSpaceViewHolder(root)
    }

    override fun onBindItem(holder: BottomSpaceViewHolder, item: BottomSpaceData) {
        holder.applyBackgroundColor(item)
    }

    /**
     * Only the first payload is read. The colour payload repaints the row, any other first payload
     * leaves it unchanged, and an empty list goes to the base class's bind.
     */
    override fun onBindPayloadsItem(holder: BottomSpaceViewHolder, item: BottomSpaceData, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            if (payloads[0] == "payload_change_text_color") {
                holder.applyBackgroundColor(item)
            }
        } else {
            super.onBindPayloadsItem(holder, item, payloads)
        }
    }

    inner class BottomSpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun applyBackgroundColor(item: BottomSpaceData) {
            // Index 0 takes m from the base-res R class, and 1 to 4 take s, t, y and z from the ui
            // R class. Any other value throws, so colorIndex must stay within 0 to 4.
            when (item.colorIndex) {
                0 -> {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            com.bravovio.comic.base.res.R.color.m
                        )
                    )
                }
                1 -> {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.s)
                    )
                }
                2 -> {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.t)
                    )
                }
                3 -> {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.y)
                    )
                }
                4 -> {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.z)
                    )
                }
                else -> throw RuntimeException("error color index: " + item.colorIndex)
            }
        }
    }
}
