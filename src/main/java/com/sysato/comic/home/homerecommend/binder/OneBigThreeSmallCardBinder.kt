/*
 * Shows a home recommendation card with a header, a nested grid of card items and an optional
 * replace button. The outer ViewHolder's init builds a three-column GridLayoutManager, two inner
 * binders and a spacing decoration. On each bind, bindCard fills the header and refills the items
 * list in place. Position 0 of the grid uses BigCardBinder across all three columns, and every
 * later position uses SmallCardBinder in one column. Clicks go to the three constructor callbacks,
 * and the clicked view's tag carries the data they need.
 */
package com.sysato.comic.home.homerecommend.binder

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.p_2
import com.drakeet.multitype.a_2
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.home.R
import imageloader.CardImageLoader
import model.HomeRecommendData.HomeRecommendCard
import u3.b_2
import u3.e_2

/**
 * Each callback receives only the clicked view. Item clicks carry a CardItem in the view's tag,
 * more clicks carry the card's moreInfo, and replace clicks carry the whole card.
 */
class OneBigThreeSmallCardBinder(
    val itemClickCallback: (view: View) -> Unit,
    val moreClickCallback: (view: View) -> Unit,
    val replaceClickCallback: (view: View) -> Unit
) : b_2<HomeRecommendCard, OneBigThreeSmallCardBinder.ViewHolder>() {

    override fun h(holder: ViewHolder, item: HomeRecommendCard) {
        // Passes isInit true, so this path also sets up the replace button.
        holder.bindCard(item, true)
    }

    override fun i(
        holder: ViewHolder,
        item: HomeRecommendCard,
        payloads: MutableList<Any>
    ) {
        // A non-empty payloads list rebinds with isInit false, so the replace button keeps the
        // visibility, tag and listener from the last full bind. An empty list is handed to super.i
        // instead.
        if (payloads.isNotEmpty()) {
            holder.bindCard(item, false)
        } else {
            super.i(holder, item, payloads)
        }
    }

    override fun j(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.home_common_card_binder, parent, false))
    }

    inner class BigCardBinder :
        b_2<HomeRecommendCard.CardItem, BigCardBinder.BigCardViewHolder>() {
        /**
         * The outer ViewHolder sets this before any BigCardViewHolder is created. Each holder
         * copies it once in its init, so a later change only reaches holders created after it.
         */
        var itemWidth = 0

        override fun j(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): BigCardViewHolder {
            return BigCardViewHolder(
                inflater.inflate(
                    R.layout.home_one_big_three_small_card_item_big_binder,
                    parent,
                    false
                )
            )
        }

        override fun h(
            holder: BigCardViewHolder,
            cardItem: HomeRecommendCard.CardItem
        ) {
            // The target size comes from the holder's precomputed imageWidth and imageHeight, not
            // from measuring the view.
            CardImageLoader.load(
                holder.coverImage,
                holder.imageWidth,
                holder.imageHeight,
                cardItem.image
            )
            holder.titleText.text = cardItem.title
            holder.subtitleText.text = cardItem.subTitle
            // A null or empty typeIcon hides the badge background and icon together. Both
            // visibility states are set explicitly so a reused view doesn't keep the last item's
            // badge.
            if (!cardItem.typeIcon.isNullOrEmpty()) {
                holder.typeBackground.visibility = View.VISIBLE
                holder.typeIcon.visibility = View.VISIBLE
                holder.typeIcon.setImageURI(cardItem.typeIcon)
            } else {
                holder.typeBackground.visibility = View.GONE
                holder.typeIcon.visibility = View.GONE
            }
            // The tag label shows only when the tag exists and its text is non-empty. Otherwise it
            // is set to GONE.
            if (cardItem.tag != null && !cardItem.tag?.text.isNullOrEmpty()) {
                holder.tagText.visibility = View.VISIBLE
                holder.tagText.text = cardItem.tag?.text
            } else {
                holder.tagText.visibility = View.GONE
            }

            // itemClickCallback gets the card item back from this tag.
            holder.itemView.tag = cardItem
            holder.itemView.setOnClickListener(itemClickCallback)
        }


        inner class BigCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val coverImage: SimpleDraweeView
            val titleText: TextView
            val subtitleText: TextView
            val typeBackground: ImageView
            val typeIcon: SimpleDraweeView
            val tagText: TextView
            var imageWidth = 0
            var imageHeight = 0

            init {
                coverImage = itemView.findViewById(R.id.sdv_image)
                titleText = itemView.findViewById(R.id.tv_title)
                subtitleText = itemView.findViewById(R.id.tv_sub_title)
                typeBackground = itemView.findViewById(R.id.iv_type_bg)
                typeIcon = itemView.findViewById(R.id.iv_type)
                tagText = itemView.findViewById(R.id.tv_tag)
                imageWidth = itemWidth
                // Height keeps an 880:1500 ratio using integer division. For example, width 940
                // gives 940 * 880 / 1500 = 551.
                imageHeight = imageWidth * 880 / 1500
            }
        }
    }

    inner class SmallCardBinder :
        b_2<HomeRecommendCard.CardItem, SmallCardBinder.SmallCardViewHolder>() {
        /**
         * Copied once by each SmallCardViewHolder's init, like BigCardBinder.itemWidth, so it must
         * be set before the adapter creates holders.
         */
        var itemWidth = 0

        override fun j(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): SmallCardViewHolder {
            return SmallCardViewHolder(
                inflater.inflate(
                    R.layout.home_one_big_three_small_card_item_small_binder,
                    parent,
                    false
                )
            )
        }

        override fun h(
            holder: SmallCardViewHolder,
            cardItem: HomeRecommendCard.CardItem
        ) {
            CardImageLoader.load(
                holder.coverImage,
                holder.imageWidth,
                holder.imageHeight,
                cardItem.image
            )
            holder.titleText.text = cardItem.title
            holder.subtitleText.text = cardItem.subTitle
            if (!cardItem.typeIcon.isNullOrEmpty()) {
                holder.typeBackground.visibility = View.VISIBLE
                holder.typeIcon.visibility = View.VISIBLE
                holder.typeIcon.setImageURI(cardItem.typeIcon)
            } else {
                holder.typeBackground.visibility = View.GONE
                holder.typeIcon.visibility = View.GONE
            }

            // Same rule as the big card: a missing tag or empty tag text hides the label.
            if (cardItem.tag != null && !cardItem.tag?.text.isNullOrEmpty()) {
                holder.tagText.visibility = View.VISIBLE
                holder.tagText.text = cardItem.tag?.text
            } else {
                holder.tagText.visibility = View.GONE
            }

            // The CardItem rides on the view tag so the shared itemClickCallback can tell which
            // item was clicked.
            holder.itemView.tag = cardItem
            holder.itemView.setOnClickListener(itemClickCallback)
        }


        inner class SmallCardViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val coverImage: SimpleDraweeView
            val titleText: TextView
            val subtitleText: TextView
            val typeBackground: ImageView
            val typeIcon: SimpleDraweeView
            val tagText: TextView
            var imageWidth = 0
            var imageHeight = 0

            init {
                coverImage = itemView.findViewById(R.id.sdv_image)
                titleText = itemView.findViewById(R.id.tv_title)
                subtitleText = itemView.findViewById(R.id.tv_sub_title)
                typeBackground = itemView.findViewById(R.id.iv_type_bg)
                typeIcon = itemView.findViewById(R.id.iv_type)
                tagText = itemView.findViewById(R.id.tv_tag)
                imageWidth = itemWidth
                // Small covers are taller than wide, at 210:160. For example, width 320 gives 320
                // * 210 / 160 = 420.
                imageHeight = imageWidth * 210 / 160
            }
        }
    }

    /**
     * Holds the header views and the nested grid. items is the same list handed to adapter.i in
     * init, so bindCard refills it instead of replacing it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView =
            itemView.findViewById(R.id.home_item_category_title_view)
        val moreView: TextView = itemView.findViewById(R.id.home_item_more_categoty_view)
        val moreIcon: ImageView = itemView.findViewById(R.id.iv_more)
        val recycler: RecyclerView = itemView.findViewById(R.id.recycler)
        val replaceButton: LinearLayout = itemView.findViewById(R.id.btn_replace)
        val replaceIcon: ImageView = itemView.findViewById(R.id.replace_icon)
        val adapter = e_2()
        val items: ArrayList<Any> = ArrayList()

        /**
         * isInit false skips only the replace-button block; the header and grid are always
         * refreshed.
         */
        fun bindCard(card: HomeRecommendCard, isInit: Boolean) {
            val title = card.title
            // A null or empty title hides the title view rather than showing blank text.
            if (!title.isNullOrEmpty()) {
                titleView.visibility = View.VISIBLE
                titleView.text = card.title
            } else {
                titleView.visibility = View.GONE
            }

            val href = card.moreInfo
            // Only a null moreInfo hides the more link and icon. An empty value still shows them,
            // and it is stored in the tag for moreClickCallback.
            if (href != null) {
                moreView.visibility = View.VISIBLE
                moreView.tag = href
                moreView.setOnClickListener(moreClickCallback)
                moreIcon.visibility = View.VISIBLE
            } else {
                moreView.visibility = View.GONE
                moreIcon.visibility = View.GONE
            }

            // Clears and refills in place and then calls notifyDataSetChanged, so a card with null
            // items leaves an empty grid.
            items.clear()
            items.addAll(card.items?.toList() ?: emptyList())
            adapter.notifyDataSetChanged()

            // update replace
            if (isInit) {
                // The card goes in the button's tag so replaceClickCallback can read which card to
                // replace.
                if (card.isReplaceable) {
                    replaceButton.visibility = View.VISIBLE
                    replaceButton.tag = card
                    replaceButton.setOnClickListener { replaceClickCallback(it) }
                } else {
                    replaceButton.visibility = View.GONE
                }
            }
        }

        init {

            val layoutManager = GridLayoutManager(itemView.context, 3)
            // the first (big) item spans the whole row, the small ones take one column each
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position != 0) {
                        1
                    } else {
                        3
                    }
                }

            }
            recycler.layoutManager = layoutManager

            val bigCardBinder = BigCardBinder()
            val smallCardBinder = SmallCardBinder()
            // getDimension returns a float, and toInt truncates it. For example, if p_2.c()
            // returns 1080 and the padding is 30, then itemWidth is 1080 - 60 = 1020.
            val itemWidth =
                p_2.c() - 2 * itemView.resources.getDimension(
                    R.dimen.base_ui_padding_left_right
                ).toInt()
            // Both widths are assigned before the adapter is attached below, because each view
            // holder reads its binder's itemWidth only once at creation.
            bigCardBinder.itemWidth = itemWidth
            // The small width is a third of itemWidth after removing two middle paddings. For
            // example, 1000 and 30 give (1000 - 60) / 3 = 313.
            smallCardBinder.itemWidth =
                (itemWidth - itemView.context.resources.getDimension(R.dimen.home_item_padding_middle)
                    .toInt() * 2) / 3

            // The result of adapter.f is cast to a_2 so that its binder array and chooser can be
            // set for CardItem.
            val builder = adapter.f<HomeRecommendCard.CardItem>(HomeRecommendCard.CardItem::class.java)
                    as a_2<HomeRecommendCard.CardItem>
            builder.a = arrayOf<b_2<HomeRecommendCard.CardItem, *>>(bigCardBinder, smallCardBinder)
            // Picks the binder class by position only. This matches the span lookup, so the
            // full-width slot always gets the big layout.
            builder.b { position, _ -> if (position == 0) BigCardBinder::class else SmallCardBinder::class }

            adapter.i(items)
            recycler.adapter = adapter
            val paddingBottom = itemView.context.resources.getDimension(R.dimen.home_item_padding_bottom).toInt()
            val paddingMiddle = itemView.context.resources.getDimension(R.dimen.home_item_padding_middle).toInt()
            recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Uses the captured recycler rather than parent, which is the same view here.
                    val pos = recycler.getChildAdapterPosition(view)
                    if (pos == 0) {
                        outRect.top = 0
                        outRect.bottom = paddingBottom
                        outRect.left = 0
                        outRect.right = 0
                    } else {
                        // Gives the small item's column, since small items start at position 1.
                        // For example, position 4 gives (4 - 1) % 3 = 0, the left column.
                        val index = (pos - 1) % 3
                        when (index) {
                            0 -> {
                                outRect.left = 0
                                // Each gap between neighbours adds up to paddingMiddle, and every
                                // column loses the same 2/3 of it. For example, with paddingMiddle
                                // 30 the insets are 0/20, 10/10 and 20/0, so all three columns
                                // have equal content width.
                                outRect.right = paddingMiddle * 2 / 3
                            }
                            1 -> {
                                outRect.left = paddingMiddle * 1 / 3
                                outRect.right = paddingMiddle * 1 / 3
                            }
                            2 ->{
                                outRect.left = paddingMiddle * 2 / 3
                                outRect.right = 0
                            }
                        }
                        // All grid items get the same bottom spacing and no top inset, so rows are
                        // separated only by paddingBottom.
                        outRect.top = 0
                        outRect.bottom = paddingBottom
                    }
                }
            })
        }
    }
}
