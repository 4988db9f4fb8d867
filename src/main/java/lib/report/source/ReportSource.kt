package lib.report.source

/**
 * A screen that names itself in the spm reports.
 */
interface ReportSource {
    fun getSpmId(): String
}
