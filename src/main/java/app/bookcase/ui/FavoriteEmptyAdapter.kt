/*
 * Renders the empty-bookcase cell from favorite_empty. A full bind sets the icon, hint and button
 * from resource ids in FavoriteEmptyData and hides the recommendation area. Recommendations arrive
 * separately as a partial update with payload 1, which fills up to three fixed slots from
 * recommendItems. Both click listeners come from the owner and receive only the clicked View, so
 * they read the bound data back from its tags.
 */
package app.bookcase.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.bookcase.R
import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendItem
import com.sysato.comic.bookcase.favorite.model.FavoriteEmptyData
import com.drakeet.multitype.ItemViewBinder

class FavoriteEmptyAdapter(
    private val buttonClickListener: (View) -> Unit,
    private val recommendItemClickListener: (View) -> Unit,
) : ItemViewBinder<FavoriteEmptyData, FavoriteEmptyAdapter.EmptyViewHolder>() {

    companion object {}

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): EmptyViewHolder =
        EmptyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.favorite_empty, parent, false),
        )

    override fun onBindViewHolder(holder: EmptyViewHolder, item: FavoriteEmptyData) {
        holder.bindEmpty(item)
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, item: FavoriteEmptyData, payloads: List<Any>) {
        // Payload 1 anywhere in the list binds only the recommendations and keeps the icon, hint
        // and button as they are. If recommendItems is null, the cell is left untouched. Any other
        // payload set, including an empty one, goes to the full bind, which hides the
        // recommendations again.
        if (payloads.contains(1)) {
            item.recommendItems?.let { holder.bindRecommendItems(it) }
        } else {
            super.onBindViewHolder(holder, item, payloads)
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.I)
        private val hintView: TextView = itemView.findViewById(R.id.J)
        private val buttonView: TextView = itemView.findViewById(R.id.H)

        // 推荐项容器
        private val recommendContainer: ConstraintLayout = itemView.findViewById(R.id.k)

        // 3个推荐项的布局
        private val recommendItemViews: Array<ConstraintLayout> = Array(3) { index ->
            val ids = intArrayOf(R.id.F0, R.id.H0, R.id.G0)
            // The slot at index i is the view found with the i-th id in ids, so items[0] is always
            // placed in the first listed view.
            itemView.findViewById(ids[index])
        }

        fun bindEmpty(item: FavoriteEmptyData) {
            iconView.setImageResource(item.iconRes)
            hintView.setText(item.hintRes)
            buttonView.setText(item.buttonTextRes)
            buttonView.setOnClickListener(buttonClickListener)
            recommendContainer.visibility = View.GONE
        }

        fun bindRecommendItems(items: List<BookcaseRecommendItem>) {
            if (items.isNotEmpty()) {
                recommendContainer.visibility = View.VISIBLE
                // The count is capped at the three slots. With 5 items only the first 3 are shown;
                // with 2 items the third slot is hidden.
                val count = minOf(items.size, 3)
                recommendItemViews.forEachIndexed { index, itemView ->
                    if (index < count) {
                        itemView.visibility = View.VISIBLE
                        // These child views are looked up again on every recommendation bind
                        // rather than cached in the holder.
                        val coverView = itemView.findViewById<SimpleDraweeView>(R.id.C0)
                        val titleView = itemView.findViewById<TextView>(R.id.L0)
                        coverView.setImageURI(items[index].imageUrl)
                        titleView.text = items[index].title
                        itemView.tag = items[index]
                        // The slot index is stored under a second tag key next to the item itself,
                        // so the click listener can get both the recommendation and its position.
                        itemView.setTag(R.id.item_adapter_position, index)
                        itemView.setOnClickListener(recommendItemClickListener)
                    } else {
                        // INVISIBLE keeps an unused slot's space in the ConstraintLayout, while
                        // the shown slots stay visible.
                        itemView.visibility = View.INVISIBLE
                    }
                }
            } else {
                // An empty list hides the whole area, matching the state left by a full bind.
                recommendContainer.visibility = View.GONE
            }
        }
    }
}
