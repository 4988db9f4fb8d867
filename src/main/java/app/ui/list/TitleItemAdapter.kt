/*
 * Binds TitleItem to a row inflated from R.layout.x. It sets the title from titleRes and fills the
 * parent, and with fullSpan the row spans every staggered-grid column.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.sysato.comic.base.ui.R
import com.drakeet.multitype.ItemViewBinder

class TitleItemAdapter : ItemViewBinder<TitleItem, TitleItemAdapter.TitleViewHolder>() {
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * R.id.z0 is found lazily on the first access and then reused by later binds of this
         * holder.
         */
        val titleView: TextView by lazy { view.findViewById(R.id.z0) }
    }

    override fun onBindViewHolder(holder: TitleViewHolder, data: TitleItem) {
        holder.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // setText with an Int treats the value as a string resource id, so titleRes must name a
        // valid string.
        holder.titleView.setText(data.titleRes)
        // The params are replaced on every bind: full-span StaggeredGridLayoutManager params when
        // fullSpan is set, plain match-parent params otherwise.
        if (data.fullSpan) {
            val params = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.setFullSpan(true)
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder = TitleViewHolder(inflater.inflate(R.layout.x, parent, false))
}
