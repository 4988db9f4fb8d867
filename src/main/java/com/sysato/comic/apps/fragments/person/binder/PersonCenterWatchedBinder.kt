/*
 * Binds a summary card for a ComicItem. item.type picks a background drawable and a title string;
 * types 2, 3 and 4 each have their own pair, and type 1 and any other value share one pair. The
 * title text includes a prefix that depends on whether the logged-in user's id equals userId. The
 * first entry of item.list becomes the large cover, and entries 1 to 5 go into a nested grid. That
 * grid uses the five-column, non-scrolling GridLayout and a CoverAdapter whose rows are
 * WatchedViewHolder instances. A null or empty list clears the cover, count, grid and cover click,
 * so a recycled card shows nothing stale.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.account.model.UserInfo
import com.sysato.comic.mine.R
import listener.WatchedItemClickListener
import model.ComicItem
import model.WatchedCover
import u3.b_2
import viewholder.BaseViewHolder
import widget.CoverClickListener
import kotlin.math.min

class PersonCenterWatchedBinder(val userId: Int, val clickCallback: (Int) -> Unit) : b_2<ComicItem, PersonCenterWatchedBinder.ViewHolder>() {

    override fun h(holder: ViewHolder, item: ComicItem) {
        // The "me" prefix is used only when a user is logged in and their id matches userId; a
        // logged-out viewer gets the other prefix.
        val totalPrefix = if (UserInfo.checklogin() && UserInfo.getUser().id == userId) {
            holder.itemView.resources.getString(R.string.mine_person_center_watched_total_me)
        } else {
            holder.itemView.resources.getString(R.string.mine_person_center_watched_total_he)
        }

        val titleText = when(item.type) {
            2 -> {
                holder.mColorBg.setBackgroundResource(R.drawable.mine_person_center_watched_item_video_bg)
                holder.itemView.resources.getString(R.string.mine_person_center_watched_video_title, totalPrefix)
            }
            4 -> {
                holder.mColorBg.setBackgroundResource(R.drawable.mine_person_center_watched_item_audio_bg)
                holder.itemView.resources.getString(R.string.mine_person_center_watched_audio_title, totalPrefix)
            }
            3 -> {
                holder.mColorBg.setBackgroundResource(R.drawable.mine_person_center_watched_item_fiction_bg)
                holder.itemView.resources.getString(R.string.mine_person_center_watched_fiction_title, totalPrefix)
            }
            1 -> {
                holder.mColorBg.setBackgroundResource(R.drawable.mine_person_center_watched_item_comic_bg)
                holder.itemView.resources.getString(R.string.mine_person_center_watched_comic_title, totalPrefix)
            }
            else -> {
                // Any type other than 1 to 4 falls back to the same background and title as type
                // 1.
                holder.mColorBg.setBackgroundResource(R.drawable.mine_person_center_watched_item_comic_bg)
                holder.itemView.resources.getString(R.string.mine_person_center_watched_comic_title, totalPrefix)
            }
        }
        holder.mTitle.text = titleText

        val list = item.list
        if (list != null && list.size > 0) {
            val firstItem = list[0]

            holder.mCover.setImageURI(firstItem.cover)
            holder.mNumber.text = holder.itemView.resources.getString(R.string.mine_person_center_watched_number, item.count)

            // The first entry is shown as the large cover, up to five more go into the grid
            val items = java.util.ArrayList<WatchedCover>()
            // The grid takes list indices 1 up to min(6, size) - 1. A list of 8 gives indices 1 to
            // 5, which is five covers. A list of 3 gives indices 1 and 2. A list of 1 gives an
            // empty grid.
            for (i in 1 until min(6, list.size)) {
                items.add(list[i])
            }

            val ctx = holder.itemView.context
            // A new layout manager and adapter are built on every bind, so the grid always
            // reflects the current item's list.
            holder.mCartoonList.layoutManager = GridLayout(ctx)
            holder.mCartoonList.adapter = CoverAdapter(ctx, items)

            holder.mCover.setOnClickListener(CoverClickListener(firstItem, 3))
        } else {
            holder.mCartoonList.adapter = null
            // The String? cast selects the String overload of setImageURI, because a bare null
            // would be ambiguous between overloads.
            holder.mCover.setImageURI(null as String?)
            holder.mNumber.text = ""
            holder.mCover.setOnClickListener(null)
        }

        // The card-wide click is set in both branches, so it works even when the list is empty.
        holder.mClickView.setOnClickListener(WatchedItemClickListener(item, this, 0))
    }

    override fun j(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.mine_fragment_person_center_watched_item_layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is found once, on first access, and is then cached for the holder's lifetime.
         */
        val mColorBg: View by lazy { itemView.findViewById<View>(R.id.watched_item_color_bg) }
        val mClickView: View by lazy { itemView.findViewById<View>(R.id.watched_item_click_view) }
        val mCover: SimpleDraweeView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.watched_item_cover_view) }
        val mTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.watched_item_title_view) }
        val mNumber: TextView by lazy { itemView.findViewById<TextView>(R.id.watched_item_number_view) }

        val mCartoonList : RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.watched_item_list) }
    }

    /**
     * Five columns hold the grid's maximum of five covers in one row. Disabling vertical scrolling
     * keeps the nested list from scrolling on its own inside the outer list.
     */
    internal inner class GridLayout(context: Context) : GridLayoutManager(context, 5) {
        override fun canScrollVertically(): Boolean = false
    }

    inner class CoverAdapter(private val context: Context, private val items: java.util.ArrayList<WatchedCover>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return WatchedViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_fragment_person_center_watched_item_layout_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only WatchedViewHolder instances.
            val coverViewHolder = holder as WatchedViewHolder
            coverViewHolder.mCover.setImageURI(items[position].cover)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    inner class WatchedViewHolder(view: View) : BaseViewHolder(view) {
        val mCover: SimpleDraweeView by lazy { view.findViewById<SimpleDraweeView>(R.id.watched_item_item_cover_view) }
    }
}
