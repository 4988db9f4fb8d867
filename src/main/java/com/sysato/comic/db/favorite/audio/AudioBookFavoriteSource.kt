/*
 * Keeps audio book favorites in a Room database that is built once, when the singleton is first
 * used, and lets Java callers reach it through static calls. The JvmStatic writers launch on
 * GlobalScope and return at once, so a caller cannot wait for the row to change. The suspend
 * functions serve cloud sync: they prune rows the cloud no longer lists, stamp dates, and
 * summarize local changes as comma-separated strings. Every time written here is in whole Unix
 * seconds.
 */
package com.sysato.comic.db.favorite.audio

import android.app.Application
import androidx.room.Room
import com.sysato.comic.models.ComicDetailResult
import com.bravovio.context.AppContext
import entity.AudioBookFavorite
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.ComicFavoriteItem
import sync.CloudFavoriteItem

/**
 * 有声书收藏数据源层
 */
object AudioBookFavoriteSource {

    private val dao: AudioBookFavoriteDao

    /**
     * Object init runs once, on first access, so AppContext must already hold the Application by
     * then; the build runs while holding AudioBookFavoriteDatabase.lock.
     */
    init {
        val context: Application = AppContext.getApplication()
        val database = synchronized(AudioBookFavoriteDatabase.lock) {
            val builder = Room.databaseBuilder(
                context,
                AudioBookFavoriteDatabase::class.java,
                "audio_book_favorite.db"
            )
            builder.a(AudioBookFavoriteDatabase.builderSetup)
            builder.h = true
            builder.build()
        }
        dao = database.audioBookFavoriteDao()
    }

    @JvmStatic
    fun addAudioBookFavorite(comicDetail: ComicDetailResult.ComicDetail?) {
        // A null detail writes nothing and launches no coroutine.
        comicDetail?.let {
            GlobalScope.launch {
                // Integer division drops the milliseconds, so 5999 ms stores as 5.
                val time = System.currentTimeMillis() / 1000
                dao.insert(
                    AudioBookFavorite(
                        id = it.id,
                        title = it.name,
                        author = it.author,
                        imageUrl = it.img_url,
                        status = it.status,
                        episodes = it.episodes_count,
                        time = time,
                        updateTime = it.update_time
                    )
                )
            }
        }
    }
    /**
     * 添加收藏
     */
    @JvmStatic
    fun addFavorite(
        audioBookId: Int,
        imageUrl: String,
        title: String,
        author: String,
        totalChapters: Int
    ) {
        // The status is fixed at 0, and updateTime is omitted, so it takes AudioBookFavorite's
        // default value.
        GlobalScope.launch {
            val time = System.currentTimeMillis() / 1000
            dao.insert(
                AudioBookFavorite(
                    id = audioBookId,
                    title = title,
                    author = author,
                    imageUrl = imageUrl,
                    status = 0,
                    episodes = totalChapters,
                    time = time
                )
            )
        }
    }

    /**
     * 删除有声书收藏（并非真正删除，是将收藏标记为删除状态）
     */
    @JvmStatic
    fun removeFavorite(audioBookId: Int) {
        GlobalScope.launch {
            // If no row has this id, nothing is written; otherwise a copy with the same id goes
            // back through insert.
            dao.getById(audioBookId)?.run {
                val time = System.currentTimeMillis() / 1000
                dao.insert(
                    this.copy(
                        isNew = 0,
                        relatedId = -1,
                        time = time
                    )
                )
            }
        }
    }



    /**
     * 删除所有有声书收藏
     */
    @JvmStatic
    fun deleteAll() {
        GlobalScope.launch {
            dao.deleteAll()
        }
    }


    /**
     * 删除所有已经取消收藏的有声书
     */
    @JvmStatic
    fun deleteAllCancelFavorites() {
        GlobalScope.launch {
            dao.deleteRemoved()
        }
    }



    /**
     * 根据有声书ID，清除有声书收藏中的新数据标记
     */
    @JvmStatic
    fun clearUpNewFlagById(id: Int) {
        GlobalScope.launch {
            // If the id is missing, nothing is written; otherwise the row is written again with
            // only isNew changed.
            dao.getById(id)?.let { audioBookFavorite ->
                dao.insert(audioBookFavorite.copy(isNew = 0))
            }
        }
    }


    /**
     * 删除不在给定 id 列表中的收藏，id 超过 300 个时分批处理
     */
    suspend fun deleteByNotInIdsAndTime(ids: List<Int>, timestamp: Long) {
        // Up to 300 ids go to deleteStale. Past 300, the stored ids not listed (getNewerThan(
        // Long.MIN_VALUE) gives every row) go to deleteStaleIn, at most 300 a call; 650 of them
        // give slices 0–300, 300–600 and 600–650.
        if (ids.size > 300) {
            // A hash set gives each stored row a constant-time membership check instead of a scan
            // of the id list.
            val keepIds = ids.toHashSet()
            // orEmpty turns a null result into an empty list, so the loop below runs zero times.
            val staleIds = dao.getNewerThan(Long.MIN_VALUE).orEmpty().map { it.id }.filter { it !in keepIds }
            var offset = 0
            while (offset < staleIds.size) {
                val end = minOf(offset + 300, staleIds.size)
                dao.deleteStaleIn(staleIds.subList(offset, end), timestamp)
                offset += 300
            }
        } else {
            dao.deleteStale(ids, timestamp)
        }
    }

    /**
     * Past 300 ids, this loads every row and drops the listed ids in memory, with each check
     * scanning the list; otherwise it runs one getNotIn query.
     */
    suspend fun getAllActiveFavoritesByNotInIds(ids: List<Int>): List<ComicFavoriteItem> {
        return if (ids.size > 300) {
            dao.getAll().filterNot { ids.contains(it.id) }.map { it.toComicFavoriteItem() }
        } else {
            dao.getNotIn(ids).map { it.toComicFavoriteItem() }
        }
    }
    /**
     * The stale rows are pruned against the cloud ids before updateRecentDates writes the cloud
     * list.
     */
    suspend fun insertSyncCloudFavoriteItem(list: ArrayList<CloudFavoriteItem>, timestamp: Long) {
        val ids = list.map { it.id }
        deleteByNotInIdsAndTime(ids, timestamp)
        dao.updateRecentDates(list)
    }
    /**
     * The same 300-id split as getAllActiveFavoritesByNotInIds, but this keeps the matching rows
     * and returns entities without converting them.
     */
    suspend fun getFavoritesByIds(ids: List<Int>): List<AudioBookFavorite> {
        return if (ids.size > 300) {
            dao.getAll().filter { ids.contains(it.id) }
        } else {
            dao.getByIds(ids)
        }
    }
    /**
     * Each row becomes "id:4:relatedId:time,", so id 12 with relatedId -1 and time 1000 gives
     * "12:4:-1:1000,". No rows gives "".
     */
    suspend fun queryAllOperate(timestamp: Long): String {
        val summary = StringBuilder()
        val items = dao.getRecentAfter(timestamp)
        items.forEach {
            summary.append("${it.id}:4:${it.relatedId}:${it.time},")
        }
        return summary.toString()
    }
    /**
     * The ids are joined with a trailing comma, so ids 3 and 7 give "3,7,", and no ids give "".
     */
    suspend fun queryNotInfoFavorite(timestamp: Int): String {
        val summary = StringBuilder()
        val items = dao.getRecentUnnamedIds(timestamp)
        items.forEach {
            summary.append(it).append(",")
        }
        return summary.toString()
    }

}
