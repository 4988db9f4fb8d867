package media.ake.showfun.analytics

import android.os.Bundle
import lib.log.core.Logger

/**
 * ShowFun's spm reports: which page and which control ("page.block.index") the user saw or
 * clicked. They go to the log; this app has no report server of its own here.
 */
object Analytics {
    private val logger = Logger.tag("spm")

    fun formatSpmId(spmId: String): String = SpmIdFormatter.format(spmId)

    object SpmIdFormatter {
        fun format(spmId: String): String = if (spmId.startsWith("showfun.")) spmId else "showfun.$spmId"
    }

    fun reportClick(spmId: String) {
        logger.log("click ${formatSpmId(spmId)}")
    }

    fun format(spmId: String): String = formatSpmId(spmId)

    fun report(spmId: String, extras: Bundle? = null) {
        logger.log("event ${formatSpmId(spmId)} $extras")
    }

    fun reportEvent(spmId: String) = report(spmId)

    fun track(spmId: String, extras: Bundle?) = report(spmId, extras)

    fun trackClick(spmId: String, extras: Bundle? = null) = report(spmId, extras)

    fun trackEvent(spmId: String) = report(spmId)

    fun trackExpose(spmId: String) = report(spmId)

    fun sfSpmIdWrapper(spmId: String): String = formatSpmId(spmId)
}
