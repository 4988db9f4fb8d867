/*
 * Sets the gaps around each item of the order list. Every item gets 18dp on the left and no
 * vertical gap, and the first item gets a wider 86dp right gap once the adapter holds two or more
 * items.
 */
package com.sysato.comic.layouts

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChannelOrderSpacingDecoration(private val view: ChannelListOrderView) : RecyclerView.ItemDecoration() {

    private val space = view.dpToPx(18f)
    private val orderSelectedItemSpace = view.dpToPx(86f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // With a single item, position 0 takes the else branch and keeps the normal 18dp right
        // gap. A child with no adapter position (-1) also lands there.
        if (position == 0 && this.view.orderAdapter.itemCount >= 2) {
            outRect.right = orderSelectedItemSpace
        } else {
            outRect.right = space
        }
        outRect.left = space
        outRect.top = 0
        outRect.bottom = 0
    }
}
