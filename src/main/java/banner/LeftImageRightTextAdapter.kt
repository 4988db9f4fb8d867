/*
 * Binds a home recommendation card that shows an optional title, an optional "more" link, a
 * vertical list of image-and-text entries and an optional replace control. The outer binder
 * creates one CardViewHolder per card. Each holder owns its own nested MultiTypeAdapter, backed by
 * a list that bind clears and refills, and ItemDelegate binds each entry of that list. Clicks go
 * to the three constructor callbacks, and the data each callback needs is stored in the clicked
 * view's tag. A rebind with payloads refreshes the content but leaves the replace control as the
 * last full bind set it.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.viewmodel.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Each callback receives only the clicked view, so it must read the card, its more object or the
 * entry from view.tag.
 */
class LeftImageRightTextAdapter(
    val itemClickCallback: (View) -> Unit,
    val moreClickCallback: (View) -> Unit,
    val replaceClickCallback: (View) -> Unit
) : ItemViewBinder<BaseHomeRecommendCard.LeftImageRightTextCard, LeftImageRightTextAdapter.CardViewHolder>() {

    override fun onBindViewHolder(holder: CardViewHolder, item: BaseHomeRecommendCard.LeftImageRightTextCard) {
        holder.bind(item, true)
    }

    override fun onBindViewHolder(
        holder: CardViewHolder,
        item: BaseHomeRecommendCard.LeftImageRightTextCard,
        payloads: List<Any>
    ) {
        // Any non-empty payload binds with isBindReplace false, so the replace control keeps its
        // earlier visibility and listener. Empty payloads go to super, which calls the
        // two-argument overload and does a full bind.
        if (payloads.isNotEmpty()) {
            holder.bind(item, false)
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CardViewHolder {
        val v = inflater.inflate(R.layout.d, parent, false)
        return CardViewHolder(v)
    }

    /**
     * This is inner so that entry rows can reach itemClickCallback from the enclosing binder.
     */
    private inner class ItemDelegate : ItemViewBinder<BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem, ItemDelegate.ItemViewHolder>() {

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
            val v = inflater.inflate(R.layout.A, parent, false)
            return ItemViewHolder(v)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, item: BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem) {
            holder.bind(item)
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val image: SimpleDraweeView = itemView.findViewById(R.id.L)
            private val titleView: TextView = itemView.findViewById(R.id.c0)
            private val subTitleView: TextView = itemView.findViewById(R.id.Z)
            private val descriptionView: TextView = itemView.findViewById(R.id.W)
            private val superscriptIconView: ImageView = itemView.findViewById(R.id.B)
            private val superscriptImage: SimpleDraweeView = itemView.findViewById(R.id.A)
            private val subscriptView: TextView = itemView.findViewById(R.id.b0)

            private var imageWidth = itemView.resources.getDimension(R.dimen.c).toInt()
            /**
             * The height keeps a 160:210 ratio using integer division. For example, a width of 100
             * gives 21000 / 160 = 131.
             */
            private var imageHeight = imageWidth * 210 / 160

            fun bind(item: BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem) {
                FrescoImageLoader.loadImage(image, imageWidth, imageHeight, item.imageUrl)
                titleView.text = item.title
                subTitleView.text = item.subTitle
                descriptionView.text = item.description
                // The badge icon and the badge image are shown or hidden together, depending on
                // whether a badge URL is present.
                if (!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptIconView.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE
                    superscriptImage.setImageURI(item.superscript_image)
                } else {
                    superscriptIconView.visibility = View.GONE
                    superscriptImage.visibility = View.GONE
                }
                // The subscript is hidden both when the object is null and when its words are
                // empty.
                if (item.subscript == null || TextUtils.isEmpty(item.subscript?.words)) {
                    subscriptView.visibility = View.GONE
                } else {
                    subscriptView.visibility = View.VISIBLE
                    subscriptView.text = item.subscript?.words
                }
                // The tag is set on every bind, so a recycled row reports its current entry to
                // itemClickCallback.
                itemView.tag = item
                itemView.setOnClickListener(itemClickCallback)
            }
        }
    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.j)
        private val moreView: TextView = itemView.findViewById(R.id.l)
        private val moreIconView: ImageView = itemView.findViewById(R.id.w)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.H)
        private val replaceView: LinearLayout = itemView.findViewById(R.id.a)
        private val arrowView: ImageView = itemView.findViewById(R.id.I)

        /**
         * Every holder builds its own adapter and ItemDelegate, so nested lists in different cards
         * do not share state.
         */
        private val adapter = MultiTypeAdapter().apply {
            register(BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem::class.java, ItemDelegate())
        }

        private val items: MutableList<BaseHomeRecommendCard.LeftImageRightTextCard.LeftImageRightTextCardItem> = mutableListOf()

        init {
            recyclerView.apply {
                layoutManager = LinearLayoutManager(itemView.context)
                // This hands the holder's items list to the nested adapter. bind then mutates that
                // list in place instead of assigning a new one.
                adapter = this@CardViewHolder.adapter.apply { this.items = this@CardViewHolder.items }
                addItemDecoration(CardItemDecoration(itemView))
            }
        }

        fun bind(card: BaseHomeRecommendCard.LeftImageRightTextCard, isBindReplace: Boolean) {
            if (card.title.isNullOrEmpty()) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = card.title
            }
            if (card.more != null) {
                moreView.visibility = View.VISIBLE
                moreView.tag = card.more
                moreView.setOnClickListener(moreClickCallback)
                moreIconView.visibility = View.VISIBLE
            } else {
                moreView.visibility = View.GONE
                moreIconView.visibility = View.GONE
            }
            items.run {
                clear()
                // Null card items produce an empty list, so the card shows no rows.
                addAll(card.items?.toMutableList() ?: emptyList())
            }
            // A full refresh is needed because the whole list is replaced, not edited.
            adapter.notifyDataSetChanged()

            if (isBindReplace) {
                if (card.isSupportReplace) {
                    replaceView.visibility = View.VISIBLE
                    replaceView.tag = card
                    // On each click the callback runs first, then the arrow rotates from 0 to -180
                    // degrees over 500 ms. Because the animation always starts at 0, a second
                    // click snaps the arrow back before it turns again.
                    replaceView.setOnClickListener {
                        replaceClickCallback(it)
                        val animator = ObjectAnimator.ofFloat(arrowView, "rotation", 0f, -180f)
                        animator.interpolator = LinearInterpolator()
                        animator.duration = 500L
                        animator.start()
                    }
                } else {
                    replaceView.visibility = View.GONE
                }
            }
        }

        /**
         * Sets the vertical gaps between entries. The top offset is always zero, the last entry
         * gets the full spacing and every other entry gets half.
         */
        private inner class CardItemDecoration(itemView: View) : RecyclerView.ItemDecoration() {
            private val spacing = itemView.context.resources.getDimension(R.dimen.a).toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                // If the view has no adapter position, the result is -1 and never equals the last
                // index, so that view gets half spacing. For example, with 3 entries and a spacing
                // of 16, positions 0 and 1 get 8 and position 2 gets 16.
                val itemPosition = recyclerView.getChildAdapterPosition(view)
                val totalCount = state.itemCount
                outRect.top = 0

                // The totalCount > 0 check keeps an empty state from matching position -1.
                if (totalCount > 0 && itemPosition == totalCount - 1) {
                    // 最后一个item添加底部间距
                    outRect.bottom = spacing
                } else {
                    outRect.bottom = spacing / 2
                }
            }
        }
    }
}
