/*
 * Reads and writes comic favorite records through one DAO, with suspend queries for cloud sync and
 * fire-and-forget writers that Java can call statically. Id lists longer than MAX_IN_COUNT are
 * never passed whole to the DAO: they are either filtered in memory against all rows or sent in
 * slices. A cloud sync first deletes stale rows and then writes the cloud items. Removal only
 * marks the row, and the Flow wrapper turns entity lists into item lists.
 */
package com.sysato.comic.db.favorite.comic

import com.sysato.comic.models.ComicDetailResult
import com.bravovio.context.AppContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import entity.ComicFavoriteEntity
import model.ComicFavoriteItem
import cloud.CloudFavoriteItem

object ComicFavoriteSource {

    // Id lists larger than this are filtered in memory or processed in chunks
    private const val MAX_IN_COUNT = 300

    /**
     * Above the limit, every favorite is loaded and filtered here; ids.contains scans the list, so
     * the cost grows with rows times ids.
     */
    suspend fun queryFavoritesByIds(ids: List<Int>): List<ComicFavoriteEntity> {
        if (ids.size > MAX_IN_COUNT) {
            return dao.queryFavorites().filter {
                ids.contains(it.comicId)
            }
        }
        return dao.findFavoritesByIds(ids)
    }

    suspend fun queryAllOperate(time: Long): String {
        val builder = StringBuilder()
        val options = dao.findRecentSince(time)
        options.forEach {
            val comicId = it.comicId
            val opT = it.operateType
            val opTime = it.operateTime
            val isComic = "1"
            // Each row adds one comma-terminated record, so comic 12 with operateType -1 at 1000
            // gives "12:1:-1:1000,". No rows give an empty string.
            builder.append("$comicId:$isComic:$opT:$opTime,")
        }
        return builder.toString()
    }

    suspend fun queryNotInfoFavorite(operate: Int): String {
        val builder = StringBuilder()
        val noInfoFavorite: List<Int> = dao.findUnnamedIds(operate = operate)
        noInfoFavorite.forEach {
            // Ids [3, 7] become "3,7,", keeping the trailing comma.
            builder.append(it).append(",")
        }
        return builder.toString()
    }

    suspend fun insertSyncCloudFavoriteItem(items: List<CloudFavoriteItem>, now: Long) {
        val comicIds = items.map { it.comicId }
        // Stale rows are deleted before updateRecentItems writes the cloud items.
        deleteByNotInIdsAndTime(comicIds, now)
        dao.updateRecentItems(items)
    }

    suspend fun getAllActiveFavoritesByNotInIds(ids: List<Int>): List<ComicFavoriteItem> {
        if (ids.size > MAX_IN_COUNT) {
            // The same in-memory route as queryFavoritesByIds, keeping rows whose comicId is not
            // listed.
            return dao.queryFavorites().filter { it.comicId !in ids }.map { it.toItem() }
        }
        return dao.findFavoritesExcluding(ids).map { it.toItem() }
    }

    /**
     * Past MAX_IN_COUNT ids, the stored ids not listed are sent in slices of at most MAX_IN_COUNT;
     * for example, 650 of them give calls with slices 0–300, 300–600 and 600–650.
     */
    suspend fun deleteByNotInIdsAndTime(ids: List<Int>, time: Long) {
        if (ids.size <= MAX_IN_COUNT) {
            dao.deleteStale(ids, time)
            return
        }
        val step = MAX_IN_COUNT
        // findRecentSince(Long.MIN_VALUE) gives every row, unnamed and removed ones too.
        val keepIds = ids.toHashSet()
        val staleIds = dao.findRecentSince(Long.MIN_VALUE).map { it.comicId }.filter { it !in keepIds }
        val size = staleIds.count()
        var start = 0
        while (start < size) {
            // Only the last slice is shortened by coerceAtMost; start still advances by a full
            // step and ends the loop.
            val max = (start + step).coerceAtMost(size)
            val slice = staleIds.subList(start, max)
            dao.deleteStaleIn(slice, time)
            start += step
        }
    }

    @JvmStatic
    fun addFavorite(
        comicId: Int,
        chapterCount: Int,
        image: String?,
        name: String?,
        author: String?,
        type: Int
    ) {
        // The write runs on GlobalScope, so the call returns before the row is stored. Null
        // strings are stored as empty strings.
        GlobalScope.launch {
            val image = image.orEmpty()
            val name = name.orEmpty()
            val author = author.orEmpty()
            dao.ifExistUpdateElseAddFavorite(comicId, chapterCount, image, name, author, type)
        }
    }

    @JvmStatic
    fun addFavorite(event: ComicDetailResult.ComicDetail?) {
        // A null detail is ignored and nothing is launched.
        event ?: return
        GlobalScope.launch {
            dao.saveComicDetail(event)
        }
    }

    @JvmStatic
    fun clearUpNewFlagById(id: Int) {
        GlobalScope.launch {
            val it = dao.findById(id)
            it ?: return@launch
            // copy keeps every other field, and insertFavorite writes the row back. An unknown id
            // does nothing.
            val r = it.copy(isNew = 0)
            dao.insertFavorite(r)
        }
    }

    @JvmStatic
    fun removeFavorite(id: Int) {
        GlobalScope.launch {
            val it = dao.findById(id)
            it ?: return@launch
            // The row is kept and marked with operateType -1 and a time in seconds, so
            // queryAllOperate can report the removal.
            val r = it.copy(
                isNew = 0,
                operateType = -1,
                operateTime = System.currentTimeMillis() / 1000
            )
            dao.insertFavorite(r)
        }
    }

    @JvmStatic
    fun deleteAllCancelFavorites() {
        GlobalScope.launch {
            dao.purgeDeleted()
        }
    }

    @JvmStatic
    fun deleteAll() {
        GlobalScope.launch {
            dao.deleteAll()
        }
    }

    /**
     * Set up once, when the object is first accessed, from the application context.
     */
    @JvmField
    val dao: ComicFavoriteDao = ComicFavoriteDatabase.getInstance(
        AppContext.getApplication()
    ).comicFavoriteDao()

    class FavoriteItemSortDataFlow(
        private val upstream: Flow<List<ComicFavoriteEntity>>
    ) : Flow<List<ComicFavoriteItem>> {
        override suspend fun collect(downstream: FlowCollector<List<ComicFavoriteItem>>) {
            upstream.collect(Collector(downstream))
        }

        private class Collector(
            private val downstream: FlowCollector<List<ComicFavoriteItem>>
        ) : FlowCollector<List<ComicFavoriteEntity>> {
            override suspend fun emit(value: List<ComicFavoriteEntity>) {
                // Each upstream list is mapped one to one in the same order. No sorting happens
                // here.
                downstream.emit(value = value.map { it.toItem() })
            }
        }
    }
}
