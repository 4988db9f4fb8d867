/*
 * Binds GridSpanItem to a FrameAnimationView that is built in code rather than inflated. Its
 * params fill the parent in both dimensions.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.drakeet.multitype.ItemViewBinder
import view.FrameAnimationView

class GridSpanItemAdapter : ItemViewBinder<GridSpanItem, GridSpanItemAdapter.GridSpanViewHolder>() {
    class GridSpanViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: GridSpanViewHolder, data: GridSpanItem) {
        /**
         * Params are rebuilt on each bind for recycled holders. With fullSpan,
         * StaggeredGridLayoutManager params occupy every column; otherwise plain ViewGroup params
         * are used.
         */
        if (data.fullSpan) {
            val params = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.setFullSpan(true)
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GridSpanViewHolder = GridSpanViewHolder(FrameAnimationView(inflater.context))
}
