package app.channel.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteItemSortData
import bookcase.binding.BookcasePreviewBinding
import com.drakeet.multitype.ItemViewBinder

/**
 * Shows only the item's cover image. No click handling or other fields.
 */
class ThumbnailAdapter: ItemViewBinder() {
    class ThumbnailViewHolder(val binding: BookcasePreviewBinding):
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ThumbnailViewHolder {
        /**
         * Inflated without a parent, so the layout's root layout params are not applied.
         */
        return ThumbnailViewHolder(BookcasePreviewBinding.inflate(inflater))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        item: Any
    ) {
        // The item must be a FavoriteItemSortData, or the cast throws.
        bindItem(holder as ThumbnailViewHolder, item as FavoriteItemSortData)
    }

    fun bindItem(
        holder: ThumbnailViewHolder,
        item: FavoriteItemSortData
    ) {
        holder.binding.previewImage.setImageURI(item.getFavoriteItem().getCoverUrl())
    }
}
