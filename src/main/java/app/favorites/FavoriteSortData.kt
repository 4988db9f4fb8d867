/*
 * Orders favorite entries by isNew, then updatedAt, then recentDate, each in ascending order.
 */
package app.favorites

abstract class FavoriteSortData : Comparable<FavoriteSortData> {
    abstract val isNew: Int
    abstract val updatedAt: Long
    abstract val recentDate: Long

    open fun compareSortData(other: FavoriteSortData): Int {
        return when {
            // The first key that differs decides the result. For example, isNew 1 against 0 gives
            // a positive result whatever the timestamps are.
            isNew != other.isNew -> isNew.compareTo(other.isNew)
            updatedAt != other.updatedAt -> updatedAt.compareTo(other.updatedAt)
            recentDate != other.recentDate -> recentDate.compareTo(other.recentDate)
            else -> 0
        }
    }

    override fun compareTo(other: FavoriteSortData): Int = compareSortData(other)
}
