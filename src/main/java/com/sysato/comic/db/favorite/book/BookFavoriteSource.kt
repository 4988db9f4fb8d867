/*
 * Wraps the book-favorite DAO in a process-wide singleton that serves both cloud sync and local
 * favorite edits. The sync paths are suspend functions. A cloud page is saved by passing its ids
 * and the sync start time to deleteByNotInIdsAndTime, then calling updateRecentTimes. Pending
 * local changes are turned into comma-terminated strings. Any id list longer than
 * MAX_QUERY_PRIVATE switches from one id-list query to loading rows and filtering in memory, or to
 * deleting in chunks. The @JvmStatic edit methods return at once and run their DAO work on
 * GlobalScope, so callers cannot await the write.
 */
package com.sysato.comic.db.favorite.book

import bookfavorite.BookFavorite
import cloudsync.CloudFavoriteItem
import com.sysato.comic.models.ComicDetailResult
import com.bravovio.context.AppContext
import favoriteitem.ComicFavoriteItem
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.min

@OptIn(DelicateCoroutinesApi::class)
object BookFavoriteSource {

    // 双重检查加锁获取数据库单例
    private val dao: BookFavoriteDao = run {
        val context = AppContext.getApplication()
        val database = BookFavoriteDatabase.instance ?: synchronized(BookFavoriteDatabase.lock) {
            BookFavoriteDatabase.instance ?: BookFavoriteDatabase.buildDatabase(context).also {
                BookFavoriteDatabase.instance = it
            }
        }
        database.bookFavoriteDao()
    }

    /**
     * Threshold on id-list size: lists at or below it go to the DAO as one query argument, and
     * larger ones take the in-memory or chunked paths below.
     */
    private val MAX_QUERY_PRIVATE = 300

    /**
     * 根据id集合删除
     * 超过 MAX_QUERY_PRIVATE 个时分批执行
     *
     * @param ids
     * @param upTime
     */
    suspend fun deleteByNotInIdsAndTime(ids: List<Int>, upTime: Long) {
        // Example: 301 ids skip deleteStale; if 650 stored ids are missing from them,
        // deleteStaleIn runs on slices 0–300, 300–600 and 600–650, each within the cap.
        if (ids.size <= MAX_QUERY_PRIVATE) {
            dao.deleteStale(ids, upTime)
        } else {
            // The stored ids not listed (clearBefore(Long.MIN_VALUE) gives every row) are deleted.
            val keepIds = ids.toHashSet()
            val staleIds = dao.clearBefore(Long.MIN_VALUE).map { it.id }.filter { it !in keepIds }
            var fromIndex = 0
            // min clamps the last slice to end at staleIds.size; an empty staleIds skips the loop
            // entirely.
            while (fromIndex < staleIds.size) {
                val toIndex = min(fromIndex + MAX_QUERY_PRIVATE, staleIds.size)
                dao.deleteStaleIn(staleIds.subList(fromIndex, toIndex), upTime)
                fromIndex = toIndex
            }
        }
    }

    /**
     * 查询所有不在 ids 中的正常状态的数据
     */
    suspend fun getAllActiveFavoritesByNotInIds(ids: List<Int>): List<ComicFavoriteItem> {
        // Above the cap, valid rows are loaded and filtered locally, so the id list is never a
        // query argument; at or below it, the DAO does the exclusion.
        return if (ids.size > MAX_QUERY_PRIVATE) {
            val validFavorites = dao.getValidFavorites()
            validFavorites
                .filter { it.id !in ids }
                .map { it.toComicFavoriteItem() }
        } else {
            dao.getFavoritesExcluding(ids)
                .map { it.toComicFavoriteItem() }
        }
    }

    /**
     * 保存服务端云同步下来的数据
     *
     * @param upTime 开始同步的时间, 用于后台 存在｛本地｝ 但 不存在｛服务器分页数据｝的数据
     */
    suspend fun insertSyncCloudFavoriteItem(items: ArrayList<CloudFavoriteItem>, upTime: Long) {
        // The delete step runs before updateRecentTimes, with the sync start time passed through
        // unchanged.
        deleteByNotInIdsAndTime(items.map { it.id }, upTime)
        dao.updateRecentTimes(items)
    }

    /**
     * 查询本地已存在的数据
     *
     * @param ids
     */
    suspend fun getFavoritesByIds(ids: List<Int>): List<BookFavorite> {
        // The large path returns only rows that getValidFavorites yields and match an id, whereas
        // the small path asks the DAO by id directly.
        return if (ids.size <= MAX_QUERY_PRIVATE) {
            dao.getFavoritesByIds(ids)
        } else {
            val result = mutableListOf<BookFavorite>()
            val validFavorites = dao.getValidFavorites()
            for (favorite in validFavorites) {
                if (favorite.id in ids) {
                    result.add(favorite)
                }
            }
            result
        }
    }

    /**
     * 根据上次同步成功的时间获取需要同步给服务器的操作
     *
     * @param lastSyncTime  上次同步时间
     */
    suspend fun queryAllOperate(lastSyncTime: Long): String {
        // Each row becomes id:3:status:deleteTime plus a comma, so id 12, status -1 and deleteTime
        // 1700 give "12:3:-1:1700,"; no rows yields an empty string.
        val result = StringBuilder()
        for (i in dao.getRecentSince(lastSyncTime)) {
            result.append("${i.id}:3:${i.status}:${i.deleteTime},")
        }
        return result.toString()
    }

    /**
     * Ids from getTopIds(size) are joined with trailing commas, e.g. 4 and 9 give "4,9,".
     */
    suspend fun queryNotInfoFavorite(size: Int): String {
        val result = StringBuilder()
        for (i in dao.getTopIds(size)) {
            result.append("$i,")
        }
        return result.toString()
    }

    @JvmStatic
    fun addFavorite(
        id: Int,
        type: Int,
        coverUrl: String?,
        loadDetail: String?,
        author: String?,
        count: Int
    ) {
        // The launch is not joined, so the row may not be written yet when this returns; null text
        // fields are stored as empty strings.
        GlobalScope.launch {
            dao.ifExistUpdateElseAdd(
                id,
                type,
                coverUrl ?: "",
                loadDetail ?: "",
                author ?: "",
                count
            )
        }
    }

    @JvmStatic
    fun removeFavorite(id: Int) {
        // The row is kept and rewritten with status -1, deleteTime in epoch seconds and newFlag
        // cleared; an unknown id does nothing.
        GlobalScope.launch {
            dao.getFavoriteById(id)?.let {
                dao.insertSuspend(
                    it.copy(
                        newFlag = 0,
                        deleteTime = System.currentTimeMillis() / 1000,
                        status = -1
                    )
                )
            }
        }
    }

    @JvmStatic
    fun addFavorite(comicDetail: ComicDetailResult.ComicDetail?) {
        // A null detail returns before any coroutine is launched.
        if (comicDetail == null) {
            return
        }
        GlobalScope.launch {
            dao.saveComicDetail(comicDetail)
        }
    }

    @JvmStatic
    fun clearUpNewFlagById(id: Int) {
        // Read, copy and write that changes only newFlag; an unknown id is ignored.
        GlobalScope.launch {
            dao.getFavoriteById(id)?.let { dao.insertSuspend(it.copy(newFlag = 0)) }
        }
    }

    @JvmStatic
    fun deleteAll() {
        GlobalScope.launch {
            dao.deleteAll()
        }
    }

    @JvmStatic
    fun deleteAllCancelFavorites() {
        GlobalScope.launch {
            dao.purgeDeleted()
        }
    }
}
