/*
 * Binds calendar entries in a MultiType list; each row shows a cover image from the entry's image
 * URL, its title, and an optional colored badge taken from its subscript. The row holder stores
 * the bound entry in the row view's tag and passes each row click to the constructor callback with
 * the clicked view, so the callback can read the entry back from that tag.
 */
package app.calendar.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListItem
import com.sysato.comic.home.R
import com.drakeet.multitype.ItemViewBinder

class CalendarListAdapter(
    private val itemClick: (View) -> Unit,
) : ItemViewBinder<ApiCalenderListItem, CalendarListAdapter.CalendarItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CalendarItemHolder {
        return CalendarItemHolder(
            inflater.inflate(R.layout.item_calendar_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CalendarItemHolder, item: ApiCalenderListItem) {
        bindItem(holder, item)
    }

    /**
     * Public, so code holding a CalendarItemHolder can rebind it directly; it only delegates to
     * the holder.
     */
    fun bindItem(holder: CalendarItemHolder, item: ApiCalenderListItem) {
        holder.bind(item)
    }

    /**
     * Inner, so onClick can reach the adapter's itemClick.
     */
    inner class CalendarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val cover: SimpleDraweeView = itemView.findViewById(R.id.calendar_cover)
        private val title: TextView = itemView.findViewById(R.id.calendar_title)
        private val badge: TextView = itemView.findViewById(R.id.calendar_subscript)

        fun bind(item: ApiCalenderListItem) {
            cover.setImageURI(item.imageUrl)
            title.text = item.title
            // The badge is shown only when the subscript has both a color and words;
            // an unparsable color hides it.
            try {
                val subscript = item.subscript
                val color = subscript?.color
                val words = subscript?.words
                if (color.isNullOrEmpty() || words.isNullOrEmpty()) {
                    badge.visibility = View.GONE
                } else {
                    val sleepColor = Color.parseColor(color)
                    badge.visibility = View.VISIBLE
                    // mutate() gives this badge its own drawable state, so setting its color does
                    // not recolor other views that share the same background. A background that is
                    // not a GradientDrawable makes this cast throw, and the catch then hides the
                    // badge.
                    val gradient = badge.background.mutate() as GradientDrawable
                    gradient.setColor(sleepColor)
                    badge.text = words
                }
            } catch (ex: Exception) {
                badge.visibility = View.GONE
            }

            // The tag and listener are set again on every bind because holders are reused for
            // different entries.
            itemView.tag = item
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            itemClick.invoke(v)
        }
    }
}
