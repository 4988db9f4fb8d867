/*
 * Binds a favourites folder as a card showing its name and a two-column grid previewing up to four
 * items; a click on the divider view reports the folder key. Each holder keeps its own grid
 * adapter and spacing decoration and reconfigures them on every bind.
 */
package app.channel.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bookcase.binding.ListFooterBinding
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import app.util2.DensityUtil
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Read-only variant: no checkbox, badge or payload handling. Grid cells bind through
 * ThumbnailAdapter.
 */
class SimpleAdapter(private val itemCLick: (String) -> Unit) : ItemViewBinder<FavoriteFolderSortData, SimpleAdapter.SimpleViewHolder>() {

    inner class SimpleViewHolder(private val binding: ListFooterBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        private val gridAdapter = MultiTypeAdapter()
        private val spacingDecoration = SimpleSpacingDecoration()

        fun bind(data: FavoriteFolderSortData) {
            // The folder name goes into the view bound as emptyView.
            binding.emptyView.setText(data.data.folder.name)

            val layoutManager = GridLayoutManager(binding.listView.getContext(), 2)
            binding.listView.setLayoutManager(layoutManager)
            binding.listView.setAdapter(gridAdapter)
            // Removing a decoration that isn't attached does nothing, so remove-then-add leaves
            // one copy of this holder's decoration however often the row is rebound.
            binding.listView.removeItemDecoration(spacingDecoration)
            binding.listView.addItemDecoration(spacingDecoration)
            gridAdapter.register(FavoriteItemSortData::class.java, ThumbnailAdapter())

            // Only the first four entries are previewed
            if (data.data.items.size <= 4) {
                gridAdapter.items = data.data.items
            } else {
                // With 6 items, take(4) keeps indices 0 to 3; smaller lists are used as they are.
                gridAdapter.items = data.data.items.take(4)
            }
            gridAdapter.notifyDataSetChanged()

            // Only dividerView is clickable, and the callback receives the folder key, not the
            // item or position.
            binding.dividerView.setOnClickListener { view -> this.handleClick(data, view) }
        }

        private fun handleClick(data: FavoriteFolderSortData, view: View) {
            itemCLick.invoke(data.data.folder.key)
        }

        // Spacing for the 2x2 preview grid
        inner class SimpleSpacingDecoration : RecyclerView.ItemDecoration() {
            /**
             * Offsets are converted from dp to pixels once, when the decoration is created with
             * its holder.
             */
            private val gap = DensityUtil.dp(2.0f)
            private val firstTop = DensityUtil.dp(11.0f)
            private val wideGap = DensityUtil.dp(8.0f)
            private val narrowGap = DensityUtil.dp(2.0f)

            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(rect, view, parent, state)
                // A view with no adapter position yields NO_POSITION (-1) and, like any index
                // above 3, keeps only the offsets set by super.
                val position = parent.getChildAdapterPosition(view)
                when (position) {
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

    /**
     * With no payload override, every update, partial or not, goes through this full bind.
     */
    override fun onBindViewHolder(holder: SimpleViewHolder, item: FavoriteFolderSortData) {
        bindItem(holder, item)
    }

    fun bindItem(holder: SimpleViewHolder, item: FavoriteFolderSortData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SimpleViewHolder {
        // Inflated without a parent, so the root's layout attributes from XML aren't turned into
        // layout params.
        val binding = ListFooterBinding.inflate(inflater)
        return SimpleViewHolder(binding)
    }
}
