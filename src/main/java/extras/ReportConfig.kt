package extras

/**
 * Options a caller may hand to SpmReportManager.init; the app passes none.
 */
class ReportConfig
