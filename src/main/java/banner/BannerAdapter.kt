/*
 * Shows a home-feed banner card that pages through banner images without end and advances by
 * itself, plus an optional "last read" shortcut above it. The outer binder builds one
 * HomeBannerViewHolder per card; the holder owns a ViewPager2 driven by the inner
 * BannerPagerAdapter, and a page-change callback decides when auto-scroll runs. Auto-scroll is a
 * single Runnable posted on itemView. It starts on attach and stops on detach or drag. When the
 * selected page has a GIF background, auto-scroll pauses until the loader reports that the
 * animation finished for the current page.
 */
package banner

import org.greenrobot.eventbus.EventBus
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.comic.util2.SpmReporter
import app.home.viewmodel.FrescoImageLoader
import app.home2.FeatureFlags
import app.navigate.Navigator
import com.blankj.utilcode.util.ScreenUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity as BaseActivity
import com.sysato.comic.home.R
import com.sysato.comic.home.homerecommend.model.BaseHomeRecommendCard
import com.sysato.comic.layouts.HomeShortCutView
import com.sysato.comic.models.ComicDetailResult
import com.rd.PageIndicatorView
import event.CloseBannerEvent
import com.drakeet.multitype.ItemViewBinder

class BannerAdapter(
    val itemClickCallback: (View) -> Unit,
) : ItemViewBinder<BaseHomeRecommendCard.BannerCard, BannerAdapter.HomeBannerViewHolder>() {

    /**
     * A full bind replaces the pager items and refreshes the history shortcut.
     */
    override fun onBindViewHolder(holder: HomeBannerViewHolder, item: BaseHomeRecommendCard.BannerCard) {
        holder.bindCard(item)
        holder.bindHistory(item.comicDetail)
    }

    override fun onBindViewHolder(
        holder: HomeBannerViewHolder,
        item: BaseHomeRecommendCard.BannerCard,
        payloads: List<Any>
    ) {
        // An empty payload list falls back to the full bind above; any payload refreshes only the
        // history shortcut and leaves the pager and its position untouched.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else {
            holder.bindHistory(item.comicDetail)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HomeBannerViewHolder {
        return HomeBannerViewHolder(inflater.inflate(R.layout.home_banner, parent, false))
    }

    /**
     * Starting on attach and removing callbacks on detach keeps a posted page advance from firing
     * while the card is off screen.
     */
    override fun onViewAttachedToWindow(holder: HomeBannerViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.startAutoScroll()
    }

    override fun onViewDetachedFromWindow(holder: HomeBannerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopAutoScroll()
    }

    inner class HomeBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val shortCutView = itemView.findViewById<HomeShortCutView>(R.id.n)
        private val pageIndicator = itemView.findViewById<PageIndicatorView>(R.id.s)
        private val viewPager = itemView.findViewById<ViewPager2>(R.id.e0)
        /**
         * Starts at -1 so no GIF-finished callback can restart scrolling before the first page is
         * selected.
         */
        private var currentPage = -1
        private val adapter = BannerPagerAdapter(object : FrescoImageLoader.OnAnimationFinishedListener {
            override fun onFinished(position: Int) {
                // Passing 0 posts the advance at once, with no 3 second wait, because the GIF has
                // already used up the page's display time.
                if (position == currentPage) startAutoScroll(0)
            }
        })

        /**
         * Adds one to the current item with no bound check; since the pager reports Int.MAX_VALUE
         * items, the step wraps through the real items by modulo.
         */
        private val autoScrollRunnable = Runnable { viewPager.currentItem = viewPager.currentItem + 1 }

        private val width = ScreenUtils.getScreenWidth()

        /**
         * For example, a 1080 px screen gives 1080 * 880 / 692 = 1373 px with integer division.
         */
        private val height = width * 880 / 692

        init {
            // These must be set before the pager adapter is attached, because each page holder
            // copies them into its fields when it is created.
            adapter.bufferWidth = width
            adapter.height = height
            viewPager.adapter = adapter
            viewPager.offscreenPageLimit = 3
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                private var previousState = -1

                // Dragging pauses auto-scroll. The first state after a drag restarts it and
                // records that state, so a later settling-to-idle change does not restart it
                // again.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        previousState = state
                        stopAutoScroll()
                    } else if (previousState == ViewPager2.SCROLL_STATE_DRAGGING) {
                        startAutoScroll()
                        previousState = state
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                    pageIndicator.setSelected(adapter.getRealPosition(position))

                    // Clears every item's autoplay mark, then marks only the newly selected GIF
                    // item with its adapter position, so at most one page animates.
                    val bannerItem = adapter.getBannerItem(position)
                    adapter.bannerItems.forEach {
                        if (it.autoPlayAnimPosition != -1) it.autoPlayAnimPosition = -1
                    }
                    bannerItem.let { item ->
                        if (item.bgImageUrl.contains(".gif")) {
                            item.autoPlayAnimPosition = position
                            stopAutoScroll()
                            // Payload 1 makes the page adapter rerun only bindBannerItem for this
                            // position, so the GIF now loads with autoplay on.
                            adapter.notifyItemChanged(position, 1)
                        } else {
                            startAutoScroll()
                        }
                    }
                }
            })
        }

        fun bindCard(card: BaseHomeRecommendCard.BannerCard) {
            // The indicator count is the real item count, while the pager count is Int.MAX_VALUE;
            // onPageSelected maps between them with getRealPosition.
            pageIndicator.count = card.getBannerItems().size
            adapter.bannerItems = card.getBannerItems()
        }

        fun bindHistory(data: ComicDetailResult.ComicDetail?) {
            // With no detail the shortcut is hidden; while FeatureFlags.enabled is false a detail
            // shows it.
            if (data == null) {
                shortCutView.visibility = View.GONE
                return
            }
            if (!FeatureFlags.enabled) {
                shortCutView.visibility = View.VISIBLE
                shortCutView.setHistory(itemView.context.getString(R.string.home_last_read, data.title, data.lastNaturalEpisode))
                // The detail is kept in the view tag, and the click handler reads it back from the
                // clicked view, not from the bound argument.
                shortCutView.historyView.tag = data
                shortCutView.historyView.setOnClickListener { v ->
                    SpmReporter.reportClick("home_recommend.history_cut.0", null)
                    val historyData = v.tag as ComicDetailResult.ComicDetail
                    if (itemView.context is BaseActivity) {
                        (itemView.context as BaseActivity).openByType(
                            itemView.context,
                            historyData.type,
                            historyData.id,
                            SpmReporter.buildMainSpm("home_recommend.history_cut.0")
                        )
                    }
                    Navigator.openType13(itemView.context, -2)
                }
                shortCutView.iconView.setOnClickListener {
                    // Setting the flag makes later binds take the hiding branch below while it
                    // stays true; the posted CloseBannerEvent informs EventBus subscribers.
                    FeatureFlags.enabled = true
                    shortCutView.visibility = View.GONE
                    EventBus.getDefault().post(CloseBannerEvent())
                }

                shortCutView.isSelected = true
            } else {
                shortCutView.visibility = View.GONE
            }
        }

        // -1 waits before advancing the page, any other value advances at once
        fun startAutoScroll(delay: Long = -1) {
            if (viewPager.adapter == null) return
            // Removing any pending runnable first keeps at most one advance queued, so repeated
            // calls reset the timer and do not stack.
            stopAutoScroll()
            if (delay == -1L) {
                itemView.postDelayed(autoScrollRunnable, 3 * 1000)
            } else {
                itemView.post(autoScrollRunnable)
            }
        }

        fun stopAutoScroll() {
            itemView.removeCallbacks(autoScrollRunnable)
        }
    }

    private inner class BannerPagerAdapter(val gifListener: FrescoImageLoader.OnAnimationFinishedListener) : RecyclerView.Adapter<BannerPagerAdapter.BannerPageViewHolder>() {
        var bufferWidth = 0

        var height = 0

        var bannerItems: List<BaseHomeRecommendCard.BannerCard.BannerItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        fun getBannerItem(position: Int) = bannerItems[getRealPosition(position)]

        /**
         * Maps an endless adapter position to a real index, for example position 7 with 3 items
         * gives 1.
         */
        fun getRealPosition(position: Int) = position % bannerItems.size

        // Endless paging: adapter positions wrap around the real items
        override fun getItemCount(): Int = if (bannerItems.isEmpty()) 0 else Int.MAX_VALUE

        override fun onBindViewHolder(holder: BannerPageViewHolder, position: Int) {
            holder.bindBannerItem(bannerItems[getRealPosition(position)])
        }

        override fun onBindViewHolder(holder: BannerPageViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNullOrEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else {
                // Only payload 1, sent by onPageSelected, triggers a rebind; any other non-empty
                // payload changes nothing.
                if (payloads.contains(1)) {
                    holder.bindBannerItem(bannerItems[getRealPosition(position)])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerAdapter.BannerPagerAdapter.BannerPageViewHolder {
            return BannerPageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_banner_page, parent, false))
        }

        inner class BannerPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val imageView = itemView.findViewById<SimpleDraweeView>(R.id.L)
            private val bgImageView = itemView.findViewById<SimpleDraweeView>(R.id.K)

            /**
             * Read once when the holder is created, so a later change to bufferWidth or height
             * reaches only holders created afterwards.
             */
            private val imageWidth = bufferWidth
            /**
             * For a 1080 px width this is 1080 * 880 / 1500 = 633 px.
             */
            private val imageHeight = imageWidth * 880 / 1500

            private val bgWidth = bufferWidth
            private val bgHeight = height

            fun bindBannerItem(bannerItem: BaseHomeRecommendCard.BannerCard.BannerItem) {
                if (bannerItem.bgImageUrl.isEmpty()) {
                    bgImageView.visibility = View.GONE
                } else {
                    bgImageView.visibility = View.VISIBLE
                    // Autoplay is turned on only for a GIF URL whose item is marked with this
                    // holder's current adapter position; every other case loads with autoplay off
                    // but still passes the listener and position.
                    if (bannerItem.bgImageUrl.contains(".gif") && bannerItem.autoPlayAnimPosition == bindingAdapterPosition) {
                        FrescoImageLoader.loadImage(bgImageView, bgWidth, bgHeight, bannerItem.bgImageUrl, bannerItem.autoPlayAnimPosition == bindingAdapterPosition, bindingAdapterPosition, gifListener)
                    } else {
                        FrescoImageLoader.loadImage(bgImageView, bgWidth, bgHeight, bannerItem.bgImageUrl, false, bindingAdapterPosition, gifListener)
                    }
                }
                if (bannerItem.imageUrl.isEmpty()) {
                    imageView.visibility = View.GONE
                } else {
                    imageView.visibility = View.VISIBLE
                    if (bannerItem.imageUrl.contains(".gif") && bannerItem.autoPlayAnimPosition == bindingAdapterPosition) {
                        FrescoImageLoader.loadImage(imageView, imageWidth, imageHeight, bannerItem.imageUrl, bannerItem.autoPlayAnimPosition == bindingAdapterPosition, bindingAdapterPosition, gifListener)
                    } else {
                        FrescoImageLoader.loadImage(imageView, imageWidth, imageHeight, bannerItem.imageUrl, false, bindingAdapterPosition, gifListener)
                    }
                }
                // The click callback receives this view, and the item is kept in its tag for the
                // callback to read.
                itemView.tag = bannerItem
                itemView.setOnClickListener(itemClickCallback)
            }
        }
    }
}
