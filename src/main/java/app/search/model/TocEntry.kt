/*
 * Table-of-contents entry for an md5, holding title, index, path, identifier, parentId and level
 * values.
 */
package app.search.model

data class TocEntry (
    val md5: String,
    val title: String,
    val index: Int,
    val path: String,
    val identifier: Long,
    val parentId: Long,
    val level: Long
) {
    // Not part of equals, hashCode or toString
    var progress: Int = 0

    /**
     * Prints every constructor field, under the Toc label instead of the class name.
     */
    override fun toString(): String =
        "Toc(md5=$md5, title=$title, index=$index, path=$path, identifier=$identifier, parentId=$parentId, level=$level)"
}
