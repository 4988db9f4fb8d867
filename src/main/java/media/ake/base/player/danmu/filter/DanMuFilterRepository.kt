package media.ake.base.player.danmu.filter

import app.context.AppContext
import danmufilter.DanMuTextFilter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 数据库 -> 仓库
 */
object DanMuFilterRepository {
    fun addFilter(danMuTextFilter: DanMuTextFilter) {
        // The insert runs asynchronously, so a getFilters call right after addFilter may not yet
        // see the new row.
        GlobalScope.launch {
            DanMuFilterDatabase.getDatabase(AppContext.getApplication()).getFilterDao().addFilter(danMuTextFilter)
        }
    }

    /**
     * The query runs on the calling thread.
     */
    fun getFilters(): List<DanMuTextFilter> {
        return DanMuFilterDatabase.getDatabase(AppContext.getApplication()).getFilterDao().getFilters()
    }
}
