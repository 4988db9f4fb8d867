package lib.report.source

/**
 * A screen that names itself in the spm reports.
 */
interface ReportSource {
    fun getSpmId(): String

    /** Whether this screen is reported at all. */
    fun enable(): Boolean = true

    /** What the screen's reports carry besides its spm id. */
    fun getReportBundle(): android.os.Bundle? = null
}
