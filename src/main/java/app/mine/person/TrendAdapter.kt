/*
 * Binds trend entries as a timeline in which a month/day header appears only above the first entry
 * of each calendar day. Each bind first hides the header and clears the title's top margin. It
 * then compares the entry's timestamp with the previous entry in the adapter's list, located
 * through the entry's own index, and shows the header only when the day differs. Tapping the title
 * reports a click event and opens the entry's action URL.
 */
package app.mine.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import com.sysato.comic.apps.fragments.person.entity.PersonCenterTrendItem
import com.sysato.comic.mine.R
import com.bravovio.comic.base.res.R as BaseR
import java.util.Calendar
import java.util.Locale
import com.drakeet.multitype.ItemViewBinder

class TrendAdapter : ItemViewBinder<PersonCenterTrendItem, TrendAdapter.TrendViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TrendViewHolder {
        val itemView = inflater.inflate(R.layout.person_trend_item, parent, false)
        return TrendViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TrendViewHolder, item: PersonCenterTrendItem) {
        holder.bind(item)
    }

    inner class TrendViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val monthView: TextView by lazy {
            itemView.findViewById(R.id.K1)
        }
        private val dayView: TextView by lazy {
            itemView.findViewById(R.id.J1)
        }
        private val titleView: TextView by lazy {
            itemView.findViewById(R.id.I1)
        }

        private fun onItemClick(model: PersonCenterTrendItem, v: View) {
            val ctx = v.context
            SpmReporter.reportClick("person_center_trend.trend.item")
            AppRouter.openUrl(
                ctx,
                model.action_url,
                SpmReporter.buildMainSpm("person_center_trend.trend.item")
            )
        }

        /**
         * Changes the title's existing layout params in place, so the title's parent must be a
         * ConstraintLayout or the cast throws.
         */
        private fun setTopMargin(margin: Int) {
            val lp =
                titleView.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = margin
        }

        fun bind(model: PersonCenterTrendItem) {
            // Reset first because holders are recycled; otherwise a header or margin left from an
            // earlier item would remain when this item gets none.
            monthView.isVisible = false
            dayView.isVisible = false
            setTopMargin(0)
            model.time?.let dateBlock@{ time ->
                val millis = time * 1000L
                val calendar = Calendar.getInstance(Locale.CHINA)
                calendar.timeInMillis = millis
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DATE)
                val year = calendar.get(Calendar.YEAR)
                // A null index counts as the first item, so it gets a header and no extra margin.
                val index = model.index ?: 0
                if (index > 0) {
                    adapterItems[index - 1].let {
                        if (it is PersonCenterTrendItem) {
                            // The same calendar is reused for the previous item, and a null
                            // previous time counts as 0 seconds.
                            calendar.timeInMillis = (it.time ?: 0L) * 1000L
                            val preMonth = calendar.get(Calendar.MONTH) + 1
                            val preDay = calendar.get(Calendar.DATE)
                            val preYear = calendar.get(Calendar.YEAR)
                            // same day as the previous item: no date header
                            if (preYear == year && preMonth == month && preDay == day) {
                                // This leaves only the let block, so the title and click listener
                                // below are still bound.
                                return@dateBlock
                            }
                        }
                    }
                }

                monthView.isVisible = true
                dayView.isVisible = true
                // Pads to two digits: month 3 shows as 03, while day 12 stays 12.
                monthView.text = (if (month < 10) "0" else "") + month
                dayView.text = (if (day < 10) "0" else "") + day
                if (index > 0) {
                    // Extra top spacing goes only on headers below the first entry, which
                    // separates one day's group from the one above it.
                    setTopMargin(itemView.resources.getDimension(BaseR.dimen.dimenRef17).toInt())
                }
            }
            titleView.text = model.title
            titleView.setOnClickListener { onItemClick(model, it) }
        }
    }
}
