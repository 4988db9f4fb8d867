/*
 * Wraps the favorite-comic DAO: it exports stored ids and change records as comma-terminated
 * strings, serves lookups and observable lists, and writes changes. Every method goes through one
 * DAO taken from the app database when the object is first used. The Java-facing writers launch on
 * GlobalScope and return before the write runs, so callers cannot wait for it or see it fail. The
 * suspend methods run in the caller's coroutine instead.
 */
package com.sysato.comic.db.favorite.comic

import app.context.AppContext
import app.favorites.FavoriteItemSortData
import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import favorite.ComicFavoriteEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object FavoriteComicRepository {
    /**
     * Resolved once, on first access to the object, and shared by every method below.
     */
    private val dao: FavoriteComicDao = ComicFavoriteDatabase.getDatabase(AppContext.getApplication()).getComicFavoriteDao()

    @JvmStatic
    fun exportIds(): String {
        // Each id is followed by a comma, so ids 3 and 7 give "3,7," with a trailing comma, and an
        // empty table gives an empty string.
        val builder = StringBuilder()
        for (entity in dao.getAll()) {
            builder.append(entity.id).append(",")
        }
        return builder.toString()
    }

    // Each record is written as "id:1:operate:recentDate," (operate -1: removed)
    suspend fun exportRecords(time: Long): String {
        val builder = StringBuilder()
        for (entity in dao.getNewerThan(time)) {
            // Second field is always the literal 1; id 5, operate 0, time 900 gives "5:1:0:900,".
            builder.append("${entity.id}:1:${entity.operate}:${entity.recentDate},")
        }
        return builder.toString()
    }

    suspend fun exportIdsFor(key: Int): String {
        // Same comma-terminated format as exportIds, but only over the ids the DAO returns for
        // this key.
        val builder = StringBuilder()
        for (id in dao.getUnnamedIds(key)) {
            builder.append(id).append(",")
        }
        return builder.toString()
    }

    suspend fun findEntry(id: Int): ComicFavoriteEntity? {
        return dao.findById(id)
    }

    @JvmStatic
    fun getComicName(id: Int): String {
        // A missing title is returned as an empty string rather than null.
        return dao.getTitle(id) ?: ""
    }

    @JvmStatic
    fun countComics(): Int {
        return dao.count()
    }

    // Lists above 300 ids are filtered in memory instead of being passed to the query
    suspend fun getComicsIn(ids: List<Int>): List<ComicFavoriteEntity> {
        // With 301 ids the whole table is loaded and each row is checked against the list with a
        // linear contains, so the cost grows with rows times ids.
        if (ids.size <= 300) {
            return dao.getByIds(ids)
        } else {
            return dao.getAll().filter { ids.contains(it.id) }
        }
    }

    @JvmStatic
    fun isFavorite(id: Int): Boolean {
        return dao.isFavorite(id)
    }

    fun observeComics(): Flow<List<ComicFavoriteEntity>> {
        return dao.getFlow()
    }

    suspend fun getTitlesExcluding(ids: List<Int>): List<FavoriteItemSortData> {
        // Same 300 cut-off as getComicsIn, but it keeps only the rows whose id is not in the list.
        if (ids.size > 300) {
            return dao.getAll().filter { !ids.contains(it.id) }.map { it.toModel() }
        }
        return dao.getAllExcept(ids).map { it.toModel() }
    }

    fun observeMappedComics(): Flow<List<FavoriteItemSortData>> =
        observeComics().map { list -> list.map { it.toModel() } }

    @JvmStatic
    fun refreshComic(id: Int) {
        // A missing row is skipped without any signal, and the call returns before the copy is
        // saved.
        GlobalScope.launch {
            val entry = dao.findById(id) ?: return@launch
            dao.saveComic(entry.copy(updatedAt = 0))
        }
    }

    @JvmStatic
    fun filterExisting(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> = dao.filterUpdated(items)

    @JvmStatic
    fun saveReadRecord(id: Int, record: Int, name: String?, cover: String?, status: String?, title: Int) {
        GlobalScope.launch {
            // Null name, cover and status are stored as empty strings. The DAO takes cover before
            // name, unlike this method's own parameter order.
            dao.insertComic(id, record, cover ?: "", name ?: "", status ?: "", title)
        }
    }

    suspend fun removeComics(details: List<NewFavoriteDetail>) {
        dao.updateDetails(details)
    }

    suspend fun deleteComics(ids: ArrayList<Int>) {
        dao.markRemoved(ids)
    }

    @JvmStatic
    fun touchComic(id: Int) {
        GlobalScope.launch {
            val entry = dao.findById(id) ?: return@launch
            // The row is rewritten rather than deleted. Its recentDate becomes the current Unix
            // time in seconds and operate becomes -1, so a later exportRecords call with an
            // earlier time lists it as removed.
            dao.saveComic(entry.copy(
                recentDate = System.currentTimeMillis() / 1000,
                updatedAt = 0,
                operate = -1,
            ))
        }
    }

    suspend fun reorderComics(ids: List<BookRef>, newPosition: Long) {
        // Stale rows are deleted before the refs are saved.
        deleteStaleInChunks(ids.map { it.id }, newPosition)
        dao.saveRefs(ids)
    }

    // Deletes are sent in batches of at most 300 ids
    private suspend fun deleteStaleInChunks(ids: List<Int>, time: Long) {
        if (ids.size <= 300) {
            dao.deleteStaleExcept(ids, time)
        } else {
            // The stored ids not listed (getNewerThan(Long.MIN_VALUE) gives every row, unnamed and
            // removed ones too) go in batches of 300, all with the same cut-off time.
            val keepIds = ids.toHashSet()
            val chunks = dao.getNewerThan(Long.MIN_VALUE).map { it.id }.filter { it !in keepIds }.chunked(300)
            for (chunk in chunks) {
                dao.deleteStaleIn(chunk, time)
            }
        }
    }

    @JvmStatic
    fun saveComic(comic: ComicDetailResult.ComicDetail?) {
        // A null comic returns before any coroutine is launched.
        if (comic == null) return
        GlobalScope.launch {
            dao.insertFavorite(comic)
        }
    }

    @JvmStatic
    fun clearFavorites() {
        GlobalScope.launch {
            dao.deleteAll()
        }
    }

    @JvmStatic
    fun clearHistory() {
        GlobalScope.launch {
            dao.deleteRemoved()
        }
    }
}
