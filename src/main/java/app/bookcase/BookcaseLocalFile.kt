package app.bookcase

/**
 * An imported book in the local bookcase grid; path is the book's md5, its key in local.db.
 */
data class BookcaseLocalFile(
    val path: String,
    val cover: String?,
    val fileName: String?,
    val episodeCount: Int,
    val historyIndex: Int?
) {
    val key: String get() = path
}
