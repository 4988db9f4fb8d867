// Stand-in for the renamed danmaku engine's settings (the DanmakuFlameMaster fork isn't served):
// the look of the danmus, the lines they take, and the factory and drawer of danmus.
package com.bravovio.danmuku.model.android

import library.common.danmaku.model.Danmaku
import library.common.danmaku.model.impl.BaseCacheStuffer

class DanmakuContext private constructor() {
    var style: Int = 0
        private set
    var scrollSpeedFactor: Float = 1f
        private set
    var maximumLines: Map<Int, Int> = emptyMap()
        private set
    var margin: Int = 0
        private set
    var cacheStuffer: BaseCacheStuffer = BaseCacheStuffer()
        private set
    var eventAdapter: BaseCacheStuffer.DanmakuEventAdapter? = null
        private set
    val globalFlagValues = Any()
    val danmakuFactory = Factory()

    class Factory {
        fun createDanmaku(type: Int, context: DanmakuContext): Danmaku = Danmaku(type).also { it.flags = context.globalFlagValues }
    }

    /**
     * This stub ignores duplicate merging, overlap prevention and the style's extra values, all of
     * which DanmakuFlameMaster's own context stores and uses.
     */
    fun setDanmakuStyle(style: Int, vararg values: Float) = apply { this.style = style }

    fun setDuplicateMergingEnabled(enabled: Boolean) = this

    fun setScrollSpeedFactor(factor: Float) = apply { scrollSpeedFactor = factor }

    fun setMaximumLines(lines: Map<Int, Int>) = apply { maximumLines = lines }

    fun preventOverlapping(prevent: Map<Int, Boolean>) = this

    fun setDanmakuMargin(margin: Int) = apply { this.margin = margin }

    fun setCacheStuffer(stuffer: BaseCacheStuffer, adapter: BaseCacheStuffer.DanmakuEventAdapter?) = apply {
        cacheStuffer = stuffer
        eventAdapter = adapter
    }

    companion object {
        fun create() = DanmakuContext()
    }
}
