package com.sysato.comic.db.favorite.audio

import app.context.AppContext
import app.audiobook.AudioBookFavoriteEntity
import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object FavoriteAudioDao {
    /**
     * The DAO is resolved once, the first time this object is used.
     */
    private val dao = AudioBookFavoriteDatabase.instanceProvider.getInstance(AppContext.application).audioBookFavoriteDao

    @JvmStatic
    fun allBookIds(): String = buildString {
        // Every id gets a trailing comma, so ids 5 and 9 give "5,9,". With no rows the result is
        // "".
        dao.getAll().forEach { append(it.bookId).append(",") }
    }

    @JvmStatic
    fun clearNew(bookId: Int) {
        // This returns before the write happens. If no row exists for bookId, nothing changes.
        GlobalScope.launch {
            dao.findById(bookId)?.let { entity ->
                dao.upsertEntity(entity.copy(isNew = 0))
            }
        }
    }

    @JvmStatic
    fun purgeDeleted() {
        GlobalScope.launch { dao.purgeDeleted() }
    }

    @JvmStatic
    fun clearAll() {
        GlobalScope.launch { dao.deleteAll() }
    }

    @JvmStatic
    fun imageUrlOf(bookId: Int): String = dao.getImageUrlById(bookId) ?: ""

    @JvmStatic
    fun favoriteCount(): Int = dao.count()

    @JvmStatic
    fun isFavorite(bookId: Int): Boolean = dao.isFavorite(bookId)

    @JvmStatic
    fun markChecked(bookId: Int) {
        GlobalScope.launch {
            // This clears the new flag, sets operate to -1 and stamps recentDate in Unix seconds.
            // A missing row is skipped.
            dao.findById(bookId)?.let { entity ->
                dao.upsertEntity(
                    entity.copy(
                        isNew = 0,
                        operate = -1,
                        recentDate = System.currentTimeMillis() / 1000
                    )
                )
            }
        }
    }

    @JvmStatic
    fun filterUpdates(items: ArrayList<BookRef>): ArrayList<BookRef> =
        dao.filterUpdateItems(items)

    // Above 300 ids the rows are filtered in memory instead of by query.
    suspend fun loadItems(ids: List<Int>): List<AudioBookFavoriteInfo> =
        if (ids.size > 300) {
            dao.getAll().filter { it.bookId !in ids }.map { it.toDomain() }
        } else {
            dao.findAllByIds(ids).map { it.toDomain() }
        }

    suspend fun findEntity(bookId: Int): AudioBookFavoriteEntity? =
        dao.findById(bookId)

    fun observeItems(): Flow<List<AudioBookFavoriteInfo>> =
        dao.observeAll().map { rows -> rows.map(AudioBookFavoriteEntity::toDomain) }

    suspend fun syncFavorites(items: ArrayList<BookRef>, timestamp: Long) {
        val ids = items.map { it.id }
        updateTimestampsChunked(ids, timestamp)
        dao.updateAll(items)
    }

    // Above 300 ids the rows are filtered in memory instead of by query.
    suspend fun findEntities(ids: List<Int>): List<AudioBookFavoriteEntity> =
        if (ids.size > 300) {
            dao.getAll().filter { it.bookId in ids }
        } else {
            dao.deleteByIds(ids)
        }

    // Each row is written as "bookId:4:operate:recentDate,".
    suspend fun serializeOlderThan(timestamp: Long): String =
        buildString {
            // Example: bookId 12, operate 0 and recentDate 1000 give "12:4:0:1000,". The 4 is a
            // fixed literal.
            dao.deleteOlderThan(timestamp).forEach { entity ->
                append("${entity.bookId}:4:${entity.operate}:${entity.recentDate},")
            }
        }

    suspend fun episodeCountsOf(bookId: Int): String =
        buildString {
            // Each count is truncated to Int and followed by a comma, so 3 and 7 give "3,7,".
            dao.getEpisodeCount(bookId).forEach { episodeCount ->
                append(episodeCount.toInt())
                append(",")
            }
        }

    suspend fun insertItems(list: ArrayList<AudioBookFavoriteEntity>) {
        dao.insertAll(list)
    }

    @JvmStatic
    fun upsertFromDetail(detail: ComicDetailResult.ComicDetail?) {
        // A null detail writes nothing. The !! checks on cover, name and author run inside the
        // coroutine, so a null there throws in that coroutine, not at the caller.
        if (detail != null) {
            GlobalScope.launch {
                dao.upsertEntity(
                    AudioBookFavoriteEntity(
                        bookId = detail.id,
                        imageUrl = detail.cover!!,
                        title = detail.name!!,
                        author = detail.author!!,
                        status = detail.status,
                        episodeCount = detail.episodeCount,
                        operate = 0,
                        recentDate = System.currentTimeMillis() / 1000,
                        updateTime = detail.updateTime
                    )
                )
            }
        }
    }

    @JvmStatic
    fun upsertBook(bookId: Int, imageUrl: String, title: String, author: String, episodeCount: Int) {
        GlobalScope.launch {
            // recentDate is in seconds, matching upsertFromDetail and markChecked.
            val now = System.currentTimeMillis() / 1000L
            dao.upsertEntity(
                AudioBookFavoriteEntity(
                    bookId = bookId,
                    imageUrl = imageUrl,
                    title = title,
                    author = author,
                    status = 0,
                    episodeCount = episodeCount,
                    operate = 0,
                    recentDate = now
                )
            )
        }
    }

    // Above 300 ids the update runs in chunks of 300.
    private suspend fun updateTimestampsChunked(ids: List<Int>, timestamp: Long) {
        if (ids.size > 300) {
            var start = 0
            while (start < ids.size) {
                // Example: 650 ids are written as [0,300), [300,600) and [600,650), and the last
                // chunk is the short remainder.
                val end = (start + 300).coerceAtMost(ids.size)
                dao.updateTimestamps(ids.subList(start, end), timestamp)
                start = end
            }
        } else {
            dao.updateTimestamps(ids, timestamp)
        }
    }

    suspend fun refreshByIds(ids: List<Int>) {
        dao.refreshByIds(ids)
    }
}
