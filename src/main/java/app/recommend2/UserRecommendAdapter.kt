/*
 * Binds NewUserRecommend items into selectable cards for a MultiType list. Each holder shows a
 * cover, a title and a subtitle, and a tap flips the item's selection. The selection is stored on
 * the item itself, so a rebind restores the icon and mask from item.isSelected rather than from
 * holder state.
 */
package app.recommend2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.R
import com.sysato.comic.models.NewUserRecommend
import com.drakeet.multitype.ItemViewBinder

class UserRecommendAdapter(private val itemSelectedListener: (selected: Int) -> Unit) :
    ItemViewBinder<NewUserRecommend, UserRecommendAdapter.UserRecommendViewHolder>() {

    override fun onBindViewHolder(holder: UserRecommendViewHolder, item: NewUserRecommend) {
        bindUserRecommend(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserRecommendViewHolder {

        val view = inflater.inflate(R.layout.new_user_recommend_item, parent, false)
        return UserRecommendViewHolder(view)
    }

    fun bindUserRecommend(holder: UserRecommendViewHolder, item: NewUserRecommend) {
        holder.bindData(item)
    }

    /**
     * It is declared inner so the click handler can reach the adapter's itemSelectedListener.
     */
    inner class UserRecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val coverView: SimpleDraweeView = itemView.findViewById(R.id.k)
        private val titleView: TextView = itemView.findViewById(R.id.p)
        private val subTitleView: TextView = itemView.findViewById(R.id.o)
        private val selectIconView: AppCompatImageView =
            itemView.findViewById(R.id.m)
        private val selectMaskView: AppCompatImageView =
            itemView.findViewById(R.id.n)

        fun bindData(item: NewUserRecommend) {
            coverView.setImageURI(item.image_url)
            titleView.text = item.title
            subTitleView.text = item.sub_title

            updateSelectionState(item.isSelected)

            // The click listener is replaced on every bind, so it always captures the item that
            // this recycled holder is currently showing.
            itemView.setOnClickListener {
                //切换状态并更新selected state变量，但是不调用notifyData
                item.isSelected = !item.isSelected
                updateSelectionState(item.isSelected)
                // Only adapterPosition at tap time is passed, not the item, so the receiver reads
                // the new selection state from its own list.
                itemSelectedListener(adapterPosition)
            }
        }

        private fun updateSelectionState(selected: Boolean) {
            selectIconView.visibility = if (selected) View.VISIBLE else View.GONE
            selectMaskView.visibility = if (selected) View.VISIBLE else View.GONE
        }

    }
}
