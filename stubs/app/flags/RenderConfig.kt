// Stand-in for the danmaku library's config (AkDanmaku isn't served), under the name the app imports.
// refresh() asks the player to filter the items again, resetLayout() to lay them out again and
// prepareLayout() to measure them again; the player compares these generations on updateConfig.
package app.flags

import app.danmu.filter.FilterBase
import app.danmu.filter.TextFilter

data class RenderConfig(
    var filters: List<FilterBase> = emptyList(),
    var extraFilters: List<TextFilter> = emptyList(),
    var fontScale: Float = 1f,
    var speed: Float = 1f,
    var topOffset: Int = 0,
    var visible: Boolean = true,
    var alpha: Float = 1f,
    var fullScreen: Boolean = false,
    var bold: Boolean = false,
    var filterGeneration: Int = 0,
    var layoutGeneration: Int = 0,
    var measureGeneration: Int = 0,
) {
    /** Time in ms an item takes to cross the screen at this speed. */
    fun duration(): Long = (4000 / speed.coerceAtLeast(0.1f)).toLong()

    fun refresh() {
        filterGeneration++
    }

    fun resetLayout() {
        layoutGeneration++
    }

    fun prepareLayout() {
        measureGeneration++
    }
}
