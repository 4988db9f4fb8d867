/*
 * Binds a CicleRecommend section to a row holding a clickable title and a horizontal list of
 * CicleItem entries. m inflates the row layout into a ViewHolder, and k wires the title's click
 * and then refills the inner list. Each ViewHolder owns its adapter, item list and spacing
 * decoration, all set up once in init, so rebinding only swaps listener and data.
 */
package com.sysato.comic.community.recommend.binder

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comic.base.adapter.TypedItemAdapter
import app.comic.base.community.binder.item.CicleItemViewBinder
import app.comic.base.community.model.CicleItem
import app.comic.base.community.model.CicleRecommend
import com.sysato.comic.community.R
import h.g.a.c

class CommunityRecommendCicleBinder : c<CicleRecommend, CommunityRecommendCicleBinder.ViewHolder>() {
    override fun m(layoutInflater: LayoutInflater, viewGroup: ViewGroup): ViewHolder = ViewHolder(
        layoutInflater.inflate(
            R.layout.community_fragment_community_recomment_cicle_binder,
            viewGroup,
            false
        )
    )

    override fun k(viewHolder: ViewHolder, cicleRecommend: CicleRecommend) {
        // A new listener is set on every bind, replacing the previous one, so a recycled holder
        // opens the url of the item it now shows.
        viewHolder.titleView.setOnClickListener(ButtonClickListener(viewHolder, cicleRecommend))
        viewHolder.bindItems(cicleRecommend)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_cicle)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler)
        private val adapter: TypedItemAdapter = TypedItemAdapter()
        private val items = ArrayList<Any>()
        /**
         * Lazy, so the dimension is read on the first offset request rather than while the holder
         * is built.
         */
        private val itemPadding: Int by lazy {
            itemView.context.resources
                .getDimension(R.dimen.base_ui_padding_10_size).toInt()
        }

        init {
            // Registered before the adapter is attached, so CicleItem entries have a binder from
            // the first layout.
            adapter.register(CicleItem::class, CicleItemViewBinder())
            recyclerView.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only a gap to the right of each horizontally laid out item
                    outRect.left = 0
                    outRect.top = 0
                    outRect.bottom = 0
                    outRect.right = itemPadding
                }
            })
            recyclerView.adapter = adapter
        }

        fun bindItems(section: CicleRecommend) {
            // A null list returns early, leaving whatever the holder showed before untouched.
            val list = section.items ?: return
            // The same list instance is cleared and refilled, so the adapter is always handed this
            // holder's own list.
            items.clear()
            for (i in list) {
                items.add(i)
            }
            adapter.setItems(items)
            // Whole-list refresh with no diffing, e.g. going from 5 items to 3 redraws every
            // visible row.
            adapter.notifyDataSetChanged()
        }
    }
}
