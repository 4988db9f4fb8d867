/*
 * Binds activity notices in a multitype list. Each row shows a title, a description, a relative
 * open time and an image. Its status label and background are chosen by comparing the current time
 * with the activity's start and end. A tap reports a click event with the item's id and URL, then
 * opens that URL through the router when it is not empty.
 */
package app.message.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import api.messages.Router
import app.comic.util2.SpmReporter
import app.comic.util2.TimeFormatUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.message.R
import com.sysato.comic.message.model.NoticeActivitiesItem
import com.drakeet.multitype.ItemViewBinder

class ActivitiesNoticeAdapter(private val context: Context) : ItemViewBinder() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ActivitiesNoticeViewHolder {
        return ActivitiesNoticeViewHolder(
            layoutInflater.inflate(R.layout.a, parent, false)
        )
    }

    override fun onBindViewHolder(target: RecyclerView.ViewHolder, model: Any?) {
        // The casts assume this binder is registered only for NoticeActivitiesItem rows; any other
        // model throws ClassCastException.
        bind(target as ActivitiesNoticeViewHolder, model as NoticeActivitiesItem)
    }

    fun bind(holder: ActivitiesNoticeViewHolder, data: NoticeActivitiesItem) {
        holder.title.text = data.title
        holder.description.text = data.description
        holder.time.text = TimeFormatUtils.formatRelativeTime(context, data.open_time)

        // Dividing by 1000 gives seconds, so start_time and end_time are compared as seconds.
        val now = System.currentTimeMillis() / 1000
        val timeDiff = now - data.start_time
        // For example, now 1000 and start 1200 give -200, so the row takes the before-start style.
        if (timeDiff < 0) {
            holder.status.background = context.resources.getDrawable(R.drawable.a)
            holder.status.text = context.getString(R.string.b)
        } else {
            // This is reached only once the start has passed. For example, now 1000 and end 1100
            // give -100, so the row takes the between-start-and-end style; an end of 950 or
            // earlier gives the ended style.
            val timeDiff2 = now - data.end_time
            if (timeDiff2 < 0) {
                holder.status.background = context.resources.getDrawable(R.drawable.e)
                holder.status.text = context.getString(R.string.d)
            } else {
                holder.status.background = context.resources.getDrawable(R.drawable.b)
                holder.status.text = context.getString(R.string.c)
            }
        }
        holder.image.setImageURI(data.image_url)

        holder.itemView.setOnClickListener { view ->
            onItemClick(data, view)
        }
    }

    private fun onItemClick(item: NoticeActivitiesItem, view: View) {
        SpmReporter.reportClick(
            "message.activities.item", bundleOf(Pair("id", item.id), Pair("url", item.action_url))
        )
        // The click is reported even when action_url is empty; only the navigation is skipped.
        if (!TextUtils.isEmpty(item.action_url)) {
            Router.open(context, item.action_url, SpmReporter.buildMainSpm("message.activities.item"))
        }
    }

    class ActivitiesNoticeViewHolder : RecyclerView.ViewHolder {
        val title: TextView
        val status: TextView
        val time: TextView
        val description: TextView
        val image: SimpleDraweeView

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById(R.id.E)
            status = itemView.findViewById(R.id.x)
            time = itemView.findViewById(R.id.D)
            description = itemView.findViewById(R.id.y)
            image = itemView.findViewById(R.id.v)
        }
    }
}
