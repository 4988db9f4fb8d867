/*
 * Renders a recommend card with a title, an optional more link, an optional replace button and a
 * three-column grid of cover items. The outer binder passes each ThreeCard to
 * ThreeCardHolder.bindCard. The holder owns a nested RecyclerView whose MultiTypeAdapter binds
 * each item through ThreeCardItemDelegate, and GridSpacingDecoration spaces the grid cells. Clicks
 * go out through the three constructor callbacks. Each clicked view's tag holds the item, the more
 * data or the card, so a listener can read the model from the view alone.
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
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard.ThreeCard
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Every holder this binder creates shares the three callbacks, including the nested item holders,
 * which reach itemClickCallback through the inner class chain.
 */
class ThreeCardAdapter(
    val itemClickCallback: (View) -> Unit,
    val moreClickCallback: (View) -> Unit,
    val replaceClickCallback: (View) -> Unit
) : ItemViewBinder<ThreeCard, ThreeCardAdapter.ThreeCardHolder>() {


    override fun onBindViewHolder(holder: ThreeCardHolder, item: ThreeCard) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(holder: ThreeCardHolder, item: ThreeCard, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads)
    }

    fun bindItem(holder: ThreeCardHolder, item: ThreeCard) {
        holder.bindCard(item, isRefreshType = true)
    }

    /**
     * A non-empty payload list means a partial update: bindCard runs with isRefreshType false, so
     * the replace button keeps its visibility, tag and listener from the last full bind. With no
     * payloads the base binder takes over, and it does a full bind through the two-argument
     * onBindViewHolder.
     */
    fun bindItemWithPayloads(holder: ThreeCardHolder, item: ThreeCard, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            holder.bindCard(item, isRefreshType = false)
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ThreeCardHolder {
        var view2 = inflater.inflate(R.layout.d, parent, false)
        var holder = ThreeCardHolder(view2)
        return holder
    }

    /**
     * Binds one cover in the nested grid. cardWidth must be set before the first holder is
     * created, because each holder copies it into coverWidth only at construction, so a later
     * change does not resize existing holders.
     */
    private inner class ThreeCardItemDelegate : ItemViewBinder<ThreeCard.ThreeCardItem, ThreeCardItemDelegate.ThreeCardItemHolder>() {
        var cardWidth: Int = 0

        override fun onBindViewHolder(holder: ThreeCardItemHolder, item: ThreeCard.ThreeCardItem) {
            bindThreeCardItem(holder, item)
        }

        fun bindThreeCardItem(holder: ThreeCardItemHolder, item: ThreeCard.ThreeCardItem) {
            holder.bindData(item)
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ThreeCardItemHolder {
            var view2 = inflater.inflate(R.layout.H, parent, false)
            var holder = ThreeCardItemHolder(view2)
            return holder
        }

        inner class ThreeCardItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.L)
            private val titleView = itemView.findViewById<TextView>(R.id.c0)
            private val subTitleView = itemView.findViewById<TextView>(R.id.Z)
            private val superscriptBadge = itemView.findViewById<ImageView>(R.id.B)
            private val superscriptImage = itemView.findViewById<SimpleDraweeView>(R.id.A)
            private val subscriptView = itemView.findViewById<TextView>(R.id.b0)
            private var coverWidth = cardWidth
            /**
             * Cover height keeps a 160:210 ratio with integer division, e.g. width 332 gives 332 *
             * 210 / 160 = 435.
             */
            private var coverHeight = coverWidth * 210 / 160

            fun bindData(item: ThreeCard.ThreeCardItem) {
                FrescoImageLoader.loadImage(coverImage, coverWidth, coverHeight, item.imageUrl)
                titleView.text = item.title
                subTitleView.text = item.subTitle

                // The badge and the superscript image are shown or hidden together, driven only by
                // superscript_image; a null or empty URL hides both.
                if (!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptBadge.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE
                    superscriptImage.setImageURI(item.superscript_image)
                } else {
                    superscriptBadge.visibility = View.GONE
                    superscriptImage.visibility = View.GONE
                }

                // The null check comes first because words is read from subscript, which may be
                // absent.
                if (item.subscript != null && !TextUtils.isEmpty(item.subscript.words)) {
                    subscriptView.visibility = View.VISIBLE
                    subscriptView.text = item.subscript.words
                } else {
                    subscriptView.visibility = View.GONE
                }

                // The tag is rewritten on every bind, so a recycled view always reports its
                // current item to itemClickCallback.
                itemView.tag = item
                itemView.setOnClickListener {
                    itemClickCallback(it)
                }
            }
        }
    }

    inner class ThreeCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.j)
        private val moreView = itemView.findViewById<TextView>(R.id.l)
        private val moreArrow = itemView.findViewById<ImageView>(R.id.w)
        /**
         * Not private so that GridSpacingDecoration can look up child adapter positions in this
         * list.
         */
        val itemList = itemView.findViewById<RecyclerView>(R.id.H)
        private val replaceButton = itemView.findViewById<LinearLayout>(R.id.a)
        private val replaceIcon = itemView.findViewById<ImageView>(R.id.I)

        private val innerAdapter = MultiTypeAdapter()
        /**
         * Shared by reference with innerAdapter, so bindCard changes it in place and must notify
         * the adapter after each change.
         */
        private lateinit var innerItems: ArrayList<ThreeCard.ThreeCardItem>

        init {
            this.itemList.layoutManager = GridLayoutManager(itemView.context, 3)
            this.innerItems = ArrayList<ThreeCard.ThreeCardItem>()
            // Screen width minus twice dimen r and twice dimen b, split in three, e.g. (1080 - 2*30 -
            // 2*12) / 3 = 332.
            var cardWidth = (ScreenUtils.getScreenWidth() -
                    itemView
                        .resources
                        .getDimension(com.sysato.comic.base.ui.R.dimen.r)
                        .toInt() * 2 - itemView.context.resources.getDimension(R.dimen.b).toInt() * 2) / 3
            var innerAdapterDelegate = ThreeCardItemDelegate()
            // Set before registering and before any item holder exists, since holders read
            // cardWidth only when they are constructed.
            innerAdapterDelegate.cardWidth = cardWidth
            innerAdapter.register(ThreeCard.ThreeCardItem::class.java, innerAdapterDelegate)
            innerAdapter.items = innerItems
            itemList.adapter = innerAdapter
            // Added once per holder here, because adding it on each bind would stack the offsets.
            itemList.addItemDecoration(
                GridSpacingDecoration(itemView, this)
            )

        }

        /**
         * The title, more link and grid items are always refreshed. The replace button is
         * configured only when isRefreshType is true, so payload updates leave it as it was.
         */
        fun bindCard(card: ThreeCard, isRefreshType: Boolean) {
            if (!card.title.isNullOrEmpty()) {
                titleView.visibility = View.VISIBLE
                titleView.text = card.title
            } else {
                titleView.visibility = View.GONE
            }
            var more = card.more
            if (more != null) {
                moreView.visibility = View.VISIBLE
                moreView.tag = more
                moreView.setOnClickListener {
                    moreClickCallback(it)
                }
                moreArrow.visibility = View.VISIBLE
            } else {
                moreView.visibility = View.GONE
                moreArrow.visibility = View.GONE
            }
            // A null item list becomes empty and clears the grid.
            innerItems.clear()
            innerItems.addAll(card.items?.toList() ?: emptyList())
            innerAdapter.notifyDataSetChanged()

            if (isRefreshType) {
                if (card.isSupportReplace) {
                    replaceButton.visibility = View.VISIBLE
                    replaceButton.tag = card
                    // Each click reports the button, whose tag is the card, then spins the icon
                    // from 0 to -180 degrees over 500 ms. Every spin starts at 0, so the icon
                    // snaps back before it turns.
                    replaceButton.setOnClickListener {
                        replaceClickCallback(it)
                        var animator = ObjectAnimator.ofFloat(replaceIcon, "rotation", 0f, -180f)
                        animator.interpolator = LinearInterpolator()
                        animator.duration = 500
                        animator.start()
                    }
                } else {
                    replaceButton.visibility = View.GONE
                }
            }


        }
    }

    /**
     * Splits the margin so every column gets the same total horizontal offset, two thirds of the
     * margin, and adjacent cells end up one full margin apart.
     */
    class GridSpacingDecoration(view: View,private val holder: ThreeCardHolder) : RecyclerView.ItemDecoration() {
        
        private val marginBottom =
            view.context.resources.getDimension(R.dimen.a).toInt()
        private val marginStart =
            view.context.resources.getDimension(R.dimen.b).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Gives the column index from the adapter position. With a margin of 12: column 0 gets
            // 0 left and 8 right, column 1 gets 4 and 4, and column 2 gets 8 and 0, so each gap is
            // 8 + 4 = 12. A child with no adapter position yields -1, matches no branch and keeps
            // the zero sides set by the base call.
            var childPosition = holder.itemList.getChildAdapterPosition(view) % 3
            when (childPosition) {
                0 -> {
                    outRect.left = 0
                    outRect.right = marginStart * 2 / 3
                }

                1 -> {
                    outRect.left = marginStart / 3
                    outRect.right = marginStart / 3
                }

                2 -> {
                    outRect.left = marginStart * 2 / 3
                    outRect.right = 0
                }
            }
            outRect.top = 0
            // Every cell gets the same bottom spacing, the last row included.
            outRect.bottom = marginBottom
        }
    }


}
