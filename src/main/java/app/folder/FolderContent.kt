/*
 * Pairs an integer id with a folder key and an operation timestamp.
 */
package app.folder

data class FolderContent(
        val id: Int,
        val folderKey: String,
        val operateTime: Long
)
