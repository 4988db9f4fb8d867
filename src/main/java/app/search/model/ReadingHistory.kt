/*
 * Stores a reading position as an index plus a position string, keyed by md5.
 */
package app.search.model

data class ReadingHistory (
    val md5: String,
    val index: Int,
    val position: String,
) {
    override fun toString(): String =
        "History(md5=$md5, index=$index, position=$position)"
}
