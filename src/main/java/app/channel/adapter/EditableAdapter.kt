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
 * Same preview layout as SectionAdapter plus a checkbox. Edit mode and selection are read through
 * callbacks at bind time, so this adapter holds no selection state of its own.
 */
class EditableAdapter(
    private val isEditState: () -> Boolean,
    private val isItemSelected: (Any?) -> Boolean,
    private val itemCLick: (Any?) -> Unit
) : ItemViewBinder() {

    inner class EditableViewHolder(private val binding: CheckListBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        private val gridAdapter = MultiTypeAdapter()
        private val spacingDecoration = EditableSpacingDecoration()

        fun bind(data: FavoriteFolderSortData) {
            binding.subtitleView.setText(data.getData().getContents().getTitle())

            // Checkbox visibility follows edit mode only when a row is bound. Switching mode
            // changes nothing until rows rebind.
            if (isEditState.invoke()) {
                binding.checkBox.setVisibility(View.VISIBLE)
            } else {
                binding.checkBox.setVisibility(View.GONE)
            }

            // The checked state is set even while the box is hidden, so it is already right when
            // edit mode shows it.
            binding.checkBox.setChecked(isItemSelected.invoke(data.getData().getContents().getId()))

            val layoutManager = GridLayoutManager(binding.listView.getContext(), 2)
            binding.listView.setLayoutManager(layoutManager)
            binding.listView.setAdapter(gridAdapter)

            val decorationCount = binding.listView.getItemDecorationCount()
            for (i in 0 until decorationCount) {
                binding.listView.removeItemDecorationAt(i)
            }
            binding.listView.addItemDecoration(spacingDecoration)

            gridAdapter.register(FavoriteItemSortData::class.java, PersonHeadAction())

            // Only the first four entries are previewed
            if (data.getData().getFolder().size <= 4) {
                gridAdapter.setItems(data.getData().getFolder())
            } else {
                gridAdapter.setItems(data.getData().getFolder().take(4))
            }
            gridAdapter.notifyDataSetChanged()

            binding.headerView.setOnClickListener { view -> this.handleClick(data, view) }
        }

        fun updateCheckbox(item: FavoriteFolderSortData) {
            binding.checkBox.setChecked(isItemSelected.invoke(item.getData().getContents().getId()))
        }

        private fun handleClick(data: FavoriteFolderSortData, view: View) {
            // The box shows the negation of the current selection before itemCLick runs. Payload 5
            // later re-reads the real state from isItemSelected.
            binding.checkBox.setChecked(!isItemSelected.invoke(data.getData().getContents().getId()))
            itemCLick.invoke(data.getData().getContents().getId())
        }

        // Spacing for the 2x2 preview grid
        inner class EditableSpacingDecoration : RecyclerView.ItemDecoration() {
            private val gap = DensityUtil.dp(2.0f)
            private val firstTop = DensityUtil.dp(11.0f)
            private val wideGap = DensityUtil.dp(8.0f)
            private val narrowGap = DensityUtil.dp(2.0f)

            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(rect, view, parent, state)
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

    override fun bindItem(holder: RecyclerView.ViewHolder, item: Any?) {
        bindItem(holder as EditableViewHolder, item as FavoriteFolderSortData)
    }

    fun bindItem(holder: EditableViewHolder, item: FavoriteFolderSortData) {
        holder.bind(item)
    }

    override fun bindPayloads(holder: RecyclerView.ViewHolder, item: Any?, payloads: List<Any?>) {
        bindPayloads(holder as EditableViewHolder, item as FavoriteFolderSortData, payloads)
    }

    fun bindPayloads(holder: EditableViewHolder, item: FavoriteFolderSortData, payloads: List<Any?>) {
        if (payloads.isEmpty()) {
            super.bindPayloads(holder, item, payloads)
        } else if (payloads[0] == 5) {
            holder.updateCheckbox(item)
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): EditableViewHolder {
        val binding = CheckListBinding.inflate(inflater)
        return EditableViewHolder(binding)
    }
}
