/*
 * Binds a favourites folder as a card with a name, an edit-mode checkbox and a two-column grid
 * previewing up to four of its items. Selection state and edit mode live outside the adapter and
 * are read through the constructor lambdas on each bind. A header click flips the checkbox and
 * reports the folder key. A payload of 5 refreshes only the checkbox, while an empty payload list
 * falls back to a full bind.
 */
package app.channel.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bookcase.binding.CheckListBinding
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import app.util2.DensityUtil
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * isEditState is read only during a full bind, so the rows need a full rebind to show or hide
 * their checkboxes after edit mode changes.
 */
class EditableAdapter(
    private val isEditState: () -> Boolean,
    private val isItemSelected: (String) -> Boolean,
    private val itemCLick: (String) -> Unit
) : ItemViewBinder<FavoriteFolderSortData, EditableAdapter.EditableViewHolder>() {

    /**
     * Each holder owns one grid adapter and one spacing decoration, reused on every bind of a
     * recycled row.
     */
    inner class EditableViewHolder(private val binding: CheckListBinding) : RecyclerView.ViewHolder(binding.root) {
        private val gridAdapter = MultiTypeAdapter()
        private val spacingDecoration = EditableSpacingDecoration()

        fun bind(data: FavoriteFolderSortData) {
            binding.subtitleView.text = data.data.folder.name

            if (isEditState.invoke()) {
                binding.checkBox.setVisibility(View.VISIBLE)
            } else {
                binding.checkBox.setVisibility(View.GONE)
            }

            binding.checkBox.setChecked(isItemSelected.invoke(data.data.folder.key))

            val layoutManager = GridLayoutManager(binding.listView.getContext(), 2)
            binding.listView.setLayoutManager(layoutManager)
            binding.listView.setAdapter(gridAdapter)

            // The decoration added by an earlier bind is removed before it is added again, so its
            // offsets aren't applied twice to a reused row.
            val decorationCount = binding.listView.getItemDecorationCount()
            for (i in 0 until decorationCount) {
                binding.listView.removeItemDecorationAt(i)
            }
            binding.listView.addItemDecoration(spacingDecoration)

            gridAdapter.register(FavoriteItemSortData::class.java, ThumbnailAdapter())

            // Only the first four entries are previewed
            if (data.data.items.size <= 4) {
                gridAdapter.items = data.data.items
            } else {
                // For example, a folder with 7 items previews indices 0 to 3, the only positions
                // the spacing decoration offsets.
                gridAdapter.items = data.data.items.take(4)
            }
            gridAdapter.notifyDataSetChanged()

            binding.headerView.setOnClickListener { view -> this.handleClick(data, view) }
        }

        fun updateCheckbox(item: FavoriteFolderSortData) {
            binding.checkBox.setChecked(isItemSelected.invoke(item.data.folder.key))
        }

        private fun handleClick(data: FavoriteFolderSortData, view: View) {
            // The checkbox is set to the opposite of the current selection before the callback
            // runs, so it shows the state the callback is expected to produce.
            binding.checkBox.setChecked(!isItemSelected.invoke(data.data.folder.key))
            itemCLick.invoke(data.data.folder.key)
        }

        // Spacing for the 2x2 preview grid
        inner class EditableSpacingDecoration : RecyclerView.ItemDecoration() {
            private val gap = DensityUtil.dp(2.0f)
            private val firstTop = DensityUtil.dp(11.0f)
            private val wideGap = DensityUtil.dp(8.0f)
            private val narrowGap = DensityUtil.dp(2.0f)

            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(rect, view, parent, state)
                // Positions 0 and 1 form the top row and 2 and 3 the bottom row. Outer edges get
                // 8dp or 11dp and inner edges 2dp, so neighbouring cells sit 4dp apart. Any other
                // position keeps the offsets left by super.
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

    override fun onBindViewHolder(holder: EditableViewHolder, item: FavoriteFolderSortData) {
        bindItem(holder, item)
    }

    fun bindItem(holder: EditableViewHolder, item: FavoriteFolderSortData) {
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: EditableViewHolder, item: FavoriteFolderSortData, payloads: List<Any>) {
        bindPayloads(holder, item, payloads)
    }

    /**
     * Only the first payload is inspected; values other than 5 leave the row unchanged.
     */
    fun bindPayloads(holder: EditableViewHolder, item: FavoriteFolderSortData, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else if (payloads[0] == 5) {
            holder.updateCheckbox(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EditableViewHolder {
        val binding = CheckListBinding.inflate(inflater, parent, false)
        return EditableViewHolder(binding)
    }
}
