/*
 * Places a measured danmaku item along a right-to-left scroll driven by elapsed time, and hides
 * items that aren't measured yet.
 */
package app.danmaku.position

import app.danmaku.layout.ItemPlacer
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem
import app.player.model.RenderState
import com.kuaishou.akdanmaku.ui.a_2

class ScrollPlacer : ItemPlacer.Placer {
    override fun place(item: DanMuRenderItem, time: Long, displayer: a_2, config: RenderConfig) {
        val layout = item.layout()
        if (item.state() >= RenderState.Measured) {
            // Moves from the right edge to fully off the left edge over the configured duration
            val elapsed = (time - item.startTime()).toFloat()
            // With width 1000, item width 200 and duration 4000, elapsed 0 gives x = 1000, elapsed
            // 2000 gives 400, and elapsed 4000 gives -200.
            val x = displayer.width - (elapsed / config.duration()) * (displayer.width + layout.width())
            layout.setX(x)
            layout.setVisible(true)
        } else {
            layout.setVisible(false)
        }
    }
}
