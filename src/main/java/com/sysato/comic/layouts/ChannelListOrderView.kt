/*
 * Shows rows of text options with one option chosen per row, inside a panel whose height animates
 * between a single 36 dp row and 36 dp per row; a toggle flips between the two. The outer vertical
 * RecyclerView uses OrderListAdapter, which gives each row a nested horizontal RecyclerView driven
 * by a cached OrderItemAdapter. A click in a row goes up through OnItemSelectedListener into the
 * row-to-choice map, and then to orderSelectedListener along with the choices of all rows. The
 * toggle state is read from and saved to CategoryPrefs, and setOrderList applies it without
 * animation after loading rows. setExpanded, the click handler and animateHeight share isAnimating
 * and runningAnimator.
 */
package com.sysato.comic.layouts

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.CategoryPrefs
import com.sysato.comic.channel.R

class ChannelListOrderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * True shrinks expandLayout to one 36 dp row and mirrors the CategoryPrefs channel-list-hidden
     * flag; false grows it to 36 dp per row.
     */
    private var isExpanded = false
    private var isAnimating = false
    /**
     * The last height animator started, kept so that a setExpanded call without animation can
     * cancel it.
     */
    private var runningAnimator: ValueAnimator? = null
    val orderAdapter = OrderListAdapter()

    private lateinit var orderContainer: FrameLayout
    private lateinit var toggleText: TextView
    private lateinit var orderRecyclerView: RecyclerView
    private lateinit var expandLayout: ConstraintLayout
    /**
     * Receives each user choice as row, option and every row's choice; the adapter listener set in
     * init reads it at call time, so it can be replaced at any point.
     */
    var orderSelectedListener: OnOrderSelectedListener? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.channel_order_bar, this, true)
        orderContainer = findViewById(R.id.q)
        toggleText = findViewById(R.id.r)
        orderRecyclerView = findViewById(R.id.o)
        expandLayout = findViewById(R.id.p)
        // -1 leaves the inflated width alone; only the height is set, to one row, until
        // setOrderList applies the saved state.
        setViewSize(expandLayout, -1, dpToPx(36f))
        setViewSize(orderContainer, dpToPx(86f), dpToPx(36f))
        orderRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        orderRecyclerView.adapter = orderAdapter
        // The default spacer puts 24 dp before each row after the first; setOrderListDecoration
        // replaces it.
        orderRecyclerView.addItemDecoration(OrderItemDecoration())

        orderAdapter.setOrderItemSelectedListener(object : OnOrderSelectedListener {
            override fun onOrderSelected(groupPosition: Int, itemPosition: Int, selectedPositions: ArrayList<Int>) {
                orderSelectedListener?.onOrderSelected(groupPosition, itemPosition, selectedPositions)
            }
        })

        // Clicks during a height animation are ignored; otherwise the new state is saved to
        // CategoryPrefs first and then applied with animation.
        orderContainer.setOnClickListener {
            if (isAnimating) {
                return@setOnClickListener
            }
            CategoryPrefs.setChannelListHidden(!isExpanded)
            setExpanded(!isExpanded)
        }
    }

    fun setOnOrderSelectedListener(orderSelectedListener: OnOrderSelectedListener?) {
        this.orderSelectedListener = orderSelectedListener
    }

    fun setExpanded(expand: Boolean, animate: Boolean = true) {
        // While a height animation runs, animated calls are dropped entirely, so neither the label
        // nor isExpanded changes; a call without animation cancels the running one.
        if (isAnimating) {
            if (animate) {
                return
            }
            runningAnimator?.cancel()
            isAnimating = false
        }
        isExpanded = expand
        // The label and end drawable change at once, before the height animation starts rather
        // than when it ends.
        if (expand) {
            toggleText.setText(R.string.channel_order_expand)
            toggleText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.a),
                null
            )
        } else {
            toggleText.setText(R.string.channel_order_collapse)
            toggleText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.b),
                null
            )
        }
        // Example with 3 rows at density 2: true animates from 216 px down to 72 px, and false
        // does the reverse, over 200 ms, or 0 ms without animation. With no rows, false targets 0
        // px.
        if (expand) {
            animateHeight(expandLayout, dpToPx(36f * orderAdapter.itemCount), dpToPx(36f), if (animate) 200L else 0L)
        } else {
            animateHeight(expandLayout, dpToPx(36f), dpToPx(36f * orderAdapter.itemCount), if (animate) 200L else 0L)
        }
    }

    fun setOrderList(list: ArrayList<ArrayList<String>>?) {
        // The toggle shows only for two or more rows; a null or one-row list hides it.
        orderContainer.visibility = if ((list?.size ?: 0) >= 2) View.VISIBLE else View.GONE
        orderAdapter.setItems(list)
        // This runs after setItems so the height uses the new row count; the saved state is
        // applied without animation.
        setExpanded(CategoryPrefs.isChannelListHidden(), false)
    }

    fun setOrderItemDecoration(decor: RecyclerView.ItemDecoration) {
        orderAdapter.setItemDecoration(decor)
    }

    fun setOrderListDecoration(decor: RecyclerView.ItemDecoration) {
        // Clears the existing list decorations, including the default from init, so decor replaces
        // them instead of stacking on them.
        clearItemDecorations(orderRecyclerView)
        orderRecyclerView.addItemDecoration(decor)
    }

    fun setSelectedPositions(orderSelectedList: ArrayList<Int>) {
        orderAdapter.restoreSelectedPositions(orderSelectedList)
    }

    fun getSelectedPositions(): ArrayList<Int> {
        return orderAdapter.collectSelectedPositions()
    }

    /**
     * Owns the row data and each row's chosen index. Nested adapters are cached per row position
     * so that a recycled row view gets back the same options and selection.
     */
    inner class OrderListAdapter : RecyclerView.Adapter<OrderListHolder>() {
        private var selectedListener: OnOrderSelectedListener? = null
        private val items = ArrayList<ArrayList<String>>()
        private val itemViews = SparseArray<OrderItemAdapter>()
        /**
         * Added to every row's horizontal list; it starts as the 24 dp spacer.
         */
        private var itemDecoration: RecyclerView.ItemDecoration = OrderItemDecoration()

        /**
         * Passed to each row adapter on bind: first values style unselected options and second
         * values the selected one, with sizes in sp.
         */
        private var firstTextSize = 12F
        private var secondTextSize = 12F
        private var firstTextColor = Color.parseColor("#FF818181")
        private var secondTextColor = Color.parseColor("#FF2D2D2D")
        private var firstBold = false
        private var secondBold = true

        /**
         * Maps row index to chosen option index; rows never chosen read as 0.
         */
        private val selectedPositions = SparseIntArray()

        fun setItems(list: ArrayList<ArrayList<String>>?) {
            // The same rows again keep their selections; other rows start unselected.
            if (list != items) {
                // ArrayList equality compares contents, so a new list holding the same strings in
                // the same order counts as the same rows.
                selectedPositions.clear()
                itemViews.clear()
            }
            // The outer list is copied, while the inner string lists stay shared with the caller.
            items.clear()
            if (list != null) {
                items.addAll(list)
            }
            notifyDataSetChanged()
        }

        fun setOrderItemSelectedListener(onOrderSelectedListener: OnOrderSelectedListener) {
            selectedListener = onOrderSelectedListener
        }

        fun setItemDecoration(decoration: RecyclerView.ItemDecoration) {
            itemDecoration = decoration
            // The payload makes bound rows only swap their decoration; rows bound later get it
            // through the full bind.
            notifyItemRangeChanged(0, itemCount, ORDER_ITEM_DECORATION_CHANGED)
        }

        fun restoreSelectedPositions(selectedPositionLists: ArrayList<Int>) {
            // Ignored unless there is one entry per row. Rows with a cached adapter update their
            // highlight now, others pick the stored value up when bound, and neither path calls
            // the listener.
            if (selectedPositionLists.size != itemCount) {
                return
            }
            for (i in 0 until itemCount) {
                selectedPositions.put(i, selectedPositionLists[i])
                itemViews[i]?.setSelectedPosition(selectedPositionLists[i])
            }
        }

        fun collectSelectedPositions(): ArrayList<Int> {
            val list = ArrayList<Int>()
            for (i in 0 until itemCount) {
                // Example: three rows where only row 1 chose option 2 give [0, 2, 0].
                list.add(selectedPositions[i, 0])
            }
            return list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderListHolder {
            // Each row is its own nested RecyclerView, as wide as the list and one 36 dp line
            // high.
            val recyclerView = RecyclerView(context)
            recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36f)
            )
            return OrderListHolder(recyclerView)
        }

        override fun onBindViewHolder(holder: OrderListHolder, position: Int) {
            // Reusing the cached adapter keeps the row's choice across recycling; a new adapter
            // starts at option 0.
            var adapter: OrderItemAdapter? = itemViews[position, null]
            if (adapter == null) {
                adapter = OrderItemAdapter()
                itemViews.put(position, adapter)
            }
            // The layout manager and decoration are reset on every bind because the holder may
            // have shown another row before.
            holder.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            holder.recyclerView.adapter = adapter
            clearItemDecorations(holder.recyclerView)
            holder.recyclerView.addItemDecoration(itemDecoration)
            adapter.setStyle(firstTextSize, secondTextSize, firstTextColor, secondTextColor, firstBold, secondBold)
            // The listener is replaced on each bind so that it captures this holder;
            // adapterPosition is read at click time.
            adapter.setOnStyleSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    selectedPositions.put(holder.adapterPosition, position)
                    // The map is updated before the callback, so the list passed out already holds
                    // this choice.
                    selectedListener?.onOrderSelected(holder.adapterPosition, position, collectSelectedPositions())
                }
            })
            // Options are set before the choice because setSelectedPosition ignores indexes beyond
            // the current option count.
            adapter.setItems(items[position])
            adapter.setSelectedPosition(selectedPositions[position, 0])
        }

        override fun onBindViewHolder(holder: OrderListHolder, position: Int, payloads: MutableList<Any>) {
            // With no payload this falls through to the full bind. A decoration payload, checked
            // only as the first entry, replaces the decoration and leaves the options and choice
            // alone.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else {
                if (payloads[0] == ORDER_ITEM_DECORATION_CHANGED) {
                    clearItemDecorations(holder.recyclerView)
                    holder.recyclerView.addItemDecoration(itemDecoration)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    /**
     * Holds one row's option labels and a single selected index, and styles each label by whether
     * it is the selected one.
     */
    private inner class OrderItemAdapter : RecyclerView.Adapter<OrderItemHolder>() {
        private val items = ArrayList<String>()
        private var styleSelectedListener: OnItemSelectedListener? = null
        private var unselectedTextSize = 12F
        private var selectedTextSize = 12F
        private var unselectedColor = Color.parseColor("#FF818181")
        private var selectedColor = Color.parseColor("#FF2D2D2D")
        private var unselectedBold = false
        private var selectedBold = true
        /**
         * Starts at 0, so the first option is highlighted until another one is chosen.
         */
        private var selectedPosition: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemHolder {
            return OrderItemHolder(TextView(context).apply {
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            })
        }

        override fun onBindViewHolder(holder: OrderItemHolder, position: Int) {
            holder.textView.text = items[position]
            applyItemStyle(holder, position)
            // The handler keeps the index it was bound with; setItems triggers a full rebind that
            // renews it.
            holder.textView.setOnClickListener { v -> onItemClick(position, v) }
        }

        /**
         * A style payload reapplies size, colour and weight without resetting the text or the
         * click handler.
         */
        override fun onBindViewHolder(holder: OrderItemHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else {
                if (payloads[0] == ORDER_ITEM_STYLE_CHANGED) {
                    applyItemStyle(holder, position)
                }
            }
        }

        /**
         * Clicking the chosen option does nothing. Otherwise both the old and new labels get a
         * style-only refresh, and the listener hears the new index.
         */
        private fun onItemClick(position: Int, v: View) {
            val lastPosition = selectedPosition
            if (lastPosition != position) {
                selectedPosition = position
                notifyItemChanged(lastPosition, ORDER_ITEM_STYLE_CHANGED)
                notifyItemChanged(selectedPosition, ORDER_ITEM_STYLE_CHANGED)
                styleSelectedListener?.onItemSelected(position)
            }
        }

        /**
         * Sizes are in sp; the weight is the default typeface in bold or normal style.
         */
        private fun applyItemStyle(holder: OrderItemHolder, position: Int) {
            if (selectedPosition == position) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize)
                holder.textView.setTextColor(selectedColor)
                holder.textView.typeface =
                    if (selectedBold) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize)
                holder.textView.setTextColor(unselectedColor)
                holder.textView.typeface =
                    if (unselectedBold) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        /**
         * Leaves selectedPosition untouched; OrderListAdapter sets it straight after this call.
         */
        fun setItems(list: ArrayList<String>?) {
            items.clear()
            if (list != null) {
                items.addAll(list)
            }
            notifyDataSetChanged()
        }

        fun setOnStyleSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
            styleSelectedListener = onItemSelectedListener
        }

        fun setStyle(
            unselectedTextSize: Float,
            selectedTextSize: Float,
            unselectedColor: Int,
            selectedColor: Int,
            unselectedBold: Boolean,
            selectedBold: Boolean
        ) {
            // A change on the unselected side stores all six values and restyles every label. A
            // change only on the selected side restyles just the chosen label, since the others
            // use unselected values. Equal values trigger no refresh.
            if (this.unselectedTextSize != unselectedTextSize ||
                this.unselectedColor != unselectedColor ||
                this.unselectedBold != unselectedBold
            ) {
                this.unselectedTextSize = unselectedTextSize
                this.unselectedColor = unselectedColor
                this.unselectedBold = unselectedBold

                this.selectedTextSize = selectedTextSize
                this.selectedColor = selectedColor
                this.selectedBold = selectedBold
                notifyItemRangeChanged(0, itemCount, ORDER_ITEM_STYLE_CHANGED)
            } else if (this.selectedTextSize != selectedTextSize ||
                this.selectedColor != selectedColor ||
                this.selectedBold != selectedBold
            ) {
                this.selectedTextSize = selectedTextSize
                this.selectedColor = selectedColor
                this.selectedBold = selectedBold
                notifyItemChanged(selectedPosition, ORDER_ITEM_STYLE_CHANGED)
            }
        }

        fun setSelectedPosition(position: Int) {
            // Out-of-range indexes are ignored, and with no options every index is out of range.
            // Unlike a click, this never calls the listener.
            if (position < 0 || position >= itemCount) {
                return
            }
            val lastPosition = selectedPosition
            if (lastPosition != position) {
                selectedPosition = position
                notifyItemChanged(lastPosition, ORDER_ITEM_STYLE_CHANGED)
                notifyItemChanged(selectedPosition, ORDER_ITEM_STYLE_CHANGED)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private inner class OrderItemHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    inner class OrderListHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)

    /**
     * Gives every child after the first a 24 dp left gap and no other gap; the first child and
     * NO_POSITION (-1) get none.
     */
    inner class OrderItemDecoration : RecyclerView.ItemDecoration() {
        private val offset = dpToPx(24f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemCount = parent.adapter?.itemCount ?: 0
            val position = parent.getChildAdapterPosition(view)
            if (position >= 1 && position < itemCount) {
                outRect.left = offset
            } else {
                outRect.left = 0
            }
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }

    interface OnOrderSelectedListener {
        fun onOrderSelected(groupPosition: Int, itemPosition: Int, selectedPositions: ArrayList<Int>)
    }

    companion object {
        // 适用于回传给adapter，使对应item更新刷新样式
        private const val ORDER_ITEM_DECORATION_CHANGED = "order_item_decoration_changed"
        private const val ORDER_ITEM_STYLE_CHANGED = "order_item_style_changed"
    }

    /**
     * Adding 0.5 before truncating rounds non-negative values to the nearest pixel, using the
     * system density rather than this view's resources. Example: 86 dp at density 2.625 is 225.75,
     * plus 0.5 is 226.25, giving 226.
     */
    fun dpToPx(dp: Float): Int {
        var r = dp * Resources.getSystem().displayMetrics.density + 0.5f
        return r.toInt()
    }

    /**
     * -1 means leave that dimension as it is, so MATCH_PARENT, which is also -1, cannot be set
     * through this; reassigning layoutParams triggers a new layout.
     */
    private fun setViewSize(view: View, width: Int, height: Int) {
        val lp = view.layoutParams
        if (width != -1) {
            lp.width = width
        }
        if (height != -1) {
            lp.height = height
        }
        view.layoutParams = lp
    }

    private fun animateHeight(view: View, startHeight: Int, endHeight: Int, duration: Long) {
        // Set before start and cleared in onAnimationEnd; setExpanded ignores animated calls while
        // this is true.
        isAnimating = true
        val heightAnimator = ValueAnimator.ofInt(startHeight, endHeight)
        // Each frame writes the animated height into the layout params and reassigns them so that
        // the view lays out again.
        heightAnimator.addUpdateListener { animation ->
            val layoutParams = view.layoutParams
            layoutParams.height = animation.getAnimatedValue() as Int
            view.layoutParams = layoutParams
        }
        heightAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // cancel() on a running animator also ends it, so this clears the flag on
                // cancellation too.
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        heightAnimator.duration = duration
        // Stored before start so that setExpanded can cancel it later.
        runningAnimator = heightAnimator
        heightAnimator.start()
    }

    /**
     * Called before each addItemDecoration so that a rebind replaces the decoration instead of
     * adding another one.
     */
    private fun clearItemDecorations(recyclerView: RecyclerView) {
        val decorationCount = recyclerView.itemDecorationCount
        for (i in 0 until decorationCount) {
            recyclerView.removeItemDecorationAt(i)
        }
    }
}
