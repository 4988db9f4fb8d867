/*
 * Binds a FavoriteItemSortData to a bare thumbnail: the preview binding's image is loaded from
 * item.data.imgUrl. No other field of the item is read. Binding passes from onBindViewHolder to
 * bindItem, which sets the image again on every reuse of the holder.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteItemSortData
import bookcase.binding.BookcasePreviewBinding
import com.drakeet.multitype.ItemViewBinder

class ThumbnailAdapter: ItemViewBinder<FavoriteItemSortData, ThumbnailAdapter.ThumbnailViewHolder>() {
    /**
     * The holder is a plain nested class that only keeps the binding for bindItem to reach the
     * image view.
     */
    class ThumbnailViewHolder(val binding: BookcasePreviewBinding):
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ThumbnailViewHolder {
        return ThumbnailViewHolder(BookcasePreviewBinding.inflate(inflater))
    }

    override fun onBindViewHolder(
        holder: ThumbnailViewHolder,
        item: FavoriteItemSortData
    ) {
        bindItem(holder, item)
    }

    fun bindItem(
        holder: ThumbnailViewHolder,
        item: FavoriteItemSortData
    ) {
        holder.binding.previewImage.setImageURI(item.data.imgUrl)
    }
}
