/*
 * Binds one circle in the horizontal strip of a circle card: its image, its name and a click that
 * opens the circle's link. The holder stores the bound item as the view's tag and reads it back on
 * click, so a recycled view always acts on its latest item. A click whose click_url is empty does
 * nothing. Otherwise it navigates and reports the url and the adapter position.
 */
package app.community.recommend

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.community.CommunityRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.community.R
import com.sysato.comic.community.recommend.model.ForumCircleItem
import com.drakeet.multitype.ItemViewBinder

class CircleItemDelegate : ItemViewBinder<ForumCircleItem, CircleItemDelegate.CircleItemViewHolder>() {
    override fun onBindViewHolder(
        holder: CircleItemViewHolder,
        item: ForumCircleItem,
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): CircleItemViewHolder {
        val itemView = inflater.inflate(R.layout.community_recommend_circle_item, parent, false)
        return CircleItemViewHolder(itemView!!)
    }

    class CircleItemViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val imageView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.circle_image)
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.circle_name)

        fun bind(forumCircleItem: ForumCircleItem) {
            imageView.setImageURI(forumCircleItem.image_url)
            nameView.text = forumCircleItem.name

            // Each bind replaces the tag with the new item; the holder itself is the listener, so
            // no new listener object is made per bind.
            itemView.tag = forumCircleItem
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Clicks on a view whose tag is missing or is not a ForumCircleItem are ignored.
            if (view?.tag != null && view.tag is ForumCircleItem) {
                val item = view.tag as ForumCircleItem
                if (!TextUtils.isEmpty(item.click_url)) {
                    CommunityRouter.openWithSpmid(
                        itemView.context,
                        item.click_url,
                        SpmReporter.buildMainSpm("community_recommend.cicle.item"),
                    )

                    val params = Bundle()
                    params.putString("url", item.click_url)
                    // The position is read at click time and is the index within the circle strip;
                    // it is RecyclerView.NO_POSITION (-1) if the item is being removed.
                    params.putInt("position", super.getAdapterPosition())
                    SpmReporter.reportClick("community_recommend.cicle.item", params)
                }
            }
        }
    }
}
