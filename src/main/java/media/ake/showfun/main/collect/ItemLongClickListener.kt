/*
 * Enters edit mode on a long press: every row gets isEditing, and the pressed row becomes checked.
 */
package media.ake.showfun.main.collect

import android.view.View
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.main.collect.model.NewCollectItem

class ItemLongClickListener(
    private val adapter: ItemAdapter,
    private val fragment: CollectFragment
) :
    View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val item = v.tag as NewCollectItem
        adapter.items.forEach {
            if (it is NewCollectItem) {
                it.isEditing = true
                // Matching is by video id, so other rows with the same id are checked too. Rows
                // that were already checked stay checked.
                if (it.collectItem.videoInfo?.id == item.collectItem.videoInfo?.id) {
                    it.isChecked = true
                }
            }
        }
        fragment.adapter.notifyDataSetChanged()
        fragment.updateAllChecked()
        // The expose event is only sent on entering edit mode, not on later long presses.
        if (!fragment.isEditMode()) {
            fragment.enterEditMode()
            Analytics.trackExpose("collect_list.edit_panel.enter_edit_mode")
        }
        // Returning true consumes the long press, so no click is handled for the same gesture.
        return true
    }
}
