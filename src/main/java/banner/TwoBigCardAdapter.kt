/*
 * Renders one home-recommend card as a title, an optional "more" link, an optional replace button
 * and a two-column grid of items in a nested RecyclerView. Each outer view holder owns its own
 * MultiTypeAdapter, backed by a list that it refills on every bind, and registers an item binder
 * whose width is fixed from the screen width when the holder is built. All clicks go to the three
 * constructor callbacks, and the clicked view's tag carries the data. A bind with payloads
 * refreshes the title, the more link and the items, but keeps the replace-button setup from the
 * last full bind.
 */
package banner

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.viewmodel.FrescoImageLoader
import com.blankj.utilcode.util.ScreenUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.base.ui.R as BaseUiR
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.sysato.comic.home.homerecommend.model.More
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Each callback receives the clicked view. The more view is tagged with its More object, the
 * replace layout with the whole TwoBigCard, and each grid item's root view with its
 * TwoBigCardItem.
 */
class TwoBigCardAdapter(
    val itemClickCallback: (View) -> Unit,
    val moreClickCallback: (View) -> Unit,
    val replaceClickCallback: (View) -> Unit
) : ItemViewBinder<BaseHomeRecommendCard.TwoBigCard, TwoBigCardAdapter.TwoBigCardViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TwoBigCardViewHolder {
        return TwoBigCardViewHolder(inflater.inflate(R.layout.d, parent, false))
    }

    override fun onBindViewHolder(holder: TwoBigCardViewHolder, item: BaseHomeRecommendCard.TwoBigCard) {
        holder.bind(item, true)
    }

    /**
     * A non-empty payload list rebinds with bindItem false, so the replace button's visibility and
     * listener stay as they were. An empty list falls through to MultiType's default, which calls
     * the two-argument onBindViewHolder and does a full bind.
     */
    override fun onBindViewHolder(holder: TwoBigCardViewHolder, item: BaseHomeRecommendCard.TwoBigCard, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            holder.bind(item, false)
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    inner class TwoBigCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemsRecycler: RecyclerView = itemView.findViewById(R.id.H)
        private val replaceLayout: LinearLayout = itemView.findViewById(R.id.a)
        private val replaceIcon: ImageView = itemView.findViewById(R.id.I)
        private val titleView: TextView = itemView.findViewById(R.id.j)
        private val moreLayout: TextView = itemView.findViewById(R.id.l)
        private val moreIcon: ImageView = itemView.findViewById(R.id.w)
        private val adapter: MultiTypeAdapter = MultiTypeAdapter()
        /**
         * This is the same list instance that init assigns to adapter.items. Clearing and
         * refilling it changes the adapter's data in place, so notifyDataSetChanged must follow.
         */
        private val itemData: ArrayList<BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem> = ArrayList()

        fun bind(model: BaseHomeRecommendCard.TwoBigCard, bindItem: Boolean) {
            if (model.title.isNullOrEmpty().not()) {
                titleView.visibility = View.VISIBLE
                titleView.text = model.title
            } else {
                titleView.visibility = View.GONE
            }
            model.more?.let {
                moreLayout.visibility = View.VISIBLE
                moreLayout.tag = it
                moreLayout.setOnClickListener(moreClickCallback)
                moreIcon.visibility = View.VISIBLE
            } ?: kotlin.run {
                moreLayout.visibility = View.GONE
                moreIcon.visibility = View.GONE
            }
            itemData.clear()
            // If items is null, the list becomes empty and the grid shows nothing.
            itemData.addAll(model.items?.toList().orEmpty())
            adapter.notifyDataSetChanged()
            if (bindItem) {
                if (model.isSupportReplace) {
                    replaceLayout.visibility = View.VISIBLE
                    replaceLayout.tag = model
                    // Every click restarts the rotation from an explicit 0 to -180 degrees over
                    // 500 ms. The icon therefore snaps back to 0 before turning again instead of
                    // adding to its last angle.
                    replaceLayout.setOnClickListener {
                        replaceClickCallback.invoke(it)
                        val valueAnimator = ObjectAnimator.ofFloat(
                            replaceIcon,
                            "rotation",
                            0f,
                            -180f
                        )
                        valueAnimator.interpolator = LinearInterpolator()
                        valueAnimator.duration = 500
                        valueAnimator.start()
                    }
                } else {
                    replaceLayout.visibility = View.GONE
                }
            }
        }

        init {
            // Two spans means even adapter positions fall in the left column and odd ones in the
            // right, which is what GridSpacingDecoration assumes.
            itemsRecycler.layoutManager = GridLayoutManager(itemView.context, 2)
            val twoBigCardItemAdapter = TwoBigCardItemAdapter().also {
                // Width is the screen width minus two side margins (BaseUiR.dimen.r) minus one
                // column gap (R.dimen.b), halved with integer division. For example, a 1080 px
                // screen with r = 30 and b = 20 gives (1080 − 60 − 20) / 2 = 500. This runs before
                // any item holder is created, so each holder copies the final value.
                it.itemWidth = (ScreenUtils.getScreenWidth() - itemView.resources.getDimension(BaseUiR.dimen.r).toInt() * 2 - itemView.context.resources.getDimension(R.dimen.b).toInt()) / 2
            }
            adapter.register(BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem::class.java, twoBigCardItemAdapter)
            adapter.items = itemData
            itemsRecycler.adapter = adapter
            itemsRecycler.addItemDecoration(GridSpacingDecoration(itemView, this))
        }

        inner class GridSpacingDecoration(
            itemView: View,
            private val holder: TwoBigCardViewHolder
        ) : RecyclerView.ItemDecoration() {
            private val horizontalSpacing = itemView.context.resources.getDimension(R.dimen.b).toInt()
            private val bottomSpacing = itemView.context.resources.getDimension(R.dimen.a).toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // For a view with no adapter position this returns -1, and -1 % 2 is -1, so such a
                // view takes the right-column branch.
                val position = holder.itemsRecycler.getChildAdapterPosition(view)
                // Each side of the gap gets half of the spacing. With horizontalSpacing 20, the
                // left item gets 10 on its right and the right item gets 10 on its left, so the
                // total gap matches the gap subtracted in the width calculation.
                if (position % 2 == 0) {
                    outRect.left = 0
                    outRect.right = horizontalSpacing / 2
                } else {
                    outRect.left = horizontalSpacing / 2
                    outRect.right = 0
                }
                outRect.top = 0
                outRect.bottom = bottomSpacing
            }
        }
    }

    private inner class TwoBigCardItemAdapter : ItemViewBinder<BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem, TwoBigCardItemAdapter.TwoBigCardItemViewHolder>() {
        /**
         * Defaults to 0. Holders read it only at construction, so it must be set before the first
         * onCreateViewHolder, as the outer holder's init does.
         */
        var itemWidth: Int = 0
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TwoBigCardItemViewHolder {
            return TwoBigCardItemViewHolder(inflater.inflate(R.layout.I, parent, false))
        }

        override fun onBindViewHolder(holder: TwoBigCardItemViewHolder, item: BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem) {
            bindItem(holder, item)
        }

        fun bindItem(holder: TwoBigCardItemViewHolder, item: BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem) {
            holder.bind(item)
        }

        inner class TwoBigCardItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val coverImage: SimpleDraweeView = itemView.findViewById(R.id.L)
            private val titleView: TextView = itemView.findViewById(R.id.c0)
            private val subTitleView: TextView = itemView.findViewById(R.id.Z)
            private val superscriptImageLayout: ImageView = itemView.findViewById(R.id.B)
            private val superscriptImage: SimpleDraweeView = itemView.findViewById(R.id.A)
            private val subScriptView: TextView = itemView.findViewById(R.id.b0)
            private val imageWidth: Int = itemWidth
            /**
             * The cover is requested as a square of one column's width.
             */
            private val imageHeight: Int = imageWidth

            fun bind(item: BaseHomeRecommendCard.TwoBigCard.TwoBigCardItem) {
                FrescoImageLoader.loadImage(coverImage, imageWidth, imageHeight, item.imageUrl)
                titleView.text = item.title
                subTitleView.text = item.subTitle
                // The superscript layout and image are shown or hidden together, based only on
                // whether the URL string is non-empty.
                if (!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptImageLayout.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE
                    superscriptImage.setImageURI(item.superscript_image)
                } else {
                    superscriptImageLayout.visibility = View.GONE
                    superscriptImage.visibility = View.GONE
                }
                // A subscript object with empty or null words hides the view, the same as a
                // missing subscript.
                if (item.subscript != null && !TextUtils.isEmpty(item.subscript?.words)) {
                    subScriptView.visibility = View.VISIBLE
                    subScriptView.text = item.subscript?.words
                } else {
                    subScriptView.visibility = View.GONE
                }
                // The tag and listener are set again on every bind because recycled holders are
                // reused for other items.
                itemView.tag = item
                itemView.setOnClickListener(itemClickCallback)
            }
        }
    }
}
