/*
 * Pairs a folder item with the three sort keys the base class compares, so folders can be ordered
 * alongside works in one list.
 */
package app.favorites

class FavoriteFolderSortData(
    override val isNew: Int,
    override val updatedAt: Long,
    override val recentDate: Long,
    val data: FavoriteFolderItem,
) : FavoriteSortData() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FavoriteFolderSortData) return false

        // Equality covers all three sort keys and the wrapped item, but compareTo looks only at
        // the keys, so two entries can compare as 0 and still be unequal.
        if (isNew != other.isNew) return false
        if (updatedAt != other.updatedAt) return false
        if (recentDate != other.recentDate) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isNew
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + recentDate.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "FavoriteFolderSortData(isNew=$isNew, updatedAt=$updatedAt, recentDate=$recentDate, data=$data)"
    }
}
