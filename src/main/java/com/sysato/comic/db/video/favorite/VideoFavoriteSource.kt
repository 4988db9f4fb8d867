/*
 * Wraps the favorite DAO in a singleton offering suspend queries and deletions plus
 * fire-and-forget writes launched on GlobalScope. Id-list operations switch at 300 ids: up to
 * that, one DAO call takes the ids; above it, all rows are read and filtered in memory, or deleted
 * in batches of 300.
 */
package com.sysato.comic.db.video.favorite

import com.sysato.comic.db.video.VideoDatabase
import com.sysato.comic.models.ComicDetailResult
import com.bravovio.context.AppContext
import model.ComicFavoriteItem
import entity.FavoriteRecord
import cloud.CloudFavoriteItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object VideoFavoriteSource {

    @JvmField
    val dao = VideoDatabase.getInstance(AppContext.getApplication()).videoFavoriteDao()

    suspend fun findFavoritesByIds(ids: List<Int>): List<FavoriteRecord> {
        // Above 300 ids the whole table is loaded and filtered; ids.contains scans the list once
        // for each row.
        return if (ids.size <= 300) {
            dao.findByIds(ids)
        } else {
            val favorites = dao.loadFavorites()
            favorites.filter { ids.contains(it.id) }
        }
    }

    suspend fun getAllActiveFavoritesByNotInIds(ids: List<Int>): List<ComicFavoriteItem> {
        return if (ids.size <= 300) {
            dao.findNotIn(ids).mapTo(arrayListOf()) { it.toComicFavoriteItem() }
        } else {
            val favorites = dao.loadFavorites()
            val result = arrayListOf<FavoriteRecord>()
            for (favorites in favorites) {
                if (!ids.contains(favorites.id)) {
                    result += favorites
                }
            }
            result.mapTo(arrayListOf()) { it.toComicFavoriteItem() }
        }
    }

    suspend fun queryAllOperate(millis: Long): String {
        val records = dao.findRecentSince(millis)
        val sb = StringBuilder()
        records.forEach {
            // Each record gives id:2:state:updateTime plus a comma, so non-empty output ends with
            // a comma and no records give an empty string.
            sb.append("${it.id}:2:${it.state}:${it.updateTime},")
        }
        return sb.toString()
    }

    suspend fun insertSyncCloudFavoriteItem(items: ArrayList<CloudFavoriteItem>, millis: Long) {
        val ids = ArrayList(items.map { it.id })
        // Rows outside the cloud id set are handled first, then updateRecentDates applies the
        // items.
        deleteByNotInIdsAndTime(ids, millis)

        dao.updateRecentDates(items)

    }

    suspend fun queryNotInfoFavorite(uid: Int): String {
        val ids = dao.getPrefetchIds(uid)
        val sb = StringBuilder()
        for (id in ids) {
            // Ids [5, 9] give "5,9," with a trailing comma.
            sb.append(id.toInt()).append(",")
        }
        return sb.toString()
    }

    suspend fun deleteByNotInIdsAndTime(ids: List<Int>, millis: Long) {
        if (ids.size <= 300) {
            dao.deleteStale(ids, millis)
        } else {
            // delete the stored ids not listed (findRecentSince(Long.MIN_VALUE) gives every row)
            // in chunks of at most 300 ids
            val keepIds = ids.toHashSet()
            // A HashSet makes each membership test constant-time instead of a list scan.
            val staleIds = dao.findRecentSince(Long.MIN_VALUE).orEmpty().map { it.id }.filter { it !in keepIds }
            var i = 0
            while (i < staleIds.size) {
                // For 650 stale ids the batches are 300, 300 and 50, the last being size minus i.
                val len: Int = if (i + 300 <= staleIds.size) {
                    300
                } else {
                    staleIds.size - i
                }
                val update = staleIds.subList(i, i + len)
                dao.deleteStaleIn(update, millis)
                i += len
            }
        }
    }


    @JvmStatic
    fun addFavorite(
        id: Int,
        type: Int,
        name: String?,
        cover_url: String?,
        tags: String?,
        donating: Int,
    ) {
        // The method returns before the write runs; null name, cover and tags are stored as empty
        // strings.
        GlobalScope.launch {
            dao.ifExistUpdateElseAddFavorite(id, type, cover_url ?: "", name ?: "", tags ?: "", donating)
        }
    }

    @JvmStatic
    fun addFavorite(detailResponse: ComicDetailResult.ComicDetail?) {
        // A null detail launches nothing.
        detailResponse?.let {
            GlobalScope.launch { dao.upsertFromDetail(detailResponse) }
        }
    }

    @JvmStatic
    fun removeFavorite(id: Int) {
        GlobalScope.launch {
            val item = dao.findById(id)
            item?.let {
                // A soft delete: the row stays with state -1, newFlag cleared and updateTime in
                // seconds; an unknown id changes nothing.
                val result = item.copy(
                    newFlag = 0,
                    updateTime = System.currentTimeMillis() / 1000,
                    state = -1
                )
                dao.updateFavorite(result)
            }
        }
    }


    @JvmStatic
    fun clearUpNewFlagById(id: Int) {
        GlobalScope.launch {
            val item = dao.findById(id)
            item?.let {
                // Only newFlag changes; updateTime is kept, unlike removeFavorite.
                val result = item.copy(newFlag = 0)
                dao.updateFavorite(result)
            }
        }
    }

    @JvmStatic
    fun deleteAll() {
        GlobalScope.launch { dao.deleteAll() }
    }

    @JvmStatic
    fun deleteAllCancelFavorites() {
        GlobalScope.launch { dao.purgeRemoved() }
    }
}
