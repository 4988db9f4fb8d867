/*
 * Shows a home recommendation card as a titled block with one wide item on top and smaller items
 * below in rows of three. The outer binder inflates the card, and its view holder builds a nested
 * three-column grid whose adapter picks the big or small item binder by position. Sizes are worked
 * out once in the holder's init from the screen width, then reused by the item holders and the
 * spacing decoration. The callbacks passed to the constructor get the clicked view, whose tag
 * holds the item, card or "more" value.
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
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.viewmodel.FrescoImageLoader
import com.blankj.utilcode.util.ScreenUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 *@constructor Creates an [ItemViewBinder] for RecyclerView.
 */
class OneBigThreeSmallAdapter(
    val itemClickCallback: (view: View) -> Unit,
    val moreClickCallback: (view: View) -> Unit,
    val replaceClickCallback: (view: View) -> Unit,
) : ItemViewBinder<BaseHomeRecommendCard.OneBigThreeSmallCard, OneBigThreeSmallAdapter.OneBigThreeSmallViewHolder>() {

    /**
     * Holds the card header views and a nested grid; one instance, with its own item list, adapter
     * and decoration, exists per inflated card.
     */
    inner class OneBigThreeSmallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.j)
        private val moreView = itemView.findViewById<TextView>(R.id.l)
        private val moreIconView = itemView.findViewById<ImageView>(R.id.w)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.H)
        private val replaceView = itemView.findViewById<LinearLayout>(R.id.a)
        private val replaceIconView = itemView.findViewById<ImageView>(R.id.I)

        /**
         * The binders registered with this adapter in init decide the big or small layout for each
         * position.
         */
        private val adapter = MultiTypeAdapter()

        /**
         * Lets position 0 take all 3 columns so the big item fills a row, while every later item
         * takes one column and three share a row.
         */
        private inner class CardSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (position) {
                    0 -> 3
                    else -> 1
                }
            }
        }

        /**
         * Gives every item a bottom gap and splits the horizontal gap among the three cells of a
         * small row so each cell loses the same width.
         */
        private inner class CardItemDecoration(view: View, private val holder: OneBigThreeSmallViewHolder) :
            RecyclerView.ItemDecoration() {
            private val verticalSpacing = view.context.resources.getDimension(R.dimen.a).toInt()
            private val horizontalSpacing = view.context.resources.getDimension(R.dimen.b).toInt()
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Reads the position from the holder's grid, which is the same view the decoration
                // is attached to.
                val pos = holder.recyclerView.getChildAdapterPosition(view)

                when (pos) {
                    0 -> {
                        outRect.top = 0
                        outRect.bottom = verticalSpacing
                        outRect.left = 0
                        outRect.right = 0
                    }

                    else -> {
                        // Skips the big item, so newPos is the column of a small item; position 4
                        // gives (4 - 1) % 3 = 0, the left column.
                        val newPos = (pos - 1) % 3
                        // With horizontalSpacing 30 the three columns get 0+20, 10+10 and 20+0, so
                        // each loses 20 and the two gaps are 30 wide. A position of -1 gives -2
                        // here, which matches no branch, so left and right keep the values set by
                        // super.
                        when (newPos) {
                            0 -> {
                                outRect.left = 0
                                outRect.right = horizontalSpacing * 2 / 3
                            }

                            1 -> {
                                outRect.left = horizontalSpacing / 3
                                outRect.right = horizontalSpacing / 3
                            }

                            2 -> {
                                outRect.left = horizontalSpacing * 2 / 3
                                outRect.right = 0
                            }
                        }
                        outRect.top = 0
                        outRect.bottom = verticalSpacing
                    }
                }
            }
        }

        /**
         * The adapter is given this list once in init; bind refills it in place and then notifies
         * the adapter, rather than handing it a new list.
         */
        private val items =
            ArrayList<BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem>()

        init {
            val layoutManager = GridLayoutManager(itemView.context, 3)
            layoutManager.spanSizeLookup = CardSpanSizeLookup()
            recyclerView.layoutManager = layoutManager

            val bigDel = BigItemDelegate()
            val smallDel = SmallItemDelegate()

            // The grid is assumed to span the screen width minus the base dimension on both sides;
            // this width is not measured from the view.
            val recyclerWidth = ScreenUtils.getScreenWidth() - itemView.resources.getDimension(
                com.sysato.comic.base.ui.R.dimen.r
            ).toInt() * 2
            // Widths must be set before the grid creates any item holder, because each holder
            // copies width into imageWidth when it is built.
            bigDel.width = recyclerWidth
            // Subtracts the two horizontal gaps the decoration takes from a row; with a width of
            // 1000 and spacing 30 each small image is 940 / 3 = 313 px wide.
            smallDel.width = (recyclerWidth - itemView.context.resources.getDimension(R.dimen.b).toInt() * 2) / 3

            // The linker receives the adapter position, so only the first item of a card uses the
            // big layout and all others use the small one.
            adapter.register(BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem::class)
                .to(bigDel, smallDel).withKotlinClassLinker { index, _ ->
                    if (index == 0) {
                        BigItemDelegate::class
                    } else {
                        SmallItemDelegate::class
                    }
                }

            adapter.items = items
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(CardItemDecoration(itemView, this))
        }

        /**
         * Refreshes the header and the grid on every call; when fullBind is false it returns
         * before the replace button is touched.
         */
        fun bind(
            card: BaseHomeRecommendCard.OneBigThreeSmallCard,
            fullBind: Boolean,
        ) {
            if (card.title.isNullOrEmpty()) {
                titleView.isVisible = false
            } else {
                titleView.isVisible = true
                titleView.text = card.title
            }

            if (card.more != null) {
                moreView.isVisible = true
                moreView.tag = card.more
                moreView.setOnClickListener(moreClickCallback)
                moreIconView.isVisible = true
            } else {
                moreView.isVisible = false
                moreIconView.isVisible = false
            }

            items.clear()
            // Null entries are dropped and a null list gives an empty grid. Because of this
            // filtering, the first non-null item is the one shown big.
            items.addAll(card.items?.filterNotNull() ?: emptyList())

            adapter.notifyDataSetChanged()

            if (!fullBind) {
                return
            }
            // The replace view keeps the card as its tag so the callback can tell which card to
            // replace.
            if (card.isSupportReplace) {
                replaceView.isVisible = true
                replaceView.tag = card
                replaceView.setOnClickListener {
                    this@OneBigThreeSmallAdapter.replaceClickCallback.invoke(it)
                    // 旋转动画
                    val rotationAnim = ObjectAnimator.ofFloat(replaceIconView, "rotation", 0f, -180f)
                    rotationAnim.interpolator = LinearInterpolator()
                    rotationAnim.duration = 500
                    rotationAnim.start()
                }
            } else {
                replaceView.isVisible = false
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OneBigThreeSmallViewHolder {
        val view = inflater.inflate(R.layout.d, parent, false)
        return OneBigThreeSmallViewHolder(view)
    }

    /**
     * A full bind with no payload also sets up the replace button.
     */
    override fun onBindViewHolder(
        holder: OneBigThreeSmallViewHolder,
        item: BaseHomeRecommendCard.OneBigThreeSmallCard,
    ) {
        holder.bind(item, true)
    }

    override fun onBindViewHolder(
        holder: OneBigThreeSmallViewHolder,
        item: BaseHomeRecommendCard.OneBigThreeSmallCard,
        payloads: List<Any>,
    ) {
        // A non-empty payload rebinds only the title, the "more" link and the items, leaving the
        // replace view as it was. An empty one falls through to the base binder, which calls the
        // two-argument bind and so does a full bind.
        if (payloads.isNotEmpty()) {
            holder.bind(item, false)
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    inner class BigItemDelegate : ItemViewBinder<BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem, BigItemDelegate.BigItemHolder>() {
        /**
         * Set by the card holder's init to the full grid width; it stays 0 until then.
         */
        var width: Int = 0

        inner class BigItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.L)
            private val titleView = itemView.findViewById<TextView>(R.id.c0)
            private val subtitleView = itemView.findViewById<TextView>(R.id.Z)
            private val superscriptBadgeView = itemView.findViewById<ImageView>(R.id.B)
            private val superscriptImage = itemView.findViewById<SimpleDraweeView>(R.id.A)
            private val subscriptView = itemView.findViewById<TextView>(R.id.b0)

            private val imageWidth = width
            /**
             * Keeps a 1500:880 aspect ratio with integer division, so a width of 1000 gives a
             * height of 586.
             */
            private val imageHeight = imageWidth * 880 / 1500

            fun bind(item: BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem) {
                // The image is requested at the computed size and not at the view's measured size.
                FrescoImageLoader.loadImage(coverImage, imageWidth, imageHeight, item.imageUrl)
                titleView.text = item.title
                subtitleView.text = item.subTitle
                // The badge and the superscript image are shown or hidden together, depending on
                // whether the superscript URL is empty.
                if (!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptBadgeView.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE
                    superscriptImage.setImageURI(item.superscript_image)
                } else {
                    superscriptBadgeView.visibility = View.GONE
                    superscriptImage.visibility = View.GONE
                }

                // The subscript shows only when it exists and its words are non-empty.
                if (item.subscript != null && !TextUtils.isEmpty(item.subscript.words)) {
                    subscriptView.visibility = View.VISIBLE
                    subscriptView.text = item.subscript.words
                } else {
                    subscriptView.visibility = View.GONE
                }
                // The click callback gets this view and reads the item from its tag.
                itemView.tag = item
                itemView.setOnClickListener(itemClickCallback)
            }
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
        ): BigItemHolder {
            val view = inflater.inflate(R.layout.D, parent, false)
            return BigItemHolder(view)
        }

        override fun onBindViewHolder(
            holder: BigItemHolder,
            item: BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem,
        ) {
            holder.bind(item)
        }
    }

    inner class SmallItemDelegate : ItemViewBinder<BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem, SmallItemDelegate.SmallItemHolder>() {
        /**
         * Set by the card holder's init to one third of the grid width minus the two gaps.
         */
        var width: Int = 0

        inner class SmallItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.L)
            private val titleView = itemView.findViewById<TextView>(R.id.c0)
            private val subtitleView = itemView.findViewById<TextView>(R.id.Z)
            private val superscriptBadgeView = itemView.findViewById<ImageView>(R.id.B)
            private val superscriptImage = itemView.findViewById<SimpleDraweeView>(R.id.A)
            private val subscriptView = itemView.findViewById<TextView>(R.id.b0)

            private val imageWidth = width
            /**
             * Keeps a 160:210 portrait ratio with integer division, so a width of 313 gives a
             * height of 410.
             */
            private val imageHeight = imageWidth * 210 / 160

            fun bind(item: BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem) {
                FrescoImageLoader.loadImage(coverImage, imageWidth, imageHeight, item.imageUrl)
                titleView.text = item.title
                subtitleView.text = item.subTitle
                if (!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptBadgeView.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE
                    superscriptImage.setImageURI(item.superscript_image)
                } else {
                    superscriptBadgeView.visibility = View.GONE
                    superscriptImage.visibility = View.GONE
                }

                if (item.subscript != null && !TextUtils.isEmpty(item.subscript.words)) {
                    subscriptView.visibility = View.VISIBLE
                    subscriptView.text = item.subscript.words
                } else {
                    subscriptView.visibility = View.GONE
                }
                // Same tag-and-callback contract as the big item, so one callback handles both
                // layouts.
                itemView.tag = item
                itemView.setOnClickListener(itemClickCallback)
            }
        }

        override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
        ): SmallItemHolder {
            val view = inflater.inflate(R.layout.E, parent, false)
            return SmallItemHolder(view)
        }

        override fun onBindViewHolder(
            holder: SmallItemHolder,
            item: BaseHomeRecommendCard.OneBigThreeSmallCard.OneBigThreeSmallCardItem,
        ) {
            holder.bind(item)
        }
    }


}
