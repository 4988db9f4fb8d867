// Stand-in for the renamed danmaku engine's parser (the DanmakuFlameMaster fork isn't served): reads
// a source's danmus for the view, on the view's worker thread.
package library.common.danmaku.parser

import com.bravovio.danmuku.model.android.DanmakuContext
import library.common.danmaku.model.DanmakuTimer
import library.common.danmaku.model.Danmakus

abstract class DanmakuParser {
    var dataSource: DataSource<*>? = null
        private set
    var timer: DanmakuTimer? = null
    var danmakuContext: DanmakuContext? = null

    fun load(source: DataSource<*>): DanmakuParser {
        dataSource = source
        return this
    }

    abstract fun parse(): Danmakus
}

interface DataSource<T> {
    fun data(): T

    fun release()
}
