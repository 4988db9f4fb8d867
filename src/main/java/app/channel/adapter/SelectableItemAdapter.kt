/*
 * Binds favourite items as cover cards that switch between a normal view with a new badge and a
 * selection mode with a checkbox. Optional constructor callbacks drive all behaviour: whether
 * selection mode is on, whether an item id is checked, whether a position is hidden, and what a
 * tap does. A missing callback counts as false or no action. A full bind fills the image, name,
 * episode text, badge and selection state, while a payload bind refreshes just one of these,
 * chosen by the first payload's integer code.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.TextFormatUtils
import app.favorites.FavoriteItemSortData
import bookcase.binding.CoverCardBinding
import com.drakeet.multitype.ItemViewBinder

class SelectableItemAdapter(
    private val visibilityPredicate: ((Int) -> Boolean)? = null,
    private val selectionModeEnabled: (() -> Boolean)? = null,
    private val checkedPredicate: ((Int) -> Boolean)? = null,
    private val itemClickListener: ((Int, FavoriteItemSortData) -> Unit)? = null
) : ItemViewBinder<FavoriteItemSortData, SelectableItemAdapter.SelectableViewHolder>() {
    inner class SelectableViewHolder(
        val binding: CoverCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bindData(item: FavoriteItemSortData) {
            // Restores visibility in case setHidden made this recycled card invisible.
            binding.root.visibility = View.VISIBLE
            binding.coverView.setImageURI(item.data.imgUrl)
            binding.subtitleView.text = item.data.name
            bindInfo(item)
            // Runs after bindInfo, so in selection mode it replaces the badge set there with a
            // hidden badge and a visible checkbox.
            bindSelection(selectionModeEnabled?.invoke() ?: false, item)

            // The listener captures this bind's item, so it is replaced on every full bind.
            binding.root.setOnClickListener { onCardClick(binding, this, item, it) }
        }

        fun bindInfo(item: FavoriteItemSortData) {
            TextFormatUtils.setVolumeText(
                itemView.context,
                binding.titleView,
                item.data.episodesCount,
                item.data.status,
                item.data.type
            )

            // 显示角标
            binding.badgeView.visibility = if (item.data.isShowNew == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        fun setHidden(hidden: Boolean) {
            binding.root.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
        }

        fun bindSelection(
            selectionModel: Boolean,
            item: FavoriteItemSortData
        ) {
            if (selectionModel) {
                binding.badgeView.visibility = View.GONE
                binding.checkBox.visibility = View.VISIBLE
                // The checked state is looked up by item id rather than position, so it follows
                // the item when the list reorders.
                binding.checkBox.isChecked = checkedPredicate?.invoke(item.data.id) ?: false
            } else {
                binding.badgeView.visibility =
                    if (item.data.isShowNew != 1) View.GONE
                    else View.VISIBLE

                binding.checkBox.visibility = View.GONE
            }
        }

        fun bindChecked(item: FavoriteItemSortData) {
            binding.checkBox.isChecked = checkedPredicate?.invoke(item.data.id) ?: false
        }

        fun bindCoverVisibility(item: FavoriteItemSortData) {
            // In selection mode the badge stays hidden, so this payload then changes nothing.
            if (selectionModeEnabled?.invoke() == true) return

            binding.badgeView.visibility = if (item.data.isShowNew == 1) View.VISIBLE else View.GONE
        }

        private fun onCardClick(
            binding: CoverCardBinding,
            holder: SelectableViewHolder,
            item: FavoriteItemSortData,
            view: View
        ) {
            // 当处于选择模式时，切换选中状态
            if (selectionModeEnabled?.invoke() == true) {
                // The checkbox is flipped locally. A later bindChecked or full bind overwrites it
                // with checkedPredicate's answer, so the predicate's state wins.
                binding.checkBox.isChecked = !binding.checkBox.isChecked
            }

            // adapterPosition is read at tap time, so it reflects moves made since the bind.
            itemClickListener?.invoke(holder.adapterPosition, item)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SelectableViewHolder {
        val binding = CoverCardBinding.inflate(inflater, parent, false)
        return SelectableViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: SelectableViewHolder,
        item: FavoriteItemSortData
    ) {
        bindItem(holder, item)
    }

    override fun onBindViewHolder(
        holder: SelectableViewHolder,
        item: FavoriteItemSortData,
        payloads: List<Any>
    ) {
        bindPayloads(holder, item, payloads)
    }

    fun bindItem(
        holder: SelectableViewHolder,
        item: FavoriteItemSortData
    ) {
        holder.bindData(item)
    }

    fun bindPayloads(
        holder: SelectableViewHolder,
        item: FavoriteItemSortData,
        payloads: List<Any>
    ) {
        // Only payloads[0] is examined. Code 1 applies visibilityPredicate at the current
        // position, 2 redraws selection mode, 5 refreshes the checkbox and 3 refreshes the badge;
        // any other code changes nothing. An empty list falls back to the base implementation,
        // which performs the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else if (payloads[0] == 1) {
            holder.setHidden(visibilityPredicate?.invoke(holder.adapterPosition) ?: false)
        } else if (payloads[0] == 2) {
            holder.bindSelection(selectionModeEnabled?.invoke() ?: false, item)
        } else if (payloads[0] == 5) {
            holder.bindChecked(item)
        } else if (payloads[0] == 3) {
            holder.bindCoverVisibility(item)
        }
    }
}
