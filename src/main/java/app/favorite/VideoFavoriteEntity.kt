/*
 * Holds one stored favorite row and converts it into the sort-and-display pair used by favorite
 * lists.
 */
package app.favorite

import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData

//region VideoFavorite
data class VideoFavoriteEntity(
    val id: Int,
    val cover: String = "",
    val name: String = "",
    val actor: String = "",
    val episodeStatus: Int = 0,
    val isNew: Int = 0,
    val recentDate: Long,
    val episodeCount: Int = 0,
    val updatedAt: Long = 0,
    val operate: Int
) {
    /**
     * type is fixed at 2 for every entry. isNew feeds both isShowNew on the item and the sort
     * data, alongside updatedAt and recentDate.
     */
    fun toDisplayItem(): FavoriteItemSortData {
        val favItem = FavoriteItem(
            id = id,
            imgUrl = cover,
            name = name,
            episodesCount = episodeCount,
            status = episodeStatus,
            type = 2,
            isShowNew = isNew
        )
        return FavoriteItemSortData(
            isNew = isNew,
            updatedAt = updatedAt,
            recentDate = recentDate,
            data = favItem
        )
    }
}
//endregion
