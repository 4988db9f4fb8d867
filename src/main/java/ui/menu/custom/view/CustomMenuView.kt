package ui.menu.custom.view

import android.content.Context
import android.widget.FrameLayout
import common.core.ui.tracker.ItemTracker

/**
 * A view a menu sheet shows in a row of its own; the sheet hands it its [ItemTracker.Listener]
 * when the row shows.
 */
open class CustomMenuView(context: Context) : FrameLayout(context), ItemTracker {
    private var trackerListener: ItemTracker.Listener? = null

    override fun setListener(listener: ItemTracker.Listener?) {
        trackerListener = listener
    }
}
