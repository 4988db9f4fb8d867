/*
 * Data record for a local file, whose history index defaults to zero when absent.
 */
package app.bookcase.history

data class LocalFileWithHistory(
    val md5: String,
    val fileName: String,
    val episodeCount: Int,
    val historyIndex: Int?
) {
    fun historyIndexOrZero(): Int = historyIndex ?: 0
}
