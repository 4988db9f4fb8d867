/*
 * Binds a full-width recommend card that shows a title and a horizontal strip of circles in a
 * staggered grid. The delegate inflates the card and marks it full span on each bind. Each view
 * holder owns a nested ListStatusAdapter that hands every ForumCircleItem to CircleItemDelegate,
 * and bind refills that adapter's list in place. Tapping the title opens the card's more link and
 * reports a click that carries the link.
 */
package app.community.recommend

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.comic.util2.SpmReporter
import app.community.CommunityRouter
import app.list.status.ListStatusAdapter
import app.util2.DensityUtil
import com.sysato.comic.community.R
import com.sysato.comic.community.recommend.model.BaseForumCard
import com.sysato.comic.community.recommend.model.ForumCircleItem
import com.drakeet.multitype.ItemViewBinder
import java.util.ArrayList

class CircleCardDelegate : ItemViewBinder<BaseForumCard.ForumCircleCard, CircleCardDelegate.CircleCardViewHolder>() {
    override fun onBindViewHolder(
        holder: CircleCardViewHolder,
        item: BaseForumCard.ForumCircleCard,
    ) {
        // The circle card spans all columns of the staggered grid
        val layoutParams = holder.itemView.layoutParams
        (layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true

        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): CircleCardViewHolder {
        val itemView = inflater.inflate(R.layout.community_recommend_circle_card, parent, false)
        return CircleCardViewHolder(itemView)
    }

    class CircleCardViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.circle_card_title)
        private val circleRecycler = itemView.findViewById<RecyclerView>(R.id.circle_recycler_view)

        /**
         * Created once per holder and reused across binds; circleItems is set as its backing list,
         * so bind changes that list instead of handing the adapter a new one.
         */
        private val circleAdapter = ListStatusAdapter()
        private val circleItems = ArrayList<Any>()

        /**
         * Gap in pixels after each circle, converted once per holder from 10dp.
         */
        private val itemSpacing = DensityUtil.dpToPx(10F)

        init {
            // The item type must be registered before the adapter is attached and fed items, or
            // ForumCircleItem entries would have no binder.
            circleAdapter.items = circleItems
            circleAdapter.register(ForumCircleItem::class.java, CircleItemDelegate())
        }

        init {
            circleRecycler.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            circleRecycler.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State,
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Only a right gap is set, so every circle, the last one included, is
                        // followed by itemSpacing and the strip starts flush at the left edge.
                        outRect.left = 0
                        outRect.top = 0
                        outRect.right = itemSpacing
                        outRect.bottom = 0
                    }
                },
            )
            // Attached after the layout manager and decoration, so the first layout already uses
            // both.
            circleRecycler.adapter = circleAdapter
        }

        fun bind(item: BaseForumCard.ForumCircleCard) {
            // Set first, so the title stays clickable even when the card has no circles.
            titleView.setOnClickListener { this.onMoreClicked(this,item,it) }

            // A null circle list is treated as empty, so no circles from this holder's previous
            // bind stay on screen.
            val circleList = item.circle.orEmpty()

            circleItems.clear()
            circleItems.addAll(circleList)
            // A full refresh, because the whole list was replaced and no per-item changes are
            // tracked.
            circleAdapter.notifyDataSetChanged()
        }

        private fun onMoreClicked(holder: CircleCardViewHolder, item: BaseForumCard.ForumCircleCard, view: View?) {
            // Navigates to more_link with a main spm built from the same event id that is reported
            // just below.
            CommunityRouter.openWithSpmid(
                holder.itemView.context,
                item.more_link,
                SpmReporter.buildMainSpm("community_recommend.cicle.button"),
            )
            val params = Bundle()
            params.putString("url", item.more_link)
            // The reported params carry only the link; there is no position, since the title is a
            // single target.
            SpmReporter.reportClick("community_recommend.cicle.button", params)
        }
    }
}
