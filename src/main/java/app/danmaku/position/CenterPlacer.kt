/*
 * Centres a danmaku item horizontally once it is measured, and hides it before then.
 */
package app.danmaku.position

import app.danmaku.layout.ItemPlacer
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem
import app.player.model.RenderState
import com.kuaishou.akdanmaku.ui.a_2

class CenterPlacer : ItemPlacer.Placer {
    override fun place(item: DanMuRenderItem, time: Long, displayer: a_2, config: RenderConfig) {
        val layout = item.layout()
        if (item.state() >= RenderState.Measured) {
            // For example, a 1000-wide displayer and a 200-wide item give x = 400; items wider
            // than the displayer get a negative x.
            layout.setX((displayer.width - layout.width()) * 0.5f)
            layout.setVisible(true)
        } else {
            layout.setVisible(false)
        }
    }
}
