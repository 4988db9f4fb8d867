/*
 * Wraps a folder with a mixed list of its contents, and compares and hashes instances by folder
 * and contents only.
 */
package app.favorites

import app.folder.Folder

class FavoriteFolderItem(
    val folder: Folder,
    var contents: List<*>
) {
    /**
     * Not part of equals, hashCode or toString, so two items that differ only in selection still
     * compare equal.
     */
    var isSelected = false

    /** The folder's works, as the folder page lists them. */
    val items: List<FavoriteItemSortData>
        get() = contents.filterIsInstance<FavoriteItemSortData>()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteFolderItem) return false

        if (folder != other.folder) return false
        // Reassigning contents changes both equality and hashCode.
        if (contents != other.contents) return false

        return true
    }

    override fun hashCode(): Int {
        var result = folder.hashCode()
        result = 31 * result + contents.hashCode()
        return result
    }

    override fun toString(): String {
        return "FavoriteFolderItem(folder=$folder, contents=$contents)"
    }
}
