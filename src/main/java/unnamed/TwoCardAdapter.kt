/*
 * Binds a home-recommend TwoCard into a view that shows an optional title, an optional "more"
 * link, a two-column grid of items and an optional replace button. Each outer holder owns a
 * MultiTypeAdapter and a mutable item list that the adapter holds by reference, so every bind
 * clears and refills that list and then notifies the adapter. A nested binder draws each grid item
 * at a width computed once per outer holder from the screen width. Clicks on more, replace and
 * items are passed to the constructor callbacks with the clicked view, whose tag holds the More,
 * the card or the item.
 */
package unnamed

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
 * 首页推荐 TwoCard卡片 Adapter
 * @param itemClickCallback 子View 的点击事件。
 * @param moreClickCallback more 事件的点击事件。
 */
class TwoCardAdapter(itemClickCallback: (View) -> Unit,
                     moreClickCallback: (View) -> Unit, replaceClickCallback: (View) -> Unit) : ItemViewBinder<BaseHomeRecommendCard.TwoCard, TwoCardAdapter.TwoCardViewHolder>() {

    /**
     * Each callback receives only the clicked view, so handlers read the bound object from the
     * view's tag set during binding.
     */
    val itemClick: (View) -> Unit
    val moreClick: (View) -> Unit
    val replaceClick: (View) -> Unit

    init {
        this.itemClick = itemClickCallback
        this.moreClick = moreClickCallback
        this.replaceClick = replaceClickCallback
    }

    override fun onBindViewHolder(holder: TwoCardViewHolder, item: BaseHomeRecommendCard.TwoCard) {
        bindItem(holder, item);
    }

    override fun onBindViewHolder(holder: TwoCardViewHolder, item: BaseHomeRecommendCard.TwoCard, payloads: List<Any>) {
        bindItemWithPayloads(holder, item, payloads);
    }

    /**
     * A full bind passes needReplace true, so the replace button's visibility, tag and listener
     * are set here.
     */
    fun bindItem(holder: TwoCardViewHolder, card: BaseHomeRecommendCard.TwoCard) {
        holder.bindCard(card, true);
    }

    /**
     * Non-empty payloads rebind with needReplace false, which leaves the replace button as the
     * last full bind set it. Empty payloads go to the base method, which in multitype falls back
     * to the two-argument bind, that is, a full bind.
     */
    fun bindItemWithPayloads(holder: TwoCardViewHolder, card: BaseHomeRecommendCard.TwoCard, payloads: List<Any>) {
        if(payloads.isNotEmpty()) {
            holder.bindCard(card, false);
        }else {
            super.onBindViewHolder(holder, card, payloads)
        }
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup): TwoCardViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return TwoCardViewHolder(inflater.inflate(R.layout.d, viewGroup, false));
    }

    inner class TwoCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView //标题
        private val moreView: TextView //更多控件。
        private val moreIcon: ImageView//更多控件。
        private val itemsRecycler: RecyclerView //二选一的条目按钮。
        private val replaceView: LinearLayout //“换一换”按钮。
        private val expandIcon: ImageView

        private val adapter: MultiTypeAdapter
        /**
         * This is the same list instance given to adapter.items below, so bindCard changes the
         * grid's data by mutating it.
         */
        private val items: MutableList<BaseHomeRecommendCard.TwoCard.TwoCardItem> // items

        init {
            titleView = itemView.findViewById(R.id.j)
            moreView = itemView.findViewById(R.id.l)
            moreIcon = itemView.findViewById(R.id.w)
            itemsRecycler = itemView.findViewById(R.id.H)
            replaceView = itemView.findViewById(R.id.a)
            expandIcon = itemView.findViewById(R.id.I)

            this.adapter = MultiTypeAdapter();
            this.items = ArrayList();

            itemsRecycler.layoutManager = GridLayoutManager(itemView.context, 2)
            val delegate = TwoCardItemDelegate();
            // Half of the screen width after two outer margins and one column gap. Each dimension
            // is truncated to Int. For example, a screen of 1080 with margin 30 and gap 20 gives
            // (1080 - 60 - 20) / 2 = 500.
            val itemWidth = (ScreenUtils.getScreenWidth() - itemView.resources.getDimension(BaseUiR.dimen.r).toInt() * 2 - itemView.context.resources.getDimension(R.dimen.b).toInt()) / 2;
            // This must be set before any item holder is created, because TwoCardItemViewHolder
            // copies itemWidth once in its init.
            delegate.itemWidth = itemWidth;
            adapter.register(BaseHomeRecommendCard.TwoCard.TwoCardItem::class.java, delegate);
            adapter.items = items;
            itemsRecycler.adapter = adapter;
            // Even adapter positions (left column) get half the gap on the right, and odd
            // positions (right column) get it on the left, so the two halves add up to one
            // crossSpace between columns. Every item also gets bottomSpace below it.
            itemsRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val bottomSpace = itemView.context.resources.getDimension(R.dimen.a).toInt();
                // This uses the same dimension as the gap subtracted in itemWidth, so the computed
                // widths match the real column spacing.
                private val crossSpace = itemView.context.resources.getDimension(R.dimen.b).toInt();

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state);
                    val pos = this@TwoCardViewHolder.itemsRecycler.getChildAdapterPosition(view);
                    // A detached view reports position -1. In Kotlin -1 % 2 is -1, so such a view
                    // takes the right-column branch.
                    if(pos % 2 == 0) {
                        outRect.left = 0;
                        outRect.right = crossSpace / 2;
                    }else {
                        outRect.left = crossSpace / 2;
                        outRect.right = 0;
                    }
                    outRect.top = 0;
                    outRect.bottom = bottomSpace;
                }

            })
        }

        /**
         * 绑定卡片内容。
         * @param card 卡片实体对象。
         * @param needReplace 是否需要 换一换。
         */
        fun bindCard(card: BaseHomeRecommendCard.TwoCard, needReplace: Boolean) {
            if (card?.title.isNullOrEmpty()) {
                titleView.visibility = View.GONE;
            }else {
                titleView.visibility = View.VISIBLE;
                titleView.setText(card?.title);
            }

            val more: More? = card?.more;
            if(more != null) {
                moreView.visibility = View.VISIBLE;
                moreView.setTag(more);
                moreView.setOnClickListener { view -> moreClick(view) }
                moreIcon.visibility = View.VISIBLE
            }else {
                moreView.visibility = View.GONE;
                moreIcon.visibility = View.GONE;
            }

            // Clear, addAll and notify must run together. Without notifyDataSetChanged the grid
            // would keep showing the previous card's items. A null items field becomes an empty
            // grid.
            items.clear();
            items.addAll(card?.items?.toList() ?: listOf());
            adapter.notifyDataSetChanged();

            // On a payload bind this block is skipped, so the replace button keeps its earlier
            // visibility and listener.
            if(needReplace) {
                if(card.isSupportReplace) {
                    replaceView.visibility = View.VISIBLE;
                    replaceView.setTag(card);
                    // Every tap creates a new animator from 0 to -180 degrees. The icon therefore
                    // snaps back to 0 and turns half a turn each time, linearly over 500 ms.
                    replaceView.setOnClickListener { view ->
                        replaceClick(view);
                        val animate = ObjectAnimator.ofFloat(expandIcon, "rotation", 0f, -180f);
                        animate.interpolator = LinearInterpolator();
                        animate.duration = 500;
                        animate.start();
                    }
                }else {
                    replaceView.visibility = View.GONE;
                }
            }
        }
    }

    private inner class TwoCardItemDelegate : ItemViewBinder<BaseHomeRecommendCard.TwoCard.TwoCardItem, TwoCardItemDelegate.TwoCardItemViewHolder>() {
        /**
         * This defaults to 0. Holders created before the outer holder sets it would load images at
         * width and height 0.
         */
        var itemWidth = 0

        override fun onBindViewHolder(holder: TwoCardItemViewHolder, item: BaseHomeRecommendCard.TwoCard.TwoCardItem) {
            bindItem(holder, item)
        }

        fun bindItem(holder: TwoCardItemViewHolder, item: BaseHomeRecommendCard.TwoCard.TwoCardItem) {
            holder.bindCard(item);
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup): TwoCardItemViewHolder {
            return TwoCardItemViewHolder(inflater.inflate(R.layout.J, viewGroup, false));
        }

        inner class TwoCardItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val coverImage: SimpleDraweeView //封面图
            private val titleView: TextView //标题
            private val subtitleView: TextView //子标题
            private val superscriptMark: ImageView //角标
            private val superscriptImage: SimpleDraweeView //角标图片
            private val subscriptView: TextView //下角标文字
            private val imageWidth : Int
            private val imageHeight : Int

            init {
                coverImage = itemView.findViewById(R.id.L)
                titleView = itemView.findViewById(R.id.c0)
                subtitleView = itemView.findViewById(R.id.Z)
                superscriptMark = itemView.findViewById(R.id.B)
                superscriptImage = itemView.findViewById(R.id.A)
                subscriptView = itemView.findViewById(R.id.b0)

                imageWidth = this@TwoCardItemDelegate.itemWidth
                // The height keeps a 164:90 ratio using integer division. A width of 500 gives
                // 45000 / 164 = 274.
                imageHeight = imageWidth * 90 / 164;
            }

            fun bindCard(item: BaseHomeRecommendCard.TwoCard.TwoCardItem) {
                FrescoImageLoader.loadImage(coverImage, imageWidth, imageHeight, item.imageUrl);
                titleView.setText(item.title);
                subtitleView.setText(item.subTitle);

                // The mark and the image are shown or hidden together, and only when
                // superscript_image is non-empty.
                if(!TextUtils.isEmpty(item.superscript_image)) {
                    superscriptMark.visibility = View.VISIBLE
                    superscriptImage.visibility = View.VISIBLE;
                    superscriptImage.setImageURI(item.superscript_image);
                }else {
                    superscriptMark.visibility = View.GONE
                    superscriptImage.visibility = View.GONE;
                }

                // The bottom label appears only when subscript exists and its words are non-empty.
                // Otherwise it is hidden so a recycled view shows no old text.
                if(item.subscript != null && !TextUtils.isEmpty(item.subscript?.words)) {
                    subscriptView.visibility = View.VISIBLE;
                    subscriptView.setText(item.subscript?.words);
                }else {
                    subscriptView.visibility = View.GONE;
                }

                // The tag and listener are reset on every bind, so a recycled view always forwards
                // the item it currently shows to itemClick.
                itemView.setTag(item);
                itemView.setOnClickListener { view -> itemClick(view) }
            }
        }
    }
}
