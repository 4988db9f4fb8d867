// Stand-in for the danmaku library's item filters (AkDanmaku isn't served), under the names the app
// imports: an item a filter blocks is not shown.
package app.danmu.filter

import app.player.model.DanMuItemBase

abstract class FilterBase(private val key: Long) {
    fun key(): Long = key

    abstract fun blocks(item: DanMuItemBase): Boolean
}

/** Blocks items of the added render types. */
class TypeFilter : FilterBase(1) {
    val types = HashSet<Int>()
    override fun blocks(item: DanMuItemBase) = item.type in types
}

/** Blocks items of the added colours. */
class ColorFilter : FilterBase(2) {
    val colors = HashSet<Int>()
    override fun blocks(item: DanMuItemBase) = item.color in colors
}

/** Blocks items of the added display modes. */
class PositionFilter : FilterBase(3) {
    val modes = HashSet<Int>()
    override fun blocks(item: DanMuItemBase) = item.mode in modes
}

/** Shows a text once: an item whose text an earlier one already had is blocked. */
class RepeatFilter : FilterBase(4) {
    private val seen = HashMap<String, Long>()
    override fun blocks(item: DanMuItemBase): Boolean {
        val first = seen.getOrPut(item.content) { item.id }
        return first != item.id
    }
}

/** Blocks items timed before the start of the video. */
class TimeFilter : FilterBase(6) {
    override fun blocks(item: DanMuItemBase) = item.playTime < 0
}

/** Blocks items whose text holds an added word, except items whose id [exempt] accepts. */
class TextFilter(private val exempt: (Long?) -> Boolean) : FilterBase(5) {
    private val words = LinkedHashSet<String>()

    fun add(text: String) {
        words.add(text)
    }

    override fun blocks(item: DanMuItemBase) =
        !exempt(item.id) && words.any { it.isNotEmpty() && item.content.contains(it) }
}
