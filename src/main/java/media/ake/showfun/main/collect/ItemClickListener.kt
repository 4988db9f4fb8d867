/*
 * Handles taps on a collect row in one of two modes, depending on the row's isEditing flag.
 */
package media.ake.showfun.main.collect

import android.os.Bundle
import android.view.View
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.main.collect.model.NewCollectItem

class ItemClickListener(
    private val adapter: ItemAdapter,
    private val fragment: CollectFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The row's view tag must hold its NewCollectItem, or this cast throws.
        val item = v.tag as NewCollectItem
        if (item.isEditing) {
            // In edit mode, every row with the same video id has its check flag flipped and is
            // rebound with payload 3. Rows whose ids are both null also match each other.
            var index = 0
            adapter.items.forEach {
                if (it is NewCollectItem) {
                    if (it.collectItem.videoInfo?.id == item.collectItem.videoInfo?.id) {
                        it.isChecked = !it.isChecked
                        fragment.adapter.notifyItemChanged(index, 3)
                    }
                }
                index++
            }
            // Keeps the select-all checkbox and the delete label in line with the new flags.
            fragment.updateAllChecked()
        } else {
            // Outside edit mode, a row without videoInfo ignores the tap.
            val info = item.collectItem.videoInfo
            info?.let {
                Analytics.trackClick(
                    "collect_list.item.0",
                    Bundle().apply {
                        putString("video_id", it.id)
                    })
                // currentVideo must be set before openVideo, because
                // CollectListAdapter.currentVideoInfo reads it with a non-null assertion.
                fragment.currentVideo = info
                fragment.openVideo(it.id, fragment.collectListAdapter)
            }
        }
    }
}
