package app.loadmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The footer row shown while more items load. */
class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The footer row shown when loading more failed. */
class FailedViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The footer row shown when there is nothing more to load. */
class EndViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** Inflates footer rows into the list, sized by it. */
class ViewInflater {
    companion object Inflater {
        fun inflate(parent: ViewGroup, layoutId: Int): View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }
}
