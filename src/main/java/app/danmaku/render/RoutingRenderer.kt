/*
 * Routes drawing and measuring of each danmaku item to a renderer chosen by the item's integer
 * type. When no renderer is registered for that type, it uses the default renderer. Subclasses can
 * override getItemType to route on another key, and draw and measure both use it, so each item is
 * measured and drawn by the same renderer.
 */
package app.danmaku.render

import android.graphics.Canvas
import app.danmaku.engine.Size
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem
import display.Displayer

internal open class RoutingRenderer(
    private val defaultRenderer: DanmakuRenderer,
    vararg renderers: Pair<Int, DanmakuRenderer>,
) : DanmakuRenderer {

    /**
     * If two pairs share a type key, the later pair wins, because mapOf keeps the last value for a
     * duplicate key.
     */
    private val renderersByType = mapOf(*renderers)

    override fun draw(
        item: DanMuRenderItem,
        canvas: Canvas,
        displayer: Displayer,
        config: RenderConfig
    ) {
        val type = getItemType(item)
        val renderer = renderersByType[type]

        (renderer ?: defaultRenderer).draw(item, canvas, displayer, config)
    }

    override fun measure(
        item: DanMuRenderItem,
        displayer: Displayer,
        config: RenderConfig,
    ): Size {
        val type = getItemType(item)
        val renderer = renderersByType[type]
        return (renderer ?: defaultRenderer).measure(item, displayer, config)
    }

    open fun getItemType(item: DanMuRenderItem): Int = item.data.type
}
