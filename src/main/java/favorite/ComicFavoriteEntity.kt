/*
 * Room entity for the comic_favorite table, holding one favorited comic keyed by its id. Several
 * columns use snake_case names through ColumnInfo, so raw queries must use those names rather than
 * the property names. toModel turns a row into the favorites sort wrapper with a nested
 * FavoriteItem.
 */
package favorite

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData

/**
 * @Title: ComicFavoriteEntity
 */
@Entity(tableName = "comic_favorite")
data class ComicFavoriteEntity(
    @PrimaryKey
    val id: Int,
    val cover: String = "",
    val name: String = "",
    val actor: String = "",
    @ColumnInfo(name = "episode_status")
    val episodeStatus: Int = 0,
    @ColumnInfo(name = "is_new")
    val isNew: Int = 0,
    @ColumnInfo(name = "last_time")
    val recentDate: Long,
    @ColumnInfo(name = "episode_count")
    val episodeCount: Int = 0,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = 0,
    val operate: Int
) {

    fun toModel(): FavoriteItemSortData {
        // Always sets type to 1. isNew serves as both the sort flag and isShowNew. recentDate is
        // read from the last_time column.
        return FavoriteItemSortData(
            isNew = isNew,
            updatedAt = updatedAt,
            recentDate = recentDate,
            FavoriteItem(
                id = id,
                imgUrl = cover,
                name = name,
                episodesCount = episodeCount,
                status = episodeStatus,
                type = 1,
                isShowNew = isNew
            )
        )
    }
}
