/*
 * Binds a favourites folder as a card with a title, a new-item badge, a shadow and a two-column
 * grid previewing up to four items; tapping the cover reports the folder key. Partial-update
 * payloads let the list toggle the shadow, refresh the badge, or refresh the preview with a fade,
 * without rebinding the whole card. A one-shot isSelected flag on the folder item makes the next
 * full bind fade the grid in.
 */
package app.channel.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bookcase.binding.ToolbarListBinding
import app.favorites.FavoriteFolderItem
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import app.util2.DensityUtil
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

class SectionAdapter(private val itemCLick: (String) -> Unit) : ItemViewBinder<FavoriteFolderSortData, SectionAdapter.SectionViewHolder>() {

    inner class SectionViewHolder(private val binding: ToolbarListBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        private val gridAdapter = MultiTypeAdapter()
        private val spacingDecoration = SectionSpacingDecoration()

        fun bind(data: FavoriteFolderItem) {
            binding.subtitleView.setText(data.folder.name)
            // The badge shows only when isShowNew equals 1; any other value hides it.
            binding.iconView.setVisibility(if (data.folder.isShowNew == 1) View.VISIBLE else View.GONE)
            // A full bind always starts with the shadow hidden; payload 0 shows it.
            setMoreVisible(false)

            val layoutManager = GridLayoutManager(binding.listView.getContext(), 2)
            binding.listView.setLayoutManager(layoutManager)
            binding.listView.setAdapter(gridAdapter)

            // Removing the decoration added by the previous bind keeps its offsets from being
            // applied twice when the row is reused.
            val decorationCount = binding.listView.getItemDecorationCount()
            for (i in 0 until decorationCount) {
                binding.listView.removeItemDecorationAt(i)
            }
            binding.listView.addItemDecoration(spacingDecoration)

            gridAdapter.register(FavoriteItemSortData::class.java, CoverImageAdapter())

            // Only the first four entries are previewed
            if (data.items.size <= 4) {
                gridAdapter.items = data.items
            } else {
                // For example, 9 items preview indices 0 to 3, matching the four positions the
                // decoration handles.
                gridAdapter.items = data.items.take(4)
            }
            gridAdapter.notifyDataSetChanged()

            binding.coverView.setOnClickListener { view -> this.handleClick(data, view) }

            if (data.isSelected) {
                val fade = AlphaAnimation(0.0f, 1.0f)
                fade.setDuration(400)
                binding.listView.startAnimation(fade)
                // Clearing the flag on the shared item keeps later rebinds of the same folder from
                // replaying the 400 ms fade.
                data.isSelected = false
            }
        }

        private fun handleClick(data: FavoriteFolderItem, view: View) {
            itemCLick.invoke(data.folder.key)
        }

        fun setMoreVisible(visible: Boolean) {
            binding.shadowView.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }

        fun updateBadge(data: FavoriteFolderItem) {
            binding.iconView.setVisibility(if (data.folder.isShowNew == 1) View.VISIBLE else View.GONE)
        }

        /**
         * Refreshes only the preview grid and fades it in, leaving the title, badge, shadow and
         * click listener as they are.
         */
        fun bindAnimated(data: FavoriteFolderItem) {
            if (data.items.size <= 4) {
                gridAdapter.items = data.items
            } else {
                gridAdapter.items = data.items.take(4)
            }
            gridAdapter.notifyDataSetChanged()
            val fade = AlphaAnimation(0.0f, 1.0f)
            fade.setDuration(400)
            binding.listView.startAnimation(fade)
        }

        // Spacing for the 2x2 preview grid
        inner class SectionSpacingDecoration : RecyclerView.ItemDecoration() {
            private val gap = DensityUtil.dp(2.0f)
            private val firstTop = DensityUtil.dp(11.0f)
            private val wideGap = DensityUtil.dp(8.0f)
            private val narrowGap = DensityUtil.dp(2.0f)

            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(rect, view, parent, state)
                // Top cells (0, 1) get 11dp above and bottom cells (2, 3) get 11dp below. The left
                // column gets 8dp left and 2dp right, and the right column the mirror, so inner
                // gaps add up to 4dp.
                when (parent.getChildAdapterPosition(view)) {
                    0 -> {
                        rect.top = firstTop
                        rect.bottom = gap
                        rect.left = wideGap
                        rect.right = narrowGap
                    }
                    1 -> {
                        rect.top = firstTop
                        rect.bottom = gap
                        rect.left = narrowGap
                        rect.right = wideGap
                    }
                    2 -> {
                        rect.top = gap
                        rect.bottom = firstTop
                        rect.left = wideGap
                        rect.right = narrowGap
                    }
                    3 -> {
                        rect.top = gap
                        rect.bottom = firstTop
                        rect.left = narrowGap
                        rect.right = wideGap
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: SectionViewHolder, item: FavoriteFolderSortData) {
        bindSection(holder, item)
    }

    fun bindSection(holder: SectionViewHolder, item: FavoriteFolderSortData) {
        holder.bind(item.data)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, item: FavoriteFolderSortData, payloads: List<Any>) {
        // An empty payload list takes the full-bind path through super, which ends in bindSection.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else {
            // Only the first payload counts: 0 shows the shadow, 1 hides it, 10 hides it and
            // refreshes the preview with a fade, and 11 refreshes only the badge. Other values are
            // ignored.
            val action = payloads[0]
            if (action == 0) {
                holder.setMoreVisible(true)
            } else if (action == 1) {
                holder.setMoreVisible(false)
            } else if (action == 10) {
                holder.setMoreVisible(false)
                holder.bindAnimated(item.data)
            } else if (action == 11) {
                holder.updateBadge(item.data)
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SectionViewHolder {
        // Inflated without a parent, so the root's layout attributes from XML aren't turned into
        // layout params.
        val binding = ToolbarListBinding.inflate(inflater)
        return SectionViewHolder(binding)
    }
}
