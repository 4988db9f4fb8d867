/*
 * Pairs a favorited work with the isNew, updatedAt and recentDate keys so the base class can order
 * it, and so it can be picked out of a folder's mixed contents by type.
 */
package app.favorites

class FavoriteItemSortData(
    override val isNew: Int,
    override val updatedAt: Long,
    override val recentDate: Long,
    val data: FavoriteItem,
) : FavoriteSortData() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteItemSortData) return false

        if (isNew != other.isNew) return false
        if (updatedAt != other.updatedAt) return false
        if (recentDate != other.recentDate) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from isNew itself because it is already an Int, while the Long keys contribute
        // through their hashCode.
        var result = isNew
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + recentDate.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "FavoriteItemSortData(isNew=$isNew, updatedAt=$updatedAt, recentDate=$recentDate, data=$data)"
    }
}
