package entity

/**
 * One stretch of time on one page (or, for the keys "1" and "2", in the foreground or the
 * background), in the session counted by sessionId.
 */
class UseTimeRecord(
    val pageKey: String,
    val startTime: Long,
    val endTime: Long,
    val sessionId: Int
) {
    var id: Int = 0
}
