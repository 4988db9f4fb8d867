/*
 * Adapts a LayoutRetainer and its Locator to the DanmakuRenderer interface. draw goes only to the
 * locator, while prepare, clear and setSize go to the retainer. drawIfVisible asks the retainer
 * for a position, stores it on the item's state, and reports that state's visibility.
 */
package app.danmaku.style

import app.danmaku.retainer.LayoutRetainer
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem

abstract class RetainingLayouter(
    private val retainer: LayoutRetainer,
    private val locator: LayoutRetainer.Locator,
) : DanmakuRenderer {
    override fun draw(
        item: DanMuRenderItem,
        currentTimeMs: Long,
        displayer: com.kuaishou.akdanmaku.ui.a_2,
        config: RenderConfig,
    ) {
        locator.locate(item, currentTimeMs, displayer, config)
    }

    override fun prepare(item: DanMuRenderItem) {
        retainer.prepare(item)
    }

    override fun drawIfVisible(
        item: DanMuRenderItem,
        currentTimeMs: Long,
        displayer: com.kuaishou.akdanmaku.ui.a_2,
        config: RenderConfig,
    ): Boolean {
        val posX = retainer.computePosition(item, currentTimeMs, displayer, config)
        item.getState().setPosition(posX)
        return item.getState().isVisible()
    }

    override fun clear() {
        retainer.clear()
    }

    override fun setSize(
        width: Int,
        height: Int,
    ) {
        // Size changes reach only the retainer; the locator gets no separate notice here.
        retainer.update(width, height)
    }
}
