/*
 * Converts a stored audiobook favorite row into the sort wrapper the favorites list uses, copying
 * its fields into a FavoriteItem that always carries the constant 4 in its sixth argument.
 */
package app.audiobook

import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData

data class AudioBookFavoriteEntity(
    val id: Int,
    val cover: String = "",
    val name: String = "",
    val actor: String = "",
    val episodeStatus: Int = 0,
    val episodeCount: Int = 0,
    val isNew: Int = 0,
    val operate: Int,
    val recentDate: Long,
    val updatedAt: Long = 0
) {
    companion object

    fun toDomain(): FavoriteItemSortData {
        // isNew is passed twice: once as a sort key next to updatedAt and recentDate, and again
        // inside the FavoriteItem.
        return FavoriteItemSortData(isNew, updatedAt, recentDate, FavoriteItem(
            id,
            cover,
            name,
            episodeCount,
            episodeStatus,
            4,
            isNew
        ))
    }
}
