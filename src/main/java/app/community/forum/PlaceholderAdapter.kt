/*
 * Supplies a MultiType binder that shows ApiForumSpecialPostsItem entries with the
 * item_special_posts_placeholder layout, inflated without attaching it to the parent.
 * onBindViewHolder routes through the public bindItem.
 */
package app.community.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysato.comic.community.R
import com.sysato.comic.community.model.ApiForumSpecialPostsItem

import com.drakeet.multitype.ItemViewBinder

class PlaceholderAdapter : ItemViewBinder<ApiForumSpecialPostsItem, PlaceholderAdapter.PlaceholderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PlaceholderViewHolder {
        val itemView = inflater.inflate(R.layout.item_special_posts_placeholder, parent, false)
        return PlaceholderViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PlaceholderViewHolder, item: ApiForumSpecialPostsItem) {
        bindItem(holder, item)
    }

    fun bindItem(holder: PlaceholderViewHolder, item: ApiForumSpecialPostsItem) {
    }

    /**
     * Holds no child view references, so the inflated layout is shown as it is.
     */
    class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
