/*
 * Binds the full-width sort card with "hot" and "new" tabs in the recommend grid. The caller
 * passes in the two tab listeners. Each holder attaches them once when it is created, and binding
 * only sets full span and colours the tab that matches the card's order.
 */
package app.community.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util2.ColorResolver
import com.sysato.comic.community.R
import com.sysato.comic.community.recommend.model.BaseForumCard
import com.drakeet.multitype.ItemViewBinder

/**
 * Every holder this delegate creates shares the two listeners; the holder is an inner class so it
 * can reach them.
 */
class ForumOrderDelegate(private val hotClickListener: View.OnClickListener, private val newClickListener: View.OnClickListener) : ItemViewBinder<BaseForumCard.ForumOrderCard, ForumOrderDelegate.ForumOrderViewHolder>() {
    override fun onBindViewHolder(
        holder: ForumOrderViewHolder,
        item: BaseForumCard.ForumOrderCard,
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): ForumOrderViewHolder {
        val itemView = inflater.inflate(R.layout.community_recommend_order_card, parent, false)
        return ForumOrderViewHolder(itemView)
    }

    inner class ForumOrderViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val hotTab = itemView.findViewById<TextView>(R.id.order_hot)
        private val newTab = itemView.findViewById<TextView>(R.id.order_new)

        init {
            // Attached once in init rather than on every bind, because the listeners don't depend
            // on the bound item.
            hotTab.setOnClickListener(hotClickListener)
            newTab.setOnClickListener(newClickListener)
        }

        fun bind(item: BaseForumCard.ForumOrderCard) {
            val layoutParams1 = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams1.isFullSpan = true
            // Setting the params back makes the view request a new layout, so the changed span
            // takes effect.
            itemView.layoutParams = layoutParams1

            // Highlight the tab of the current order
            if (item.order == "hot") {
                hotTab.setTextColor(ColorResolver.getColor(R.color.order_tab_selected))
                newTab.setTextColor(ColorResolver.getColor(R.color.order_tab_normal))
            } else {
                // Reached for any order other than exactly "hot", null included, so "new" is
                // highlighted by default.
                hotTab.setTextColor(ColorResolver.getColor(R.color.order_tab_normal))
                newTab.setTextColor(ColorResolver.getColor(R.color.order_tab_selected))
            }
        }
    }
}
