/*
 * Binds a home list item that holds a looping poster carousel and a history shortcut.
 * bindViewHolder gives the posters to HomePosterListsAdapter, sets the indicator count, places the
 * ViewPager2 and starts auto-scroll; bindPayloads with any payload refreshes only the shortcut.
 * Auto-scroll is a Runnable posted on the item view that moves one page on and reposts itself. It
 * stops on detach or while the user drags, and starts again on attach or when a drag ends. Each
 * selected page whose real position is in the adapter's positionMap posts clickEvent on the
 * default EventBus.
 */
package com.sysato.comic.apps.fragments.home

import analytics.AnalyticsTracker
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.m_2
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import binder.BaseItemBinder
import checker.ComicTypeChecker
import com.android.billingclient.api.c0_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.r0_2
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.home.R
import com.sysato.comic.layouts.HomeShortCutView
import com.sysato.comic.models.ComicDetailResult
import com.rd.PageIndicatorView
import event.PosterClickEvent
import org.greenrobot.eventbus.EventBus
import poster.HomePosterListItem
import poster.HomePosterListsAdapter

/**
 * clickEvent is one object reused for every post; its listType and posterId are overwritten just
 * before each post.
 */
open class HomePosterListsBinder(var listType: Int, var clickEvent: PosterClickEvent) : BaseItemBinder(), m_2 {

    companion object {
        init {
            r0_2.c("HomePosterListsBinder")
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.home_fragment_home_post_lists, parent, false)
        return PosterViewHolder(view)
    }

    /**
     * data must be a HomePosterListItem and the holder one made by onCreateViewHolder, or the
     * casts throw.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, data: Any) {
        val viewHolder = holder as PosterViewHolder
        val item = data as HomePosterListItem
        val list = item.posters
        viewHolder.pageIndicator.count = list.size
        viewHolder.adapter.posterList = list
        viewHolder.adapter.notifyDataSetChanged()

        // 首次绑定时跳到中间位置；否则对齐到当前这一轮的起点，避免画面跳动
        if (viewHolder.viewPager.currentItem == 0) {
            viewHolder.viewPager.currentItem = list.size * 1000
        } else {
            val currentPositon = viewHolder.viewPager.currentItem - (viewHolder.viewPager.currentItem % list.size)
            val currentItem = viewHolder.viewPager.currentItem
            viewHolder.viewPager.setCurrentItem(currentPositon, false)
        }
        // startAutoScroll removes any pending step first, so rebinding never queues two.
        viewHolder.startAutoScroll()
        viewHolder.bindShortCut(item.historyComic)

    }

    /**
     * Any non-empty payload list counts as a shortcut-only update; the posters and pager position
     * are left untouched.
     */
    override fun bindPayloads(holder: RecyclerView.ViewHolder, data: Any?, payloads: MutableList<Any>) {
        val viewHolder = holder as PosterViewHolder
        val item = data as HomePosterListItem
        if (payloads.isNotEmpty()) {
            viewHolder.bindShortCut(item.historyComic)
        } else {
            super.bindPayloads(holder, data, payloads)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as PosterViewHolder
        viewHolder.startAutoScroll()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as PosterViewHolder
        // Removes the pending step so a detached item stops advancing; onViewAttachedToWindow
        // starts it again.
        viewHolder.autoScrollTask?.let { viewHolder.itemView.removeCallbacks(it) }
    }

    inner class PosterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var viewPager: ViewPager2 = view.findViewById(R.id.view_pager2)
        var shortCutView: HomeShortCutView = view.findViewById(R.id.home_short_cut_view)
        var pageIndicator: PageIndicatorView = view.findViewById(R.id.page_indicator)
        var adapter: HomePosterListsAdapter = HomePosterListsAdapter(listType)
        /**
         * Milliseconds between automatic page advances.
         */
        private var autoScrollDelay: Int = 3000

        /**
         * Each run moves one page forward with a smooth scroll and reposts itself, so it continues
         * until removed from itemView.
         */
        var autoScrollTask: Runnable? = object : Runnable {
            override fun run() {
                viewPager.currentItem = viewPager.currentItem + 1
                startAutoScroll()
            }
        }

        init {
            viewPager.adapter = adapter
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Remembers a drag so auto-scroll restarts only after a user drag ends, not on the
                // settling and idle states of its own page changes.
                private var lastState = -1

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        lastState = state
                        autoScrollTask?.let { itemView.removeCallbacks(it) }
                    } else if (lastState == ViewPager2.SCROLL_STATE_DRAGGING) {
                        startAutoScroll()
                        lastState = state
                    }
                }

                override fun onPageSelected(position: Int) {
                    // positionMap is checked against the real position from getRealPosition. Pages
                    // without an entry post no event but still move the indicator.
                    val positionRealMap = adapter.positionMap
                    val pos = adapter.getRealPosition(position)
                    if (positionRealMap.keys.contains(pos)) {
                        val id = positionRealMap[pos]!!
                        clickEvent.listType = listType
                        clickEvent.posterId = id
                        EventBus.getDefault().post(clickEvent)
                    }
                    pageIndicator.setSelection(adapter.getRealPosition(position))
                }
            })
        }

        fun bindShortCut(detail: ComicDetailResult.ComicDetail?) {
            if (detail == null) {
                shortCutView.visibility = View.GONE
                return
            }

            // c0_2.d is set true by the close button below; once true, each later bind hides the
            // shortcut.
            if (c0_2.d) {
                shortCutView.visibility = View.GONE
                return
            }
            shortCutView.visibility = View.VISIBLE
            shortCutView.setHistory(itemView.context.getString(R.string.home_short_cut_history, detail.name, detail.last_natural_episode))
            // The detail is stored as the tag, so the click listener reads the item bound at click
            // time.
            shortCutView.contentView.tag = detail
            shortCutView.contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsTracker.trackEvent("home_recommend.history_cut.0", null)
                    val item = v.tag as ComicDetailResult.ComicDetail

                    // Natural-episode types, series and books take last_natural_episode instead of
                    // last_episode.
                    var episodeId = item.last_episode
                    if (ComicTypeChecker.isNaturalEpisodeType(item) || ComicTypeChecker.isNaturalEpisodeSeries(item) || ComicTypeChecker.isNaturalEpisodeBook(item)) {
                        episodeId = item.last_natural_episode
                    }

                    // Only a BaseActivity context opens the comic, by type and id with the
                    // history-cut event id; n_2.a runs either way.
                    if (itemView.context is BaseActivity) {
                        (itemView.context as BaseActivity).openByType(
                            itemView.context, item.type, item.id,
                            AnalyticsTracker.buildEventId("home_recommend.history_cut.0")
                        )
                    }

                    n_2.a(itemView.context, -2)
                }
            })

            shortCutView.closeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Sets the flag the check above reads, so later binds keep the shortcut hidden
                    // as well.
                    c0_2.d = true
                    shortCutView.visibility = View.GONE
                }
            })

            shortCutView.isSelected = true
        }

        /**
         * Does nothing before an adapter is set. Otherwise it clears any pending step and posts a
         * fresh one, so each holder queues at most one.
         */
        fun startAutoScroll() {
            if (viewPager.adapter == null) {
                return
            }

            autoScrollTask?.let { itemView.removeCallbacks(it) }
            itemView.postDelayed(autoScrollTask, autoScrollDelay.toLong())
        }
    }
}
