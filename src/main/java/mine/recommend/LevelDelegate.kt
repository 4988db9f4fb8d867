/*
 * Shows a PersonLevelItem as two text views, one for its title and one for its content.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.mine.R
import com.sysato.comic.person.model.PersonLevelItem
import com.drakeet.multitype.ItemViewBinder

class LevelDelegate : ItemViewBinder<PersonLevelItem, LevelDelegate.LevelHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LevelHolder {
        return LevelHolder(inflater.inflate(R.layout.R, parent, false)!!)
    }

    override fun onBindViewHolder(holder: LevelHolder, item: PersonLevelItem) {
        holder.titleView.text = item.title
        holder.contentView.text = item.content
    }

    /**
     * Both TextViews are looked up once per holder and reused, so each bind only sets text.
     */
    class LevelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.c2)
        val contentView = itemView.findViewById<TextView>(R.id.O1)
    }
}
