package app.summary

/**
 * An imported book as the edit page lists it: id is its md5, localPath its folder.
 */
data class BookSummary(
    val id: String,
    val cover: String?,
    val fileName: String?,
    val localPath: String
) {
    var isSelected: Boolean = false
}
