/*
 * Bundles a folder with its content list, and compares and hashes by both.
 */
package app.favorites

import app.folder.Folder

class FolderWithContent(
    val folder: Folder,
    val folderContent: List<app.folder.FolderContent>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FolderWithContent) return false

        if (folder != other.folder) return false
        // List equality is element-wise and depends on order, so the same contents in a different
        // order make the two unequal.
        if (folderContent != other.folderContent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = folder.hashCode()
        result = 31 * result + folderContent.hashCode()
        return result
    }

    override fun toString(): String {
        return "FolderWithContent(folder=$folder, folderContent=$folderContent)"
    }
}
