/*
 * Binds medal items into a multitype list and sends taps on the medal image to one of two
 * callbacks, depending on whether the item is in edit mode. In edit mode, editClickCallback
 * decides whether a tap may flip the selection. When it agrees, the flipped value is written back
 * to the item and the overlay is redrawn from it. The selection lives on the item rather than the
 * holder, so rebinding a recycled holder restores it.
 */
package app.mine.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

/**
 * normalClickCallback receives taps outside edit mode. editClickCallback receives the item and its
 * proposed selection, and returns whether that selection should be applied.
 */
class MedalAdapter(
    private val normalClickCallback: (PersonCenterMedalItem) -> Unit,
    private val editClickCallback: (PersonCenterMedalItem, Boolean) -> Boolean,
) :
    ItemViewBinder<PersonCenterMedalItem, MedalAdapter.MedalViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): MedalViewHolder {
        val itemView = inflater.inflate(R.layout.person_medal_item, parent, false)
        return MedalViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MedalViewHolder, item: PersonCenterMedalItem) {
        holder.bind(item)
    }

    /**
     * Each child view is looked up once per holder, on first use, and then reused across rebinds.
     */
    inner class MedalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val coverView by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.W)
        }
        private val statusView by lazy {
            itemView.findViewById<View>(R.id.X)
        }
        private val titleView by lazy {
            itemView.findViewById<TextView>(R.id.b0)
        }
        private val overlayView by lazy {
            itemView.findViewById<View>(R.id.V)
        }

        private fun onItemClick(model: PersonCenterMedalItem, v: View) {
            if (model.isEditStatus) {
                // Passes the proposed state, the opposite of the model's current selection. Nothing
                // is toggled unless the callback returns true, so it can refuse a selection.
                val action = editClickCallback.invoke(model, !model.isSelected)
                if (action) {
                    // The model is flipped first and its state copied into the view, so a later
                    // rebind of this item restores the same selection.
                    model.isSelected = !model.isSelected
                    v.isSelected = model.isSelected
                    updateSelectionState(model)
                }
            } else {
                normalClickCallback.invoke(model)
            }
        }

        /**
         * The overlay appears only in edit mode with a status other than 0, and its background
         * then follows the selection. For example, isSelected true gives the selected drawable and
         * false gives the unselected one.
         */
        private fun updateSelectionState(model: PersonCenterMedalItem) {
            if (model.isEditStatus) {
                if (model.status == 0) {
                    //状态为0时不展示遮罩和选中状态
                    overlayView.isVisible = false
                } else {
                    overlayView.isVisible = true
                    coverView.isSelected = model.isSelected
                    if (coverView.isSelected) {
                        overlayView.setBackgroundResource(R.drawable.mine_medal_selected)
                    } else {
                        overlayView.setBackgroundResource(R.drawable.mine_medal_unselected)
                    }
                }
            } else {
                //普通状态下没有遮罩
                overlayView.isVisible = false
            }
        }

        fun bind(model: PersonCenterMedalItem) {
            coverView.setImageURI(model.image_url)
            titleView.text = model.name
            // The status marker is hidden only for status 1; any other value, including 0, shows
            // it.
            statusView.isVisible = model.status != 1
            updateSelectionState(model)
            // The listener is replaced on every bind, so a recycled holder acts on the item it now
            // shows rather than the one it held before.
            coverView.setOnClickListener { onItemClick(model, it) }
        }
    }
}
