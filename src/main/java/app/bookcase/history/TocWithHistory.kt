/*
 * Data record tying a table-of-contents entry to its md5, path and optional position.
 */
package app.bookcase.history

data class TocWithHistory(
    val md5: String,
    val title: String,
    val index: Int,
    val path: String,
    val position: String?
)
