/*
 * Declares a store for favorite books: abstract members do the lookups and writes, and default
 * methods merge incoming data into stored BookFavorite rows. Each default method reads the current
 * row through findBookById or findBook, builds a new row with copy or the constructor, and writes
 * it back through saveBook; filterUpdated writes through markUpdated instead. Most writes reset
 * operate to 0, but deleteBooks sets it to -1 and keeps the row. Timestamps that the defaults
 * create are Unix seconds.
 */
package com.sysato.comic.db.favorite.book

import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import entity.BookFavorite
import kotlinx.coroutines.flow.Flow
import app.home.model.BookRef

interface FavoriteBookRepository {
    suspend fun syncFavorites()
    fun getFavorites(): List<BookFavorite>
    fun observeFavorites(): Flow<List<BookFavorite>>
    fun findBook(id: Int, episodeCount: Int): BookFavorite?
    suspend fun findBookById(id: Int): BookFavorite?
    suspend fun insertBooks(ids: List<Int>): List<BookFavorite>

    /**
     * Only refreshes books that are already stored. A detail whose id has no row is skipped, so
     * this never inserts. The stored recentDate is left unchanged, unlike in insertFromDetail.
     */
    suspend fun upsertBooks(details: List<NewFavoriteDetail>) {
        for (detail in details) {
            val bookById = findBookById(detail.id)
            if (bookById != null) {
                // A null cover, author or title becomes an empty string, so this path never saves
                // null for these fields.
                val img_url = detail.img_url ?: ""
                val author = detail.author ?: ""
                val title = detail.title ?: ""
                val result = bookById.copy(
                    id = detail.id,
                    cover = img_url,
                    name = title,
                    actor = author,
                    episodeStatus = detail.status,
                    episodeCount = detail.episodes_count,
                    updatedAt = detail.update_time,
                    operate = 0
                )
                saveBook(result)
            }
        }
    }

    fun getBookTitle(id: Int): String?
    fun isFavorite(id: Int): Boolean
    suspend fun updateBooks(ids: List<Int>, before: Long)
    suspend fun deleteStaleIn(ids: List<Int>, before: Long)
    suspend fun removeBooks(ids: List<Int>): List<BookFavorite>
    fun getCount(): Int
    suspend fun loadBookSnapshot(limit: Int): List<Int>
    suspend fun clearBefore(timestamp: Long): List<BookFavorite>

    /**
     * Rows are rewritten here rather than removed: each found row is saved with operate -1, the
     * sixth constructor value 0 and recentDate set to now. Ids that have no row are ignored.
     */
    suspend fun deleteBooks(ids: List<Int>) {
        for (id in ids) {
            val bookById = findBookById(id)
            if (bookById != null) {
                // The arguments are positional, in the same order as in filterUpdated. The time is
                // integer-divided into seconds, so 5,999 ms becomes 5.
                val updated = BookFavorite(
                    bookById.id, bookById.cover, bookById.name,
                    bookById.actor, bookById.episodeStatus, 0,
                    System.currentTimeMillis() / 1000L, bookById.episodeCount,
                    bookById.updatedAt, -1
                )
                saveBook(updated)
            }
        }
    }

    /**
     * Stores each record's time as recentDate. An existing row is updated; otherwise a minimal row
     * is created. Either way operate is reset to 0.
     */
    suspend fun replaceBooks(records: ArrayList<BookRef>) {
        for (record in records) {
            val bookById = findBookById(record.id)
            if (bookById != null) {
                val updated = bookById.copy(
                    id = record.id,
                    recentDate = record.time,
                    operate = 0
                )
                saveBook(updated)
            } else {
                // A new row gets only id, recentDate and operate, and every other field takes the
                // BookFavorite default.
                val newEntity = BookFavorite(
                    id = record.id,
                    recentDate = record.time,
                    operate = 0
                )
                saveBook(newEntity)
            }
        }
    }

    suspend fun insertBookRecord(
        id: Int,
        reserved: Int,
        cover: String,
        title: String,
        author: String,
        episodesCount: Int
    ) {
        // An existing row keeps its episodeStatus and updatedAt. Only cover, name, actor,
        // episodeCount, recentDate and operate are replaced.
        val existing = findBookById(id)
        if (existing != null) {
            val result = existing.copy(
                cover = cover,
                name = title,
                actor = author,
                recentDate = System.currentTimeMillis() / 1000L,
                episodeCount = episodesCount,
                operate = 0
            )
            saveBook(result)
        } else {
            val result2 = BookFavorite(
                id = id,
                cover = cover,
                name = title,
                actor = author,
                recentDate = System.currentTimeMillis() / 1000L,
                episodeCount = episodesCount,
                operate = 0
            )
            saveBook(result2)
        }
    }

    /**
     * Unlike upsertBooks, this inserts a row when none exists. Both branches stamp recentDate with
     * the current time in seconds and turn null text fields into empty strings.
     */
    suspend fun insertFromDetail(detail: ComicDetailResult.ComicDetail) {
        val existing = findBookById(detail.id)
        if (existing != null) {
            val img_url = detail.imgUrl ?: ""
            val author = detail.author ?: ""
            val title = detail.title ?: ""
            val result = existing.copy(
                cover = img_url,
                name = title,
                actor = author,
                episodeStatus = detail.status,
                recentDate = System.currentTimeMillis() / 1000L,
                episodeCount = detail.episodesCount,
                updatedAt = detail.updateTime,
                operate = 0
            )
            saveBook(result)
        } else {
            val img_url2 = detail.imgUrl ?: ""
            val author2 = detail.author ?: ""
            val title2 = detail.title ?: ""
            val result2 = BookFavorite(
                id = detail.id,
                cover = img_url2,
                name = title2,
                actor = author2,
                episodeStatus = detail.status,
                recentDate = System.currentTimeMillis() / 1000L,
                episodeCount = detail.episodesCount,
                updatedAt = detail.updateTime,
                operate = 0
            )
            saveBook(result2)
        }
    }

    suspend fun clearBooks()
    suspend fun saveBook(book: BookFavorite)

    // Returns the items whose books were found and marked as updated.
    fun filterUpdated(
        items: ArrayList<FavoriteUpdateItemV2>
    ): ArrayList<FavoriteUpdateItemV2> {
        var result = ArrayList<FavoriteUpdateItemV2>()
        for (candidate in items) {
            // When findBook returns null, the candidate is left out of the result and nothing is
            // written. Which rows match a given episodes_count is decided by the implementation.
            val bookItem = findBook(candidate.id, candidate.episodes_count)
            if (bookItem != null) {
                // The sixth value becomes 1, and the candidate's episode count and update time
                // replace the stored ones. recentDate and operate are kept as stored.
                val entity = BookFavorite(
                    bookItem.id, bookItem.cover, bookItem.name,
                    bookItem.actor, bookItem.episodeStatus, 1,
                    bookItem.recentDate, candidate.episodes_count, candidate.updated_at, bookItem.operate
                )
                markUpdated(entity)
                // Matching candidates are returned in input order, one entry per match.
                result.add(candidate)
            }
        }
        return result
    }

    fun markUpdated(book: BookFavorite)
}
