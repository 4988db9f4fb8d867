/*
 * Room data-access interface over the comic_favorite table that stores favorite comics and merges
 * detail fetches and sync results into them. A row is soft-deleted by setting operate to -1. A row
 * whose name is empty is a placeholder still waiting for details. The favorite list queries skip
 * both kinds of row and share one sort: is_new, then updated_at, then recent_date, all descending.
 * The @Transaction default methods read a row with findById, copy it with the changed columns and
 * write it back through a REPLACE insert, so the columns they do not name keep their stored
 * values.
 */
package com.sysato.comic.db.favorite.comic

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.sysato.comic.models.ComicDetailResult
import entity.ComicFavoriteEntity
import kotlinx.coroutines.flow.Flow
import sync.CloudFavoriteItem
import sync.ComicSummary
import sync.FavoriteSyncItem

@Dao
interface ComicFavoriteDao {

    /**
     * This method is not suspend, so it runs the query on the caller's thread.
     */
    @Query("SELECT * FROM comic_favorite WHERE name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    @JvmSuppressWildcards
    fun queryFavorites(): List<ComicFavoriteEntity>

    /**
     * Returns at most queryNum ids of unnamed rows, in the shared sort order. It does not filter
     * on operate, so soft-deleted placeholders can be among them.
     */
    @Query("SELECT id FROM comic_favorite WHERE name = '' ORDER BY is_new DESC, updated_at DESC, recent_date DESC LIMIT :queryNum")
    suspend fun findUnnamedIds(queryNum: Int): List<Int>

    /**
     * No filter on name or operate is applied here, so unnamed rows and soft-deleted rows with a
     * later recent_date are returned too.
     */
    @Query("SELECT * FROM comic_favorite WHERE recent_date > :preSyncTimeStamp ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findRecentSince(preSyncTimeStamp: Long): List<ComicFavoriteEntity>

    @Query("SELECT * FROM comic_favorite WHERE id NOT IN (:ids) AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findFavoritesExcluding(ids: List<Int>): List<ComicFavoriteEntity>

    @Query("DELETE FROM comic_favorite")
    suspend fun deleteAll()

    /**
     * REPLACE swaps out the whole conflicting row, which is why callers pass a full copy of the
     * existing entity rather than only the changed fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(comic: ComicFavoriteEntity)

    @Query("SELECT * FROM comic_favorite WHERE id IN (:ids) AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findFavoritesByIds(ids: List<Int>): List<ComicFavoriteEntity>

    @Query("SELECT * FROM comic_favorite WHERE id = :id")
    suspend fun findById(id: Int): ComicFavoriteEntity?

    @Query("SELECT * FROM comic_favorite WHERE name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    fun observeFavorites(): Flow<List<ComicFavoriteEntity>>

    /**
     * SQLite returns 0 or 1 here, which Room maps to a Boolean. A soft-deleted row counts as not a
     * favorite.
     */
    @Query("SELECT EXISTS(SELECT * FROM comic_favorite WHERE id = :id AND operate != -1)")
    fun isFavorite(id: Int): Boolean

    /**
     * Returns null when the id is missing or the row is soft-deleted.
     */
    @Query("SELECT cover FROM comic_favorite WHERE id = :id AND operate != -1")
    fun findCoverById(id: Int): String?

    @Query("DELETE FROM comic_favorite WHERE id NOT IN (:ids) AND recent_date < :time")
    suspend fun deleteStale(ids: List<Int>, time: Long)

    /**
     * Removes only the listed ids whose recent_date is older than time, regardless of operate.
     */
    @Query("DELETE FROM comic_favorite WHERE id IN (:ids) AND recent_date < :time")
    suspend fun deleteStaleIn(ids: List<Int>, time: Long)

    /**
     * Returns the row only when its stored episode_count is below the given count. For example,
     * stored 10 and given 12 returns the row, while stored 12 and given 12 returns null.
     */
    @Query("SELECT * FROM comic_favorite WHERE id = :id AND episode_count < :episodeCount")
    fun findByIdAndEpisodeCount(id: Int, episodeCount: Int): ComicFavoriteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavoriteSync(comic: ComicFavoriteEntity)

    /**
     * Counts only rows that are flagged new and not soft-deleted.
     */
    @Query("SELECT COUNT(*) FROM comic_favorite WHERE is_new = 1 AND operate != -1")
    fun countNew(): Int

    @Transaction
    suspend fun saveComicDetail(detail: ComicDetailResult.ComicDetail) {
        val entity = findById(detail.id)
        // Null detail fields become empty strings. An empty name keeps the row out of the
        // named-favorite queries.
        val (cover, author, name) = listOf(
            detail.img_url ?: "",
            detail.author ?: "",
            detail.name ?: ""
        )
        // The existing row keeps recent_date and is_new, and operate 0 revives a soft-deleted row.
        // updated_at is stored in seconds: 1700000000123 ms becomes 1700000000.
        if (entity != null) {
            insertFavorite(
                entity.copy(
                    cover = cover,
                    author = author,
                    name = name,
                    status = detail.status,
                    updated_at = System.currentTimeMillis() / 1000,
                    episode_count = detail.episodes_count,
                    chapter_stamp = detail.update_time,
                    operate = 0
                )
            )
        } else {
            // Columns not named here take the constructor defaults of ComicFavoriteEntity.
            val comic = ComicFavoriteEntity(
                id = detail.id,
                cover = cover,
                name = name,
                author = author,
                status = detail.status,
                updated_at = System.currentTimeMillis() / 1000,
                episode_count = detail.episodes_count,
                chapter_stamp = detail.update_time
            )
            insertFavorite(comic)
        }

    }

    @Transaction
    suspend fun saveFavorites(it: List<ComicSummary>) {
        // Unlike saveComicDetail, ids with no stored row are skipped, and updated_at is left
        // unchanged.
        it.forEach {
            val id = it.id
            val entity = findById(id)
            if (entity != null) {
                insertFavorite(
                    entity.copy(
                        id = it.id,
                        cover = it.cover ?: "",
                        name = it.name ?: "",
                        author = it.author ?: "",
                        status = it.status,
                        episode_count = it.episodeCount,
                        chapter_stamp = it.updateTime,
                        operate = 0
                    )
                )
            }
        }
    }

    /**
     * Physically removes the rows that markDeletedByIds soft-deleted.
     */
    @Query("DELETE FROM comic_favorite WHERE operate = -1")
    suspend fun purgeDeleted()

    @Transaction
    fun updateExistingItems(items: ArrayList<FavoriteSyncItem>): ArrayList<FavoriteSyncItem> {
        return items.filter {
            // The insert returns Unit, so let yields a non-null value exactly when a row with
            // fewer episodes was found. Those items are kept after their row is marked new; all
            // others are dropped.
            findByIdAndEpisodeCount(it.id, it.episodeCount)
                ?.let { comic ->
                    insertFavoriteSync(
                        comic.copy(
                            status = it.status,
                            is_new = 1,
                            episode_count = it.episodeCount,
                            chapter_stamp = it.updateTime
                        )
                    )
                } != null
        } as ArrayList<FavoriteSyncItem>
    }

    @Transaction
    suspend fun ifExistUpdateElseAddFavorite(
        id: Int,
        recentStamp: Int,
        cover: String,
        name: String,
        author: String,
        episodeCount: Int
    ) {
        // Either path stamps updated_at with the current time in seconds and stores recentStamp as
        // recent_date. Any other columns on an existing row are kept.
        findById(id)
            ?.let { entity ->
                insertFavorite(
                    entity.copy(
                        cover = cover,
                        name = name,
                        author = author,
                        updated_at = System.currentTimeMillis() / 1000,
                        recent_date = recentStamp,
                        episode_count = episodeCount,
                        operate = 0
                    )
                )
            }
            ?: run {
                insertFavorite(
                    ComicFavoriteEntity(
                        id = id,
                        cover = cover,
                        name = name,
                        author = author,
                        updated_at = System.currentTimeMillis() / 1000,
                        recent_date = recentStamp,
                        episode_count = episodeCount
                    )
                )
            }
    }

    @Transaction
    suspend fun markDeletedByIds(ids: ArrayList<Int>) {
        // Ids with no stored row are ignored. Each marked row also loses its new flag, so countNew
        // stops counting it.
        ids.forEach { id ->
            findById(id)?.let { comic ->
                // operate = -1 flags the row as removed; such rows are skipped by the queries and purged later
                insertFavorite(
                    comic.copy(
                        is_new = 0,
                        updated_at = System.currentTimeMillis() / 1000,
                        operate = -1
                    )
                )
            }
        }
    }

    @Transaction
    suspend fun updateRecentItems(it: List<CloudFavoriteItem>) {
        it.forEach { item ->
            val id = item.id
            // updated_at takes the cloud item's time instead of the current time. A missing id
            // gets a row holding only id and updated_at, with every other column at the entity
            // defaults.
            findById(id)
                ?.let { comic ->
                    insertFavorite(
                        comic.copy(
                            id = item.id,
                            updated_at = item.time,
                            operate = 0
                        )
                    )
                } ?: run {
                insertFavorite(
                    ComicFavoriteEntity(
                        id = id,
                        updated_at = item.time
                    )
                )
            }
        }
    }

}
