/*
 * Shows a ClickableItem as the empty-bookcase layout and forwards any tap on its container to the
 * no-argument callback passed to the constructor. The item's fields are never read, so every bound
 * row behaves the same. onBindViewHolder only delegates to bindItem, which attaches the listener.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bookcase.binding.BookcaseEmptyBinding
import com.drakeet.multitype.ItemViewBinder

class ClickableItemAdapter(
    private val itemCLick: () -> Unit
) : ItemViewBinder<ClickableItem, ClickableItemAdapter.ClickableViewHolder>() {
    inner class ClickableViewHolder(val binding: BookcaseEmptyBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ClickableViewHolder {
        return ClickableViewHolder(BookcaseEmptyBinding.inflate(inflater))
    }

    override fun onBindViewHolder(
        holder: ClickableViewHolder,
        item: ClickableItem
    ) {
        bindItem(holder, item)
    }

    fun bindItem(
        holder: ClickableViewHolder,
        item: ClickableItem
    ) {
        // The listener is set again on each bind. The tap reaches itemCLick no matter which item
        // the holder shows.
        holder.binding.emptyContainer.setOnClickListener(this::onViewClick)
    }

    /**
     * The View parameter exists only to match View.OnClickListener and is ignored.
     */
    private fun onViewClick(view: View) {
        itemCLick()
    }
}
