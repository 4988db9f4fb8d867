/*
 * Shows a RecommendTitle as a single text row inside a recommendation section's nested grid.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

class TitleDelegate : ItemViewBinder<RecommendTitle, TitleDelegate.TitleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleHolder {
        return TitleHolder(inflater.inflate(R.layout.P, parent, false))
    }

    override fun onBindViewHolder(holder: TitleHolder, item: RecommendTitle) {
        holder.titleView.text = item.title
    }

    class TitleHolder(private val item: View) : RecyclerView.ViewHolder(item) {

        /**
         * The TextView is found once per holder, so binding only sets its text.
         */
        val titleView = item.findViewById<TextView>(R.id.F1)
    }
}
