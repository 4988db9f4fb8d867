/*
 * Saves a danmu text filter through the filter database's DAO on a background coroutine, so the
 * caller returns at once.
 */
package media.ake.base.player.danmu.filter

import com.bravovio.context.AppContext
import danmufilter.DanMuTextFilter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DanMuFilterManager {
  @JvmStatic
  fun addFilter(danMuTextFilter: DanMuTextFilter) {
    // Fire-and-forget launch: no result or failure reaches the caller.
    GlobalScope.launch {
      DanMuFilterDatabase.getDatabase(AppContext.getApplication())
          .getFilterDao()
          .addFilter(danMuTextFilter)
    }
  }
}
