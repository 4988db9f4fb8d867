package com.sysato.comic.db.favorite.audio

import app.context.AppContext
import app.audiobook.AudioBookFavoriteEntity
import app.favorites.FavoriteItemSortData
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object FavoriteAudioDao {
    /**
     * The DAO is resolved the first time the object is touched, using the application context, and
     * every method here shares it.
     */
    private val dao = AudioBookFavoriteDatabase.getDatabase(AppContext.getApplication()).audioBookFavoriteDao()

    @JvmStatic
    fun joinIds(): String = buildString {
        // Every id gets a trailing comma, so ids 5 and 9 yield "5,9,", and no rows give a result
        // with no characters.
        dao.getAll().forEach { append(it.id).append(",") }
    }

    @JvmStatic
    fun removeAudio(bookId: Int) {
        GlobalScope.launch {
            // Nothing happens when no row has this id; otherwise the row is rewritten with isNew
            // set to 0 instead of being deleted.
            dao.findById(bookId)?.let { entity ->
                dao.upsertEntity(entity.copy(isNew = 0))
            }
        }
    }

    @JvmStatic
    fun clearDeleted() {
        GlobalScope.launch { dao.purgeDeleted() }
    }

    @JvmStatic
    fun clearAll() {
        GlobalScope.launch { dao.deleteAll() }
    }

    @JvmStatic
    fun getAudioTitle(bookId: Int): String = dao.getCover(bookId) ?: ""

    @JvmStatic
    fun countAudios(): Int = dao.count()

    @JvmStatic
    fun isFavorite(bookId: Int): Boolean = dao.isFavorite(bookId)

    @JvmStatic
    fun touchAudio(bookId: Int) {
        GlobalScope.launch {
            // Besides clearing isNew, this sets operate to -1 and stamps recentDate in whole
            // seconds; for example, 12,345 ms becomes 12.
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
    fun syncAudios(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> =
        dao.filterUpdateItems(items)

    // Above 300 ids the rows are filtered in memory instead of by query.
    suspend fun getAudiosExcluding(ids: List<Int>): List<FavoriteItemSortData> =
        if (ids.size > 300) {
            // Because ids is a List, each row's membership check scans it linearly.
            dao.getAll().filter { it.id !in ids }.map { it.toDomain() }
        } else {
            dao.getAllExcept(ids).orEmpty().map { it.toDomain() }
        }

    suspend fun getEntry(bookId: Int): AudioBookFavoriteEntity? =
        dao.findById(bookId)

    fun observeAll(): Flow<List<FavoriteItemSortData>> =
        dao.observeAll().map { rows -> rows.map(AudioBookFavoriteEntity::toDomain) }

    suspend fun pushAudio(items: ArrayList<BookRef>, timestamp: Long) {
        val ids = items.map { it.id }
        // Deletion is computed against the ids being pushed, and only afterwards does saveRefs
        // write the incoming refs.
        deleteStaleInChunks(ids, timestamp)
        dao.saveRefs(items)
    }

    // Above 300 ids the rows are filtered in memory instead of by query.
    suspend fun getAudioFavorites(ids: List<Int>): List<AudioBookFavoriteEntity> =
        if (ids.size > 300) {
            dao.getAll().filter { it.id in ids }
        } else {
            dao.findByIds(ids).orEmpty()
        }

    // Each row is written as "bookId:4:operate:recentDate,".
    suspend fun exportRecords(timestamp: Long): String =
        buildString {
            // The 4 is a literal written into every record, while operate and recentDate come from
            // the row. For example, id 12 with operate 0 and recentDate 500 gives "12:4:0:500,".
            dao.getNewerThan(timestamp).orEmpty().forEach { entity ->
                append("${entity.id}:4:${entity.operate}:${entity.recentDate},")
            }
        }

    suspend fun exportIds(limit: Int): String =
        buildString {
            // Each id is truncated to Int and followed by a comma, so 3 and 7 give "3,7,".
            dao.getUnnamedIds(limit).orEmpty().forEach { id ->
                append(id.toInt())
                append(",")
            }
        }

    suspend fun saveAudio(details: List<NewFavoriteDetail>) {
        dao.updateDetails(details)
    }

    @JvmStatic
    fun saveAudio(detail: ComicDetailResult.ComicDetail?) {
        // A null detail is ignored. Otherwise imgUrl, title and author go through !!, so a null
        // among them throws inside the launched coroutine, not at the caller.
        if (detail != null) {
            GlobalScope.launch {
                dao.upsertEntity(
                    AudioBookFavoriteEntity(
                        id = detail.id,
                        cover = detail.imgUrl!!,
                        name = detail.title!!,
                        actor = detail.author!!,
                        episodeStatus = detail.status,
                        episodeCount = detail.episodesCount,
                        operate = 0,
                        recentDate = System.currentTimeMillis() / 1000,
                        updatedAt = detail.updateTime
                    )
                )
            }
        }
    }

    @JvmStatic
    fun updateAudioRecord(bookId: Int, title: String, imageUrl: String, author: String, episodeCount: Int) {
        GlobalScope.launch {
            val now = System.currentTimeMillis() / 1000L
            // Unlike saveAudio, this always writes episodeStatus 0 and passes no updatedAt, so
            // that field takes whatever the entity constructor supplies.
            dao.upsertEntity(
                AudioBookFavoriteEntity(
                    id = bookId,
                    cover = imageUrl,
                    name = title,
                    actor = author,
                    episodeStatus = 0,
                    episodeCount = episodeCount,
                    operate = 0,
                    recentDate = now
                )
            )
        }
    }

    // Above 300 ids the stored ids not listed (getNewerThan(Long.MIN_VALUE) gives every row,
    // unnamed and removed ones too) are deleted in chunks of 300.
    private suspend fun deleteStaleInChunks(ids: List<Int>, timestamp: Long) {
        if (ids.size > 300) {
            val keepIds = ids.toHashSet()
            // Turning the kept ids into a HashSet keeps each stale check cheap across the full
            // table.
            val staleIds = dao.getNewerThan(Long.MIN_VALUE).orEmpty().map { it.id }.filter { it !in keepIds }
            var start = 0
            while (start < staleIds.size) {
                // Example: 650 ids are passed as [0,300), [300,600) and [600,650), and the last
                // chunk is the short remainder.
                val end = (start + 300).coerceAtMost(staleIds.size)
                // The same timestamp goes with every chunk, so each chunk is judged by one cutoff.
                dao.deleteStaleIn(staleIds.subList(start, end), timestamp)
                start = end
            }
        } else {
            // At 300 ids or fewer, the exclusion list goes to a single query.
            dao.deleteStaleExcept(ids, timestamp)
        }
    }

    suspend fun deleteAudios(ids: List<Int>) {
        // The ids are handed to markRemoved, which is separate from deleteAll and purgeDeleted,
        // rather than deleted here.
        dao.markRemoved(ids)
    }
}
