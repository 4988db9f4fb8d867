/*
 * Room DAO for the video_favorite table, which holds local favorites and merges incoming item
 * lists into them. Removal is soft: markRemoved sets operate to -1, and purgeRemoved later deletes
 * those rows. Read queries skip operate = -1, and most also skip rows with an empty name.
 * getPrefetchIds returns exactly those nameless rows. Every write is a REPLACE insert, so each
 * upsert first loads the row by id and copies it to keep the columns it does not set.
 */
package com.sysato.comic.db.video.favorite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.flow.Flow
import r8.FavoriteRecord
import ub.CloudFavoriteItem
import ub.ComicSummary
import ub.FavoriteSyncItem

@Dao
interface VideoFavoriteDao {
    /**
     * Returns null when no row has this id. Every upsert below uses this lookup to choose between
     * copy and create.
     */
    @Query("SELECT * FROM video_favorite WHERE id = :id")
    suspend fun findById(id: Int): FavoriteRecord?

    @Query("SELECT * FROM video_favorite WHERE recent_date > :preSyncTimeStamp ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findRecentSince(preSyncTimeStamp: Long): List<FavoriteRecord>?

    @Query("SELECT id FROM video_favorite WHERE name = '' ORDER BY is_new DESC, updated_at DESC, recent_date DESC LIMIT :queryNum")
    suspend fun getPrefetchIds(queryNum: Int): List<Int>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: FavoriteRecord)

    /**
     * Blocking twin of insert, needed because updateExisting is not a suspend function.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNow(record: FavoriteRecord)

    /**
     * Unordered, unlike the suspend list queries, which sort new rows first and then by update and
     * recent date.
     */
    @Query("SELECT * FROM video_favorite WHERE name != '' AND operate != -1")
    fun loadFavorites(): List<FavoriteRecord>

    /**
     * Room re-emits the filtered list whenever the table changes.
     */
    @Query("SELECT * FROM video_favorite WHERE name != '' AND operate != -1")
    fun observeFavorites(): Flow<List<FavoriteRecord>>

    /**
     * Has no name filter, so nameless rows flagged new are counted too.
     */
    @Query("SELECT COUNT(*) FROM video_favorite WHERE is_new = 1 AND operate != -1")
    fun countNew(): Int

    /**
     * A soft-deleted row reports false even though it still exists.
     */
    @Query("SELECT EXISTS(SELECT * FROM video_favorite WHERE id = :id AND operate != -1)")
    fun isFavorite(id: Int): Boolean

    /**
     * Null when the id is absent or soft-deleted.
     */
    @Query("SELECT cover FROM video_favorite WHERE id = :id AND operate != -1")
    fun getCover(id: Int): String?

    @Query("SELECT * FROM video_favorite WHERE id NOT IN (:ids) AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findNotIn(ids: List<Int>): List<FavoriteRecord>?

    @Query("SELECT * FROM video_favorite WHERE id IN (:ids) AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
    suspend fun findByIds(ids: List<Int>): List<FavoriteRecord>?

    @Query("DELETE FROM video_favorite WHERE id NOT IN (:ids) AND recent_date < :time")
    suspend fun deleteStale(ids: List<Int>, time: Long)

    /**
     * Only rows listed in ids and older than time are deleted; deleteStale removes the unlisted
     * ones instead.
     */
    @Query("DELETE FROM video_favorite WHERE id IN (:ids) AND recent_date < :time")
    suspend fun deleteStaleIn(ids: List<Int>, time: Long)

    @Query("DELETE FROM video_favorite")
    suspend fun deleteAll()

    /**
     * Matches only when the stored count is below the given one. For example, a stored 10 with an
     * incoming 12 returns the row, while an incoming 12 with a stored 12 returns null.
     */
    @Query("SELECT * FROM video_favorite WHERE id = :id AND episode_count < :episodeCount")
    fun findIncompleteById(id: Int, episodeCount: Int): FavoriteRecord?

    // Flags stored favorites that have gained episodes as new and returns the matching items
    @Transaction
    fun updateExisting(items: ArrayList<FavoriteSyncItem>): ArrayList<FavoriteSyncItem> {
        val updated = ArrayList<FavoriteSyncItem>()
        items.forEach { item ->
            val record = findIncompleteById(item.id(), item.episodeCount())
            if (record != null) {
                // Marks the row new and records the higher count. The item's update time goes into
                // newestRead. operate is untouched, so soft-deleted rows can be flagged as well.
                insertNow(record.copy(isNew = 1, episodeCount = item.episodeCount(), newestRead = item.updateTime()))
                // The result holds only items whose episode count grew. Unknown ids and items with
                // unchanged counts are left out.
                updated.add(item)
            }
        }
        return updated
    }


    // 更新本地收藏
    @Transaction
    suspend fun upsertItems(items: MutableList<ComicSummary>) {
        // Updates only rows that already exist, and unknown ids are skipped. Setting operate to 0
        // restores a soft-deleted row. recentDate and isNew keep their stored values.
        items.forEach { comic ->
            val record = findById(comic.id())
            if (record != null) {
                insert(
                    record.copy(
                        id = comic.id(),
                        name = comic.name().orEmpty(),
                        cover = comic.cover().orEmpty(),
                        author = comic.author().orEmpty(),
                        status = comic.status(),
                        operate = 0,
                        episodeCount = comic.episodeCount(),
                        newestRead = comic.updateTime()
                    )
                )
            }
        }
    }

    @Transaction
    suspend fun updateRecentDates(items: ArrayList<CloudFavoriteItem>) {
        // Known ids get the new recent date and are restored. Unknown ids get a row with only id
        // and recent date, and every other column takes FavoriteRecord's defaults.
        items.forEach { item ->
            val record = findById(item.id)
            if (record != null) {
                insert(record.copy(recentDate = item.recentDate, operate = 0))
            } else {
                insert(
                    FavoriteRecord(
                        id = item.id,
                        recentDate = item.recentDate
                    )
                )
            }
        }
    }

    @Query("DELETE FROM video_favorite WHERE operate = -1")
    fun purgeRemoved()


    /**
     * recentDate is stored in seconds (milliseconds / 1000). When the row already exists, status,
     * isNew and newestRead keep their stored values. The type parameter is never read.
     */
    @Transaction
    suspend fun ifExistUpdateElseAddFavorite(
        id: Int,
        type: Int,
        cover: String,
        name: String,
        author: String,
        episodeCount: Int
    ) {
        val record = findById(id)
        if (record != null) {
            insert(
                record.copy(
                    id = id,
                    name = name,
                    cover = cover,
                    author = author,
                    operate = 0,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount
                )
            )
        } else {
            insert(
                FavoriteRecord(
                    id = id,
                    name = name,
                    cover = cover,
                    author = author,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount
                )
            )
        }
    }

    /**
     * Fills a row from full detail data and stamps recentDate in seconds. Null text fields become
     * empty strings. Unlike upsertItems, this also creates the row when the id is missing.
     */
    @Transaction
    suspend fun upsertFromDetail(details: ComicDetailResult.ComicDetail) {
        val record = findById(details.id)
        if (record != null) {
            insert(
                record.copy(
                    cover = details.img_url.orEmpty(),
                    name = details.name.orEmpty(),
                    author = details.author.orEmpty(),
                    status = details.status,
                    operate = 0,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = details.episodes_count,
                    newestRead = details.update_time
                )
            )
        } else {
            val newRecord = FavoriteRecord(
                id = details.id,
                cover = details.img_url.orEmpty(),
                name = details.name.orEmpty(),
                author = details.author.orEmpty(),
                status = details.status,
                recentDate = System.currentTimeMillis() / 1000,
                episodeCount = details.episodes_count,
                newestRead = details.update_time
            )
            insert(newRecord)
        }
    }

    /**
     * Soft-deletes each stored id, clears its new flag and stamps the time in seconds. Ids with no
     * row are ignored.
     */
    @Transaction
    suspend fun markRemoved(removed: ArrayList<Int>) {
        removed.forEach { comicId ->
            val record = findById(comicId)
            if (record != null) {
                insert(
                    record.copy(
                        isNew = 0,
                        recentDate  = System.currentTimeMillis() / 1000,
                        operate = -1
                    )
                )
            }
        }

    }



}
