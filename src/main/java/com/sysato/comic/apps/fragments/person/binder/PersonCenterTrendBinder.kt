/*
 * Fills one row of a trend list with its text, a click listener and, for some rows, a zero-padded
 * month and day taken from the item's timestamp in seconds. The date is shown only when the row's
 * month and day differ from those of the TrendItem at position - 1 in g().a. The first row never
 * gets extra top margin. Every bind first hides the date and clears the margin, then shows them
 * again only when needed. ViewHolder looks up its three TextViews lazily on first access.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.mine.R
import model.TrendItem
import u3.b_2
import widget.TrendClickListener
import java.util.Calendar
import java.util.Locale

class PersonCenterTrendBinder : b_2<TrendItem, PersonCenterTrendBinder.ViewHolder>() {

    override fun h(holder: ViewHolder, item: TrendItem) {
        // Holders are recycled, so visibility and margin are reset here so that an earlier item's
        // date or spacing does not remain.
        holder.mTimeMonth.visibility = View.GONE
        holder.mTimeDay.visibility = View.GONE
        (holder.mContent.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0

        val time = item.time
        if (null != time) {
            val calendar = Calendar.getInstance(Locale.CHINA)
            // The timestamp is in seconds, so 1,700,000 s becomes 1,700,000,000 ms.
            calendar.timeInMillis = time * 1000

            // Calendar.MONTH counts from zero, so January is 0 and becomes 1.
            var month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // With no position the row counts as the first one, so the date shows with no added
            // margin.
            val position = item.position ?: 0

            // The date is only shown when it differs from the previous item's date
            var lastDisplayItem = false
            if (position > 0) {
                // The same calendar is reused here; this row's month and day were already read
                // into month and day. A predecessor with a null time is compared as epoch time 0.
                val last = g().a[position - 1]
                if (last is TrendItem) {
                    calendar.timeInMillis = (last.time ?: 0L) * 1000
                    if (calendar.get(Calendar.MONTH) + 1 == month && calendar.get(Calendar.DAY_OF_MONTH) == day) {
                        lastDisplayItem = true
                    }
                }
            }

            if (!lastDisplayItem) {
                holder.mTimeMonth.visibility = View.VISIBLE
                holder.mTimeDay.visibility = View.VISIBLE

                // Pads to two digits, so 3 becomes "03" and 12 stays "12".
                val monthText = (if (month < 10) "0" else "") + "$month"
                val dayText = (if (day < 10) "0" else "") + "$day"

                holder.mTimeMonth.text = monthText
                holder.mTimeDay.text = dayText

                // Only rows after the first get the extra top margin above the content.
                if (position > 0) {
                    val topMd = holder.itemView.resources.getDimension(R.dimen.base_res_padding_xxx_large).toInt()
                    (holder.mContent.layoutParams as ConstraintLayout.LayoutParams).topMargin = topMd
                }
            }
        }

        holder.mContent.text = item.content
        holder.mContent.setOnClickListener(TrendClickListener(item, 4))
    }

    override fun j(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.mine_fragment_person_center_trend_item_layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        val mTimeMonth: TextView by lazy { item.findViewById<TextView>(R.id.trend_item_time_month) }
        val mTimeDay: TextView by lazy { item.findViewById<TextView>(R.id.trend_item_time_day) }
        val mContent: TextView by lazy { item.findViewById<TextView>(R.id.trend_item_content) }

    }
}
