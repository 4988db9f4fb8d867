/*
 * Keeps favorite comics as ComicFavoriteEntity rows in a Room table and merges incoming comic data
 * into them. Each default method looks a row up with findById or findComic, then either copies it
 * with the changed fields or builds a new entity, and writes the result through saveComic or
 * updateComic. Every write here sets operate to 0, except markRemoved, which sets it to -1 and
 * keeps the row. recentDate is written in seconds from the system clock, except in saveRefs, which
 * takes each BookRef's own time.
 */
package com.sysato.comic.db.favorite.comic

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
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteComicDao {
    fun getFlow(): Flow<List<ComicFavoriteEntity>>

    fun getAll(): List<ComicFavoriteEntity>

    fun count(): Int

    suspend fun findById(comicId: Int): ComicFavoriteEntity?

    fun getTitle(comicId: Int): String?

    fun isFavorite(comicId: Int): Boolean

    fun findComic(comicId: Int, count: Int): ComicFavoriteEntity?

    suspend fun getByIds(list: List<Int>): List<ComicFavoriteEntity>

    suspend fun getAllExcept(list: List<Int>): List<ComicFavoriteEntity>

    suspend fun getUnnamedIds(limit: Int): List<Int>

    suspend fun getNewerThan(recentDate: Long): List<ComicFavoriteEntity>

    suspend fun deleteStaleExcept(list: List<Int>, recentDate: Long)

    suspend fun deleteStaleIn(list: List<Int>, recentDate: Long)

    suspend fun deleteAll()

    suspend fun deleteRemoved()

    fun updateComic(favorite: ComicFavoriteEntity)

    suspend fun saveComic(favorite: ComicFavoriteEntity)

    /**
     * Upserts one comic detail. On an existing row, copy changes only the listed fields, so the
     * rest, such as isNew, are kept. A null image URL, title or author is stored as an empty
     * string.
     */
    suspend fun insertFavorite(item: ComicDetail) {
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
            // Dividing the clock by 1000 turns milliseconds into whole seconds. For example, 5_999
            // ms becomes 5.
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
     * Handles the refs one at a time in list order, so n refs make n lookups and n writes. A new
     * row gets only its id, recentDate and operate, and its other fields take the entity's
     * defaults.
     */
    suspend fun saveRefs(items: List<BookRef>) {
        items.forEach { item ->
            val comic = findById(item.id)
            if (comic != null) {
                // Setting id to item.id gives the found row's own id back, so the copy keeps the
                // same key.
                saveComic(
                    comic.copy(
                        id = item.id,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            } else {
                saveComic(
                    ComicFavoriteEntity(
                        id = item.id,
                        recentDate = item.time,
                        operate = 0
                    )
                )
            }
        }
    }

    /**
     * On an existing row only cover, name, actor, episodeCount, recentDate and operate change.
     * updatedAt is kept, and the episodeStatus argument is used only when a new row is built.
     */
    suspend fun insertComic(
        id: Int,
        episodeCount: Int,
        cover: String,
        name: String,
        actor: String,
        episodeStatus: Int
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
     * Ids with no stored row are skipped. Each found row has isNew cleared, gets a fresh
     * recentDate and is flagged with operate -1 instead of being deleted.
     */
    suspend fun markRemoved(ids: ArrayList<Int>) {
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
     * Refreshes only comics that are already stored, and ids without a row are ignored. recentDate
     * is not touched.
     */
    suspend fun updateDetails(details: List<NewFavoriteDetail>) {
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
    fun filterUpdated(
        items: ArrayList<FavoriteUpdateItemV2>
    ): ArrayList<FavoriteUpdateItemV2> {
        // findComic gets both the id and the incoming episode count, and any non-null result
        // counts as an update.
        val filtered = ArrayList<FavoriteUpdateItemV2>()
        // Items whose lookup returns null are dropped. The result keeps the input order but may be
        // shorter, and an empty input gives an empty list.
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
                // The incoming item is added to the result, not the stored row.
                filtered.add(item)
            }
        }
        return filtered
    }
}
