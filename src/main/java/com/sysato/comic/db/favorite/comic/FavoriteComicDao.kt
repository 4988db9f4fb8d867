package com.sysato.comic.db.favorite.comic

import H8.e_2
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import favorite.ComicFavoriteEntity
import app.home.model.BookRef

@Dao
interface FavoriteComicDao {
    /**
     * is_new comes first so rows flagged by filterUpdates stay at the top; _id desc only breaks
     * ties between equal recent_date values.
     */
    @Query("select * from comic_favorite order by is_new desc, recent_date desc, _id desc")
    fun getFlow(): e_2<List<ComicFavoriteEntity>>

    @Query("select * from comic_favorite order by is_new desc, recent_date desc, _id desc")
    fun getAll(): List<ComicFavoriteEntity>

    @Query("select count(*) from comic_favorite")
    fun count(): Int

    @Query("select * from comic_favorite where _id = :id limit 1")
    suspend fun findById(id: Int): ComicFavoriteEntity?

    @Query("select title from comic_favorite where _id = :id limit 1")
    fun getTitle(id: Int): String?

    @Query("select _id from comic_favorite where _id = :id limit 1")
    fun isFavorite(id: Int): Boolean

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one, so columns
     * missing from the passed entity fall back to their defaults.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(comics: List<ComicFavoriteEntity>)

    @Query("delete from comic_favorite where _id in (:ids)")
    suspend fun deleteComicsByIds(ids: List<Int>)

    /**
     * This also sets active_status to 1 on every matched row.
     */
    @Query("update comic_favorite set updated_at = :updatedAt, active_status = 1 where _id in (:ids)")
    suspend fun updateUpdatedAt(ids: List<Int>, updatedAt: Long)

    @Query("delete from comic_favorite")
    suspend fun clearAll()

    /**
     * Rows whose id is not already stored are not inserted here.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateComic(comic: ComicFavoriteEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveComic(comic: ComicFavoriteEntity)

    @Query("select * from comic_favorite where _id = :id and updated_at < :episodesCount limit 1")
    fun findComic(id: Int, episodesCount: Int): ComicFavoriteEntity?

    @Query("delete from comic_favorite where local_timestamp < :time")
    suspend fun deleteOlderThan(time: Long)

    @Query("delete from comic_favorite where _id = :id")
    suspend fun deleteById(id: Int)

    @Query("delete from comic_favorite")
    suspend fun clearFavorites()

    /**
     * An existing row is copied so that columns not listed here, such as isNew, keep their stored
     * values. A new row gets the entity defaults for them. Null strings from the detail become "".
     */
    suspend fun addFavorite(item: ComicDetail) {
        val comic = findById(item.id)
        if (comic != null) {
            saveComic(
                item.let { item ->
                    comic.copy(
                        cover = item.imgUrl ?: "",
                        name = item.title ?: "",
                        actor = item.author ?: "",
                        episodeCount = item.episodesCount,
                        updatedAt = item.updateTime,
                        episodeStatus = item.status,
                        recentDate = System.currentTimeMillis() / 1000,
                        operate = 0
                    )
                }
            )
        } else {
            saveComic(
                item.let { item ->
                    ComicFavoriteEntity(
                        id = item.id,
                        cover = item.imgUrl ?: "",
                        name = item.title ?: "",
                        actor = item.author ?: "",
                        episodeCount = item.episodesCount,
                        updatedAt = item.updateTime,
                        episodeStatus = item.status,
                        recentDate = System.currentTimeMillis() / 1000,
                        operate = 0
                    )
                }
            )
        }
    }

    /**
     * recentDate comes from item.time, not the clock. An unknown comicId creates a row holding
     * only id and recentDate, with every other column at its default.
     */
    suspend fun markUpdated(items: List<BookRef>) {
        items.forEach { item ->
            val comic = findById(item.comicId)
            if (comic != null) {
                saveComic(
                    comic.copy(
                        id = item.comicId,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            } else {
                saveComic(
                    ComicFavoriteEntity(
                        id = item.comicId,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            }
        }
    }

    /**
     * Same merge as addFavorite: stored columns not passed in are kept, and recentDate is set to
     * the current time in seconds.
     */
    suspend fun insertComicEntry(
        id: Int,
        episodeId: Int,
        cover: String,
        name: String,
        actor: String,
        episodeCount: Int
    ) {
        val comic = findById(id)
        if (comic != null) {
            saveComic(
                comic.copy(
                    cover = cover,
                    name = name,
                    actor = actor,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    operate = 0
                )
            )
        } else {
            saveComic(
                ComicFavoriteEntity(
                    id = id,
                    cover = cover,
                    name = name,
                    actor = actor,
                    recentDate = System.currentTimeMillis() / 1000,
                    episodeCount = episodeCount,
                    operate = 0
                )
            )
        }
    }

    /**
     * Ids with no stored row are skipped. operate is set to -1 here, unlike the 0 used by the
     * other writers.
     */
    suspend fun refreshIds(ids: ArrayList<Int>) {
        ids.forEach { id ->
            findById(id)?.let {
                saveComic(
                    it.copy(
                        isNew = 0,
                        recentDate = System.currentTimeMillis() / 1000,
                        operate = -1
                    )
                )
            }
        }
    }

    /**
     * Only updates rows that already exist, so this never adds a favorite.
     */
    suspend fun updateFromDetails(details: List<NewFavoriteDetail>) {
        details.forEach { detail ->
            findById(detail.id)?.let {
                saveComic(
                    it.copy(
                        id = detail.id,
                        cover = detail.img_url ?: "",
                        name = detail.title ?: "",
                        actor = detail.author ?: "",
                        episodeStatus = detail.status,
                        episodeCount = detail.episodes_count,
                        updatedAt = detail.update_time,
                        operate = 0
                    )
                )
            }
        }
    }

    // Marks stored comics that have new episodes and returns the matching updates.
    fun filterUpdates(
        items: ArrayList<FavoriteUpdateItemV2>
    ): ArrayList<FavoriteUpdateItemV2> {
        // The result keeps input order and holds only items that matched a stored row. Those rows
        // get isNew = 1 and sort first in getAll and getFlow.
        val filtered = ArrayList<FavoriteUpdateItemV2>()
        items.forEach { item ->
            findComic(item.id, item.episodes_count)?.let { comic ->
                updateComic(
                    comic.copy(
                        isNew = 1,
                        episodeCount = item.episodes_count,
                        episodeStatus = item.update_status,
                        updatedAt = item.updated_at
                    )
                )
                filtered.add(item)
            }
        }
        return filtered
    }
}
