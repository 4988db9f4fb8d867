// Stand-in for the renamed danmaku engine's items (the DanmakuFlameMaster fork isn't served): one
// danmu with its time and look, the clock, and a time-ordered set of danmus.
package library.common.danmaku.model

open class Danmaku(val type: Int) {
    var text: CharSequence? = null
    var tag: Any? = null
    private var playTime: Long = 0
    val time: Long
        get() = playTime
    var priority: Int = 0
    var padding: Int = 0
    var textSize: Float = 0f
    var textColor: Int = 0
    var textShadowColor: Int = 0
    var isLive: Boolean = false
    var flags: Any? = null
    var timer: DanmakuTimer? = null

    /** The width it takes drawn (px), known once measured. */
    var paintWidth: Float = 0f

    fun setTime(time: Long) {
        playTime = time
    }
}

class DanmakuTimer {
    var currMillisecond: Long = 0
}

open class Danmakus {
    private val items = ArrayList<Danmaku>()

    fun addItem(danmaku: Danmaku) {
        synchronized(items) {
            items.add(danmaku)
            items.sortBy { it.time }
        }
    }

    fun last(): Danmaku? = synchronized(items) { items.lastOrNull() }

    fun clear() = synchronized(items) { items.clear() }

    /** The danmus from [start] to [end] (ms), in time order. */
    fun between(start: Long, end: Long): List<Danmaku> = synchronized(items) { items.filter { it.time in start..end } }
}
