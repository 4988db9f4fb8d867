package com.sysato.comic.db.favorite.book

import H8.e_2
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import entity.BookItemEntity
import app.home.model.BookRef

interface FavoriteBookRepository {
    suspend fun syncFavorites()
    fun getFavorites(): List<Any?>
    fun observeFavorites(): e_2
    fun findBook(id: Int, episodesCount: Int): BookItemEntity?
    suspend fun findBookById(id: Int): BookItemEntity?

    suspend fun syncFavoriteDetails(details: List<NewFavoriteDetail>) {
        // Only books already stored are updated, so details with no stored book are skipped. Null
        // text fields become empty strings, and time keeps its stored value.
        for (detail in details) {
            val bookById = findBookById(detail.id)
            if (bookById != null) {
                val img_url = detail.img_url ?: ""
                val author = detail.author ?: ""
                val title = detail.title ?: ""
                val result = bookById.copy(
                    id = detail.id,
                    cover = img_url,
                    title = title,
                    author = author,
                    status = detail.status,
                    episodesCount = detail.episodes_count,
                    updateTime = detail.update_time,
                    updateCount = 0
                )
                saveBook(result)
            }
        }
    }

    fun getBookTitle(id: Int): String
    fun isFavorite(id: Int): Boolean
    suspend fun updateBooks(list: List<Any?>, time: Long)
    suspend fun deleteBooks(list: List<Any?>)
    suspend fun removeBooks(list: List<Any?>)
    fun getCount(): Int
    suspend fun loadBookSnapshot(target: Int): Any?
    suspend fun clearBefore(time: Long)

    /**
     * Each id is unwrapped with !!, so a null entry throws NullPointerException and stops the
     * loop, while books saved earlier in the loop stay saved.
     */
    suspend fun refreshBooks(ids: ArrayList<Int?>) {
        for (id in ids) {
            val bookById = findBookById(id!!)
            if (bookById != null) {
                // Arguments follow the same positional order as in selectUpdatedItems: time
                // becomes now in seconds, updateCount becomes -1, and the sixth field is 0 where
                // selectUpdatedItems sets 1.
                val updated = BookItemEntity(
                    bookById.id, bookById.cover, bookById.title,
                    bookById.author, bookById.status, 0,
                    System.currentTimeMillis() / 1000L, bookById.episodesCount,
                    bookById.updateTime, -1
                )
                saveBook(updated)
            }
        }
    }

    suspend fun syncUpdateRecords(records: ArrayList<BookRef>) {
        for (record in records) {
            val bookById = findBookById(record.id)
            if (bookById != null) {
                val updated = bookById.copy(
                    id = record.id,
                    time = record.time,
                    updateCount = 0
                )
                saveBook(updated)
            } else {
                // A missing book is created from id and time only, so every other field takes its
                // constructor default.
                val newEntity = BookItemEntity(
                    id = record.id,
                    time = record.time,
                    updateCount = 0
                )
                saveBook(newEntity)
            }
        }
    }

    suspend fun upsertBook(
        id: Int,
        reserved: Int,
        cover: String,
        title: String,
        author: String,
        episodesCount: Int
    ) {
        // An existing book keeps its status and updateTime. Time is stamped in seconds, so
        // 1,700,000,000,123 ms gives 1,700,000,000.
        val existing = findBookById(id)
        if (existing != null) {
            val result = existing.copy(
                cover = cover,
                title = title,
                author = author,
                time = System.currentTimeMillis() / 1000L,
                episodesCount = episodesCount,
                updateCount = 0
            )
            saveBook(result)
        } else {
            val result2 = BookItemEntity(
                id = id,
                cover = cover,
                title = title,
                author = author,
                time = System.currentTimeMillis() / 1000L,
                episodesCount = episodesCount,
                updateCount = 0
            )
            saveBook(result2)
        }
    }

    /**
     * Both branches reset updateCount to 0 and set time to now. A null cover, title or author
     * replaces the stored value with "".
     */
    suspend fun saveFavorite(detail: ComicDetailResult.ComicDetail) {
        val existing = findBookById(detail.id)
        if (existing != null) {
            val img_url = detail.imgUrl ?: ""
            val author = detail.author ?: ""
            val title = detail.title ?: ""
            val result = existing.copy(
                cover = img_url,
                title = title,
                author = author,
                status = detail.status,
                time = System.currentTimeMillis() / 1000L,
                episodesCount = detail.episodesCount,
                updateTime = detail.updateTime,
                updateCount = 0
            )
            saveBook(result)
        } else {
            val img_url2 = detail.imgUrl ?: ""
            val author2 = detail.author ?: ""
            val title2 = detail.title ?: ""
            val result2 = BookItemEntity(
                id = detail.id,
                cover = img_url2,
                title = title2,
                author = author2,
                status = detail.status,
                time = System.currentTimeMillis() / 1000L,
                episodesCount = detail.episodesCount,
                updateTime = detail.updateTime,
                updateCount = 0
            )
            saveBook(result2)
        }
    }

    suspend fun clearBooks()
    suspend fun saveBook(book: BookItemEntity?)

    // Returns the items whose books were found and marked as updated.
    fun selectUpdatedItems(
        items: ArrayList<FavoriteUpdateItemV2>
    ): ArrayList<FavoriteUpdateItemV2> {
        var result = ArrayList<FavoriteUpdateItemV2>()
        for (candidate in items) {
            // Only candidates for which findBook returns a book, given their episodes_count, reach
            // the result; the others are dropped.
            val bookItem = findBook(candidate.id, candidate.episodes_count)
            if (bookItem != null) {
                // Keeps the stored time and updateCount, takes episodes_count and updated_at from
                // the candidate, and sets the sixth field to 1.
                val entity = BookItemEntity(
                    bookItem.id, bookItem.cover, bookItem.title,
                    bookItem.author, bookItem.status, 1,
                    bookItem.time, candidate.episodes_count, candidate.updated_at, bookItem.updateCount
                )
                markUpdated(entity)
                result.add(candidate)
            }
        }
        return result
    }

    fun markUpdated(book: BookItemEntity?)
}
