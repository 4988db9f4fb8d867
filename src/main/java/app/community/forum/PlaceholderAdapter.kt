package app.community.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysato.comic.community.R
import com.sysato.comic.community.model.ApiForumSpecialPostsItem

import com.drakeet.multitype.ItemViewBinder

/**
 * Placeholder row with a fixed layout; nothing in the item changes what is shown.
 */
class PlaceholderAdapter : ItemViewBinder() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlaceholderViewHolder {
        val itemView = inflater.inflate(R.layout.item_special_posts_placeholder, parent, false)
        return PlaceholderViewHolder(itemView)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Any?) {
        // The cast throws if the item is null or not an ApiForumSpecialPostsItem, although the
        // item is never used.
        bindItem(holder as PlaceholderViewHolder, item as ApiForumSpecialPostsItem)
    }

    fun bindItem(holder: PlaceholderViewHolder, item: ApiForumSpecialPostsItem) {
    }

    class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
