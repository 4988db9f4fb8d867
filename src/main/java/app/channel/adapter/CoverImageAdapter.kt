/*
 * Shows a FavoriteItemSortData as one preview image loaded from item.data.imgUrl. The holder only
 * wraps the preview binding. onBindViewHolder delegates to bindItem, which is the only place the
 * item is read, so nothing else in the row changes between binds.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteItemSortData
import bookcase.binding.BookcasePreviewBinding
import com.drakeet.multitype.ItemViewBinder

class CoverImageAdapter : ItemViewBinder<FavoriteItemSortData, CoverImageAdapter.CoverImageViewHolder>() {
    /**
     * The holder is nested rather than inner because it needs nothing from the adapter instance.
     */
    class CoverImageViewHolder(val binding: BookcasePreviewBinding):
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): CoverImageViewHolder {
        return CoverImageViewHolder(BookcasePreviewBinding.inflate(inflater))
    }

    override fun onBindViewHolder(
        holder: CoverImageViewHolder,
        item: FavoriteItemSortData
    ) {
        bindItem(holder, item)
    }

    fun bindItem(
        holder: CoverImageViewHolder,
        item: FavoriteItemSortData
    ) {
        holder.binding.previewImage.setImageURI(item.data.imgUrl)
    }
}
