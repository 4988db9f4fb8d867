package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData
import app.home.model.BookRef

/**
 * A row of book_favorite (book_favorite.db): a favorited book with its cover, name, author, status,
 * new-episodes flag, time, episode count, update time and operate (-1 marks a removed favorite).
 */
@Entity(tableName = "book_favorite")
data class BookFavorite(
    @PrimaryKey
    val id: Int,
    val cover: String = "",
    val name: String = "",
    val actor: String = "",
    @ColumnInfo(name = "episode_status")
    val episodeStatus: Int = 0,
    @ColumnInfo(name = "is_new")
    val isNew: Int = 0,
    @ColumnInfo(name = "recent_date")
    val recentDate: Long = 0,
    @ColumnInfo(name = "episode_count")
    val episodeCount: Int = 0,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = 0,
    val operate: Int = 0
) {
    fun toBookRef(): BookRef = BookRef(id, 3, recentDate)

    fun toModel(): FavoriteItemSortData = FavoriteItemSortData(
        isNew, updatedAt, recentDate,
        FavoriteItem(id, cover, name, episodeCount, episodeStatus, 3, isNew)
    )
}
