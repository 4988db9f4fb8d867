/*
 * Routes each danmaku item to a renderer chosen by an integer type, and falls back to a default
 * renderer when no pair matches that type. Per-item calls (draw, prepare, drawIfVisible) go only
 * to the selected renderer. clear and setSize fan out to the default and to every mapped renderer.
 * Subclasses can change how the type is read by overriding getItemType.
 */
package app.danmaku.style

import app.flags.RenderConfig
import app.player.model.DanMuRenderItem

open class TypedLayouter(
    private val defaultLayouter: DanmakuRenderer,
    vararg layouter: Pair<Int, DanmakuRenderer>,
) : DanmakuRenderer {
    /**
     * If the varargs repeat a type key, mapOf keeps the last pair for that key.
     */
    private val layouterMap = mapOf(*layouter)

    private fun selectLayouter(item: DanMuRenderItem): DanmakuRenderer {
        val type = getItemType(item)
        return layouterMap[type]
            ?: defaultLayouter
    }

    override fun draw(
        item: DanMuRenderItem,
        currentTimeMs: Long,
        displayer: com.kuaishou.akdanmaku.ui.a_2,
        config: RenderConfig,
    ) {
        selectLayouter(item).draw(item, currentTimeMs, displayer, config)
    }

    override fun prepare(item: DanMuRenderItem) {
        selectLayouter(item).prepare(item)
    }

    override fun drawIfVisible(
        item: DanMuRenderItem,
        currentTimeMs: Long,
        displayer: com.kuaishou.akdanmaku.ui.a_2,
        config: RenderConfig,
    ): Boolean {
        return selectLayouter(item).drawIfVisible(item, currentTimeMs, displayer, config)
    }

    override fun clear() {
        defaultLayouter.clear()
        layouterMap.values.forEach { it.clear() }
    }

    override fun setSize(
        width: Int,
        height: Int,
    ) {
        defaultLayouter.setSize(width, height)
        layouterMap.values.forEach { it.setSize(width, height) }
    }

    protected open fun getItemType(item: DanMuRenderItem): Int {
        return item.getData().getType()
    }
}
