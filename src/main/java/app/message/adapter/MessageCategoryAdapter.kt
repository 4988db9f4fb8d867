/*
 * Binds message categories to list rows, each with an icon, a title, an optional subtitle and an
 * unread marker. The marker depends on the count and the category type. Clicks go to the callback
 * supplied by the caller, which receives only the row view. The bound MessageItem is stored in the
 * view's tag, so the caller reads it from there.
 */
package app.message.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.message.R
import com.sysato.comic.message.model.MessageItem
import com.drakeet.multitype.ItemViewBinder

class MessageCategoryAdapter(private val clickCallback: (View) -> Unit) : ItemViewBinder() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): MessageCategoryViewHolder {
        return MessageCategoryViewHolder(
            layoutInflater.inflate(R.layout.g, parent, false)
        )
    }

    override fun onBindViewHolder(target: RecyclerView.ViewHolder, model: Any?) {
        bind(target as MessageCategoryViewHolder, model as MessageItem)
    }

    fun bind(holder: MessageCategoryViewHolder, item: MessageItem) {
        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title

        // A count of zero or less hides both markers, so a recycled row that showed unread state
        // is reset.
        if (item.count <= 0) {
            holder.badge.visibility = View.GONE
            holder.dot.visibility = View.GONE
        } else {
            when (item.type) {
                // 这两类消息显示数字角标，其余显示红点
                1, 4 -> {
                    holder.dot.visibility = View.GONE
                    holder.badge.visibility = View.VISIBLE
                    // Counts up to 99 show as they are, for example 42 shows 42; 100 or more, such
                    // as 150, show 99+.
                    holder.badge.setText(
                        if (item.count < 100) item.count.toString() else "99+"
                    )
                }

                else -> {
                    holder.dot.visibility = View.VISIBLE
                    holder.badge.visibility = View.GONE
                }
            }
        }

        // Visibility is set on both branches so a recycled row never keeps a previous item's
        // subtitle.
        if (TextUtils.isEmpty(item.subtitle)) {
            holder.subtitle.visibility = View.GONE
        } else {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.text = item.subtitle
        }

        // The tag is the only way the click callback can tell which item was tapped, since only
        // the view is passed on.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(::onItemClick)
    }

    private fun onItemClick(view: View) {
        clickCallback(view)
    }

    class MessageCategoryViewHolder : RecyclerView.ViewHolder {
        val icon: ImageView
        val title: TextView
        val badge: TextView
        val dot: ImageView
        val subtitle: TextView

        constructor(itemView: View) : super(itemView) {
            icon = itemView.findViewById(R.id.n)
            title = itemView.findViewById(R.id.s)
            badge = itemView.findViewById(R.id.o)
            dot = itemView.findViewById(R.id.p)
            subtitle = itemView.findViewById(R.id.q)
        }
    }
}
