/*
 * One table-of-contents entry with its title, index, file path, own id, parent id and level.
 */
package app.sydaza

internal data class SydaZaTocData(
    val title: String,
    val index: Int,
    val filePath: String,
    val identifier: Long,
    val parentId: Long,
    val level: Long,
)
