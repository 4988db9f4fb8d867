/*
 * Shows string tags in a seven-column grid where one tag is selected, styled differently and
 * marked by a small indicator image drawn over the grid. The inner adapter holds the tags, the
 * selected position and the style values. A click or setSelectedPosition notifies the old and new
 * positions with a payload, so only their styles are reapplied. Whenever the selected item is
 * rebound, the indicator is moved under it by converting window coordinates into this view's
 * coordinates. After a full bind this happens after a 50 ms delay; after a payload update it
 * slides over 200 ms when it stays on the same row. setTagList hides the indicator and resets an
 * out-of-range selection before swapping the data.
 */
package com.sysato.comic.layouts

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.channel.R

class TagListView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val tagRecyclerView = RecyclerView(context)
    private val tagAdapter = TagAdapter()

    /**
     * Starts INVISIBLE and becomes visible only when tryUpdateIndicator places it, so it stays
     * hidden until a selected item is bound.
     */
    private val indicatorView = AppCompatImageView(context)

    /**
     * Held in dp and converted per placement; zero or negative values add no lift.
     */
    private var indicatorMarginBottom = 2f

    init {
        addView(tagRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the grid, so FrameLayout draws the 12x4dp indicator on top of the items.
        addView(indicatorView, LayoutParams(dp2px(12f), dp2px(4f)))

        tagRecyclerView.run {
            overScrollMode = View.OVER_SCROLL_NEVER
            // The span count 7 must match the modulo 7 in TagSpacingDecoration, or the edge
            // margins land on the wrong columns.
            layoutManager = GridLayoutManager(context, 7)
            addItemDecoration(TagSpacingDecoration())
            adapter = tagAdapter
        }
        indicatorView.run {
            visibility = View.INVISIBLE
            setImageResource(R.drawable.tag_indicator)
        }
    }

    // Converts dp to pixels using the system display density
    private fun dp2px(value: Float): Int {
        // Rounds to nearest: at density 2.75, 12dp gives 33 + 0.5 = 33.5, which truncates to 33px.
        return (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * An equal value is skipped; otherwise only the selected item is notified, and the indicator
     * payload re-places the indicator without restyling the text.
     */
    fun setIndicatorMarginBottom(bottom: Float) {
        if (indicatorMarginBottom != bottom) {
            indicatorMarginBottom = bottom
            tagAdapter.notifyItemChanged(getCurrentSelectedPosition(), "tag_item_indicator_changed")
        }
    }

    private inner class TagAdapter : RecyclerView.Adapter<TagViewHolder>() {


        private var isUnselectedBold = false
        private var isSelectedBold = true

        private var unselectedTextSize = 14f
        private var selectedTextSize = 14f

        private var unselectedColor: Int = Color.parseColor("#FF818181")
        private var selectedColor: Int = Color.parseColor("#FF2D2D2D")

        /**
         * In dp; read both when a holder is created and on every full bind.
         */
        private var tagItemHeight = 32f

        private var gravity = Gravity.CENTER

        /**
         * Adapter position of the selected tag; it stays 0 even for an empty list.
         */
        var selectedPosition = 0

        var selectedListener: OnTagSelectedListener? = null

        /**
         * The pending delayed placement, kept so a later bind of the selected item can cancel it
         * before it runs.
         */
        private var scrollRunnable: Runnable? = null

        private var originData: ArrayList<String> = arrayListOf()

        private fun tryUpdateIndicator(
            view: View,
            immediately: Boolean,
        ) {

            // The window position of the whole TagListView.
            val tagListPositionInWindow = intArrayOf(0, 0).also { this@TagListView.getLocationInWindow(it) }

            val locationOfView = intArrayOf(0, 0)
            view.getLocationInWindow(locationOfView)

            // Target anchor is the item's horizontal centre and bottom edge, in window
            // coordinates.
            val indicatorPositionX = locationOfView[0] + view.width / 2
            val indicatorPositionY = locationOfView[1] + view.height

            // Centres the indicator and puts its bottom on the item's bottom. Example: item at
            // window x 100, width 60, gives centre 130; a 33px-wide indicator then starts at 114,
            // and with this view at window x 20 the local x becomes 94.
            val indicatorRelativeToVisibleViewX = indicatorPositionX - indicatorView.width / 2
            val indicatorRelativeToVisibleViewY = indicatorPositionY - indicatorView.height

            var indicatorRelativeToTagListViewX = indicatorRelativeToVisibleViewX
            var indicatorRelativeToTagListViewY = indicatorRelativeToVisibleViewY
            // This offset from the TagListView's window origin is subtracted for both immediate
            // and animated placement.
            indicatorRelativeToTagListViewX -= tagListPositionInWindow[0]
            indicatorRelativeToTagListViewY -= tagListPositionInWindow[1]

            // Lifts the indicator above the item's bottom, e.g. 2dp at density 3 gives 2*3 + 0.5 =
            // 6.5, truncated to 6px.
            if (this@TagListView.indicatorMarginBottom > 0) {
                indicatorRelativeToTagListViewY -= dp2px(this@TagListView.indicatorMarginBottom)
            }


            // The indicator's present spot in the same local coordinates serves as the animation
            // start and the same-row test.
            val indicatorCurrentVisibleRelationPosition = intArrayOf(0, 0).also { this@TagListView.indicatorView.getLocationInWindow(it) }
            val indicatorCurrentTagListViewRelationPosition = intArrayOf(
                indicatorCurrentVisibleRelationPosition[0] - tagListPositionInWindow[0],
                indicatorCurrentVisibleRelationPosition[1] - tagListPositionInWindow[1]
            )

            indicatorView.visibility = View.VISIBLE

            // Same row: only X is animated, from the current to the target x over 200 ms. A
            // different row, including the first show from the initial spot, jumps to both x and y
            // at once.
            if (indicatorCurrentTagListViewRelationPosition[1] == indicatorRelativeToTagListViewY) {
                ObjectAnimator.ofFloat(this@TagListView.indicatorView, "X", *floatArrayOf(
                    indicatorCurrentTagListViewRelationPosition[0].toFloat(),
                    indicatorRelativeToTagListViewX.toFloat()
                )).run {
                    duration = 200
                    start()
                }
            } else {
                this@TagListView.indicatorView.x = indicatorRelativeToTagListViewX.toFloat()
                this@TagListView.indicatorView.y = indicatorRelativeToTagListViewY.toFloat()
            }
        }

        /**
         * Copies the elements, so later changes to the caller's list do not reach the adapter,
         * then rebinds everything.
         */
        fun setTags(list: ArrayList<String>) {
            originData.clear()
            originData.addAll(list)
            notifyDataSetChanged()
        }

        private fun updateTagItemStyle(
            holder: TagViewHolder,
            position: Int,
            withAnim: Boolean,
        ) {

            if (selectedPosition == position) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize)
                holder.textView.setTextColor(selectedColor)
                holder.textView.typeface = if (isSelectedBold) {
                    Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                // Cancelling the earlier runnable leaves at most one delayed placement pending,
                // tied to the latest bind of the selected item.
                scrollRunnable?.let { tagRecyclerView.removeCallbacks(it) }
                // Payload rebinds after a selection change place the indicator at once with
                // animation. A full bind defers placement by 50 ms instead of placing during
                // binding, when the item may not yet sit at its laid-out position.
                if (withAnim) {
                    tryUpdateIndicator(holder.itemView, false)
                } else {
                    scrollRunnable = Runnable {
                        tryUpdateIndicator(holder.itemView, true)
                    }
                    tagRecyclerView.postDelayed(scrollRunnable, 50L)
                }
            } else {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize)
                holder.textView.setTextColor(unselectedColor)
                holder.textView.typeface = if (isUnselectedBold) {
                    Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            holder.textView.text = originData[position]
            holder.textView.gravity = gravity
            // Resetting the height here lets a changed tagItemHeight reach recycled holders that
            // were created with an older height.
            holder.itemView.layoutParams.height = dp2px(tagItemHeight)
            updateTagItemStyle(holder, position, false)
            holder.itemView.setOnClickListener {
                // The check uses the bound position, but the stored value is the holder's current
                // adapter position. Both old and new items are then restyled through the style
                // payload, and the listener is told afterwards.
                val fromPosition = selectedPosition
                if (fromPosition != position) {
                    selectedPosition = holder.adapterPosition
                    notifyItemChanged(fromPosition, "tag_item_style_changed")
                    notifyItemChanged(selectedPosition, "tag_item_style_changed")
                    selectedListener?.onTagSelected(selectedPosition)
                }
            }
        }

        override fun getItemCount(): Int {
            return originData.size
        }

        override fun onBindViewHolder(holder: TagViewHolder, position: Int, payloads: MutableList<Any>) {
            // Empty payloads fall back to the full bind. Only the first payload is read, and an
            // unrecognised one changes nothing.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else {
                val payload = payloads.first()
                if (payload == "tag_item_style_changed") {
                    updateTagItemStyle(holder, position, true)
                } else if (payload == "tag_item_indicator_changed") {
                    // The holder's item view is this same TextView, so the indicator is measured
                    // against the whole item.
                    tryUpdateIndicator(holder.textView, true)
                } else if (payload == "tag_item_gravity_changed") {
                    holder.textView.gravity = gravity
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            // Each tag is a single line ending in an ellipsis when too long; its height is fixed
            // from tagItemHeight at creation.
            val textView = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dp2px(tagItemHeight))
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            return TagViewHolder(textView)
        }

        fun setTagItemHeight(height: Float) {
            if (tagItemHeight != height) {
                tagItemHeight = height
                // A full rebind is needed because the height is applied only in the full
                // onBindViewHolder.
                notifyDataSetChanged()
            }
        }

        fun setTagTextGravity(gravity: Int) {
            if (this.gravity != gravity) {
                this.gravity = gravity
                // The gravity payload makes each bound item reapply only its gravity, leaving
                // styles and the indicator alone.
                notifyItemRangeChanged(0, itemCount, "tag_item_gravity_changed")
            }
        }
    }

    private inner class TagViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view
    }

    inner class TagSpacingDecoration : RecyclerView.ItemDecoration() {

        private val space = dp2px(6f)

        // Only the first and last of the 7 columns get an outer margin
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Example: position 13 gives 6 (last column, right margin) and position 14 gives 0
            // (left margin). A position of -1 gives -1 in Kotlin, so no margin.
            val columnIndex = position % 7
            when (columnIndex) {
                0 -> {
                    outRect.left = space
                    outRect.right = 0
                }
                6 -> {
                    outRect.left = 0
                    outRect.right = space
                }
                else -> {
                    outRect.left = 0
                    outRect.right = 0
                }
            }

            outRect.top = 0
            outRect.bottom = 0
        }
    }

    /**
     * Being a fun interface, it can be passed as a lambda.
     */
    fun interface OnTagSelectedListener {

        /**
         * Called when the selected tag item position has changed
         *
         * @param position the current selected tag item position
         */
        fun onTagSelected(position: Int)
    }

    /**
     * Returns 0 when the list is empty, since the selection is never negative.
     */
    fun getCurrentSelectedPosition() = tagAdapter.selectedPosition

    fun setOnTagSelectedListener(listener: OnTagSelectedListener?) {
        tagAdapter.selectedListener = listener
    }

    /**
     * Out-of-range or unchanged positions are ignored. Unlike a click, this path never calls the
     * selection listener.
     */
    fun setSelectedPosition(position: Int) {
        if (position >= 0 && position < tagAdapter.itemCount) {
            if (position != tagAdapter.selectedPosition) {
                val fromPosition = tagAdapter.selectedPosition
                tagAdapter.selectedPosition = position
                tagAdapter.notifyItemChanged(fromPosition, "tag_item_style_changed")
                tagAdapter.notifyItemChanged(tagAdapter.selectedPosition, "tag_item_style_changed")
            }
        }
    }

    fun setTagItemHeight(height: Float) {
        tagAdapter.setTagItemHeight(height)
    }

    fun setTagList(tags: ArrayList<String>) {
        indicatorView.visibility = View.INVISIBLE
        // Example: with position 5 selected and a new list of 3 tags, the selection drops to 0. An
        // empty list also leaves 0.
        if (tagAdapter.selectedPosition >= tags.size) {
            tagAdapter.selectedPosition = 0
        }
        // The indicator reappears only once the selected item is bound and its delayed placement
        // runs.
        tagAdapter.setTags(tags)
    }

    fun setTagTextGravity(gravity: Int) {
        tagAdapter.setTagTextGravity(gravity)
    }
}
