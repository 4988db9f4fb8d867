/*
 * Wraps one favorites DAO in a singleton that other code calls for local favorite records. Writes
 * such as record, markReaded and clearNewMark start a GlobalScope coroutine and return before the
 * write finishes. Count, lookup and ID-string reads run on the caller's thread, and batch sync and
 * lookup are suspend functions. When more than 300 IDs are passed, loadUnsyncedItems and findByIds
 * filter getCachedFavorites in memory, and syncHistory walks the stored rows in chunks. observeAll
 * converts each list the DAO flow emits into display items.
 */
package app.favorite

import app.context.AppContext
import app.home.model.BookRef
import com.sysato.comic.db.video.VideoDatabase
import app.favorites.FavoriteItemSortData
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 收藏记录的本地数据访问封装，大列表按每块 300 个 ID 处理。
 */
object WatchHistoryRepository {

    /**
     * Fetched once when the object is first used, so AppContext must already hold the application
     * by then.
     */
    private val dao = VideoDatabase.getInstance(AppContext.getApplication()).getFavoriteDao()

    /**
     * 按每块 300 个 ID 分批写入同步时间。
     */
    private suspend fun syncHistory(ids: List<Int>, updatedAt: Long) {
        // At 300 IDs or fewer, one DAO call gets the whole list; above that, only stored IDs
        // outside the list reach the DAO.
        if (ids.size <= 300) {
            dao.markUpdatedSince(ids, updatedAt)
        } else {
            // Past 300, the stored ids not listed (fetchFavoriteByKey(Long.MIN_VALUE) gives every
            // row, unnamed and removed ones too) are deleted instead.
            val keepIds = ids.toHashSet()
            // A hash set keeps each membership check constant-time, however long ids is.
            val staleIds = dao.fetchFavoriteByKey(Long.MIN_VALUE).map { it.id }.filter { it !in keepIds }
            var i = 0
            while (i < staleIds.size) {
                // Example: 650 IDs give chunks [0,300), [300,600) and [600,650).
                val chunk = if (i + 300 <= staleIds.size) staleIds.subList(i, i + 300)
                else staleIds.subList(i, staleIds.size)
                // Every chunk gets the same updatedAt; an empty staleIds list skips the loop and
                // makes no DAO call.
                dao.deleteStaleIn(chunk, updatedAt)
                i += 300
            }
        }
    }

    @JvmStatic
    fun record(id: Int, episodes: Int, name: String?, coverUrl: String?, comicUrl: String?, totalEpisodes: Int) {
        // Returns before the write finishes. A null name or URL is stored as "".
        GlobalScope.launch {
            // The DAO takes the cover URL before the name, unlike this method's own parameter
            // order.
            dao.insertFavoriteEntry(id, episodes, coverUrl ?: "", name ?: "", comicUrl ?: "", totalEpisodes)
        }
    }

    @JvmStatic
    fun saveComicDetail(comicDetail: ComicDetailResult.ComicDetail?) {
        // A null detail is ignored, and no coroutine is started.
        if (comicDetail != null) {
            GlobalScope.launch {
                dao.addFavoriteModel(comicDetail)
            }
        }
    }

    /**
     * 重置 isNew/operate，更新排序时间戳。
     */
    @JvmStatic
    fun markReaded(id: Int) {
        GlobalScope.launch {
            // If no row has this id, the coroutine ends without writing.
            val comic = dao.fetchFavoriteById(id) ?: return@launch
            // recentDate is in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
            dao.saveFavorite(comic.copy(
                isNew = 0,
                recentDate = System.currentTimeMillis() / 1000,
                operate = -1
            ))
        }
    }

    @JvmStatic
    fun clearTable() {
        GlobalScope.launch {
            dao.fetchAllFavorites()
        }
    }

    @JvmStatic
    fun clearCache() {
        GlobalScope.launch {
            dao.clearCache()
        }
    }

    /**
     * 标记指定漫画为已读：isNew 置 0。
     */
    @JvmStatic
    fun clearNewMark(id: Int) {
        GlobalScope.launch {
            val comic = dao.fetchFavoriteById(id) ?: return@launch
            dao.saveFavorite(comic.copy(isNew = 0))
        }
    }

    @JvmStatic
    fun getFavoriteIdsString(): String {
        // Every ID is followed by a comma, so IDs 3 and 7 give "3,7,", and no rows give an empty
        // string.
        val sb = StringBuilder()
        dao.getCachedFavorites().forEach { sb.append(it.id).append(",") }
        return sb.toString()
    }

    @JvmStatic
    fun getFavoriteId(id: Int): String {
        // A missing cover comes back as an empty string instead of null.
        return dao.getCoverById(id) ?: ""
    }

    @JvmStatic
    fun count(): Int = dao.getFavoriteCount()

    @JvmStatic
    fun hasFavorite(id: Int): Boolean = dao.hasFavorite(id)

    @JvmStatic
    fun saveComicDetailList(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        return dao.filterNewFavorites(items)
    }

    /**
     * 返回不在给定 ID 列表中的记录的展示项。
     * 超过 300 个 ID 时改为在内存中过滤。
     */
    suspend fun loadUnsyncedItems(idsList: List<Int>): List<FavoriteItemSortData> {
        val cachedList: List<VideoFavoriteEntity>
        // Each check in the filter below scans idsList from the start, unlike the hash set in
        // syncHistory.
        cachedList = if (idsList.size > 300) {
            dao.getCachedFavorites().filter {
                it.id !in idsList
            }
        } else {
            dao.removeFavorites(idsList)
        }
        return cachedList.map { it.toDisplayItem() }
    }

    suspend fun getEntry(id: Int): VideoFavoriteEntity? {
        return dao.fetchFavoriteById(id)
    }

    /**
     * 响应式 Flow，列表变更时映射为展示项。
     */
    fun observeAll(): Flow<List<FavoriteItemSortData>> {
        // Each collect subscribes to the DAO flow again and maps every list it emits.
        return IdFlow(dao.getDao())
    }

    /**
     * 将记录序列化为 id:2:operate:sortTimestamp, 格式的字符串。
     */
    suspend fun serialize(updatedAt: Long): String {
        return buildString {
            dao.fetchFavoriteByKey(updatedAt).forEach {
                // Example: id 12, operate -1 and recentDate 1700000000 give "12:2:-1:1700000000,";
                // the second field is always the literal 2.
                append("${it.id}:2:${it.operate}:${it.recentDate},")
            }
        }
    }

    suspend fun saveComicDetailAll(list: ArrayList<Int>) {
        dao.updateFavorites(list)
    }

    suspend fun deleteForModels(idsList: List<NewFavoriteDetail>) {
        dao.insertFavorites(idsList)
    }

    suspend fun pushHistoryList(records: ArrayList<BookRef>, updatedAt: Long) {
        // syncHistory must finish with these IDs before replaceFavorites writes the records.
        val ids = records.map { it.id }
        syncHistory(ids, updatedAt)
        dao.replaceFavorites(records)
    }

    /**
     * 按 ID 查找实体；超过 300 个 ID 时改为在内存中过滤。
     */
    suspend fun findByIds(entries: List<Int>): List<VideoFavoriteEntity> {
        return if (entries.size <= 300) {
            dao.deleteFavorites(entries)
        } else {
            dao.getCachedFavorites().filter {
                it.id in entries
            }
        }
    }

    suspend fun getEntryNoFilter(id: Int): String {
        val builder = StringBuilder()
        // Each returned element is appended followed by a comma, the same format as
        // getFavoriteIdsString.
        dao.deleteFavoriteById(id).forEach {
            builder.append(it).append(",")
        }
        return builder.toString()
    }

    private class IdFlow(
        private val delegate: Flow<List<VideoFavoriteEntity>>
    ) : Flow<List<FavoriteItemSortData>> {
        /**
         * Mapping runs inside the collector's coroutine, once for each list emitted, so no
         * converted list is cached between emissions.
         */
        override suspend fun collect(collector: FlowCollector<List<FavoriteItemSortData>>) {
            delegate.collect(object : FlowCollector<List<VideoFavoriteEntity>> {
                override suspend fun emit(value: List<VideoFavoriteEntity>) {
                    collector.emit(value.map { it.toDisplayItem() })
                }
            })
        }
    }
}
