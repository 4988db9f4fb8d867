/*
 * Wraps one book-favorite DAO from the app database behind suspend calls, Java-facing @JvmStatic
 * calls and flows. Reads come back as BookFavorite entities, BookRef lists or FavoriteItemSortData
 * models. The @JvmStatic writers that launch on GlobalScope return before their DAO call runs.
 * Several methods switch at 300 ids between passing the id list to the DAO and loading every
 * favorite to filter in memory. insertBooks runs the id sync before replacing the stored books.
 */
package com.sysato.comic.db.favorite.book

import app.context.AppContext
import app.home.model.BookRef
import app.favorites.FavoriteItemSortData
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import entity.BookFavorite
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object FavoriteBookRepository2 {
    /**
     * Turns each emitted entity list into a BookRef list of the same size and order, then forwards
     * it downstream.
     */
    class FavoriteBooksCollector(private val downstream: FlowCollector<List<BookRef>>) : FlowCollector<List<BookFavorite>> {
        override suspend fun emit(value: List<BookFavorite>) {
            downstream.emit(value.map { it.toBookRef() })
        }
    }

    /**
     * Nothing is read until collect is called, and each collection wraps its own collector around
     * a fresh collection of upstream.
     */
    class FavoriteBooksFlow(private val upstream: Flow<List<BookFavorite>>) : Flow<List<BookRef>> {
        override suspend fun collect(collector: FlowCollector<List<BookRef>>) {
            upstream.collect(FavoriteBooksCollector(collector))
        }
    }

    /**
     * Built once, when the object is first used, and shared by every method here.
     */
    @JvmStatic
    val dao: FavoriteBookRepository =
        BookFavoriteDatabase.getDatabase(AppContext.getApplication()).bookFavoriteDao()

    suspend fun deleteBooks(details: List<NewFavoriteDetail>) {
        dao.upsertBooks(details)
    }

    suspend fun insertBooks(books: ArrayList<BookRef>, syncTime: Long) {
        // The id sync runs before replaceBooks, and both calls get the same books.
        syncInChunks(books.map { it.id }, syncTime)
        dao.replaceBooks(books)
    }

    suspend fun getBooksByIds(ids: List<Int>): List<BookFavorite> {
        // Up to 300 ids (an empty list included) go to the DAO in one call. For 301 or more, every
        // favorite is loaded and checked against the id list.
        return if (ids.size <= 300) {
            dao.insertBooks(ids)
        } else {
            dao.getFavorites().filter { it.id in ids }
        }
    }

    suspend fun countBooksBackup(timestamp: Long): String {
        val sb = StringBuilder()
        val books = dao.clearBefore(timestamp)
        // Each book adds "id:3:operate:recentDate," with a trailing comma, and no books give
        // an empty string.
        books.forEach { book ->
            sb.append("${book.id}:3:${book.operate}:${book.recentDate},")
        }
        return sb.toString()
    }

    suspend fun filterBooks(cutoff: Int): String {
        val sb = StringBuilder()
        val ids = dao.loadBookSnapshot(cutoff)
        // Each id is followed by a comma, so ids 4 and 9 give "4,9,", and no ids give an empty
        // string.
        ids.forEach { id ->
            sb.append("$id,")
        }
        return sb.toString()
    }

    fun syncFavorites(): Flow<List<BookRef>> {
        val flow = dao.observeFavorites()
        return FavoriteBooksFlow(flow)
    }

    suspend fun updateBookRecord(refs: List<BookRef>) {
        // Copies refs into a new ArrayList, the same list type insertBooks hands to replaceBooks.
        dao.replaceBooks(ArrayList(refs))
    }

    @JvmStatic
    fun updateBookRecord(
        userId: Int,
        bookId: Int,
        newTitle: String?,
        newCover: String?,
        newSubtitle: String?,
        newCount: Int
    ) {
        // The launch is not tied to any lifecycle, so callers cannot await the write or see it
        // fail. Null texts become empty strings, and they are passed in the order cover, title,
        // subtitle.
        GlobalScope.launch {
            dao.insertBookRecord(
                userId, bookId,
                newCover ?: "", newTitle ?: "", newSubtitle ?: "",
                newCount
            )
        }
    }

    @JvmStatic
    fun saveBook(book: ComicDetailResult.ComicDetail?) {
        // A null detail launches nothing.
        if (book != null) {
            GlobalScope.launch {
                dao.insertFromDetail(book)
            }
        }
    }

    @JvmStatic
    fun refreshBook(bookId: Int) {
        GlobalScope.launch {
            val entity = dao.findBookById(bookId)
            // The read and the write are separate DAO calls. A missing row is skipped, and copy
            // keeps every field except isNew.
            if (entity != null) {
                val updated = entity.copy(isNew = 0)
                dao.saveBook(updated)
            }
        }
    }

    @JvmStatic
    fun clearAll() {
        GlobalScope.launch {
            dao.syncFavorites()
        }
    }

    @JvmStatic
    fun clearDeleted() {
        GlobalScope.launch {
            dao.clearBooks()
        }
    }

    @JvmStatic
    fun joinAllIds(): String {
        val sb = StringBuilder()
        // Same "id," format as filterBooks, read without suspending.
        dao.getFavorites().forEach {
            sb.append(it.id).append(",")
        }
        return sb.toString()
    }

    @JvmStatic
    fun getBookTitle(id: Int): String {
        val title = dao.getBookTitle(id)
        return title ?: ""
    }

    @JvmStatic
    fun countBooks(): Int {
        return dao.getCount()
    }

    @JvmStatic
    fun isFavorite(bookId: Int): Boolean {
        return dao.isFavorite(bookId)
    }

    @JvmStatic
    fun touchBook(bookId: Int) {
        GlobalScope.launch {
            val entity = dao.findBookById(bookId)
            if (entity != null) {
                // recentDate is stored in whole seconds, so 5_999 ms becomes 5.
                val updated = entity.copy(
                    isNew = 0,
                    recentDate = System.currentTimeMillis() / 1000L,
                    operate = -1
                )
                dao.saveBook(updated)
            }
        }
    }

    @JvmStatic
    fun syncBooks(bookUpdates: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        return dao.filterUpdated(bookUpdates)
    }

    // Updates are sent in chunks of at most 300 ids
    suspend fun syncInChunks(ids: List<Int>, syncTime: Long) {
        if (ids.size <= 300) {
            dao.updateBooks(ids, syncTime)
            return
        }
        // Past 300, the stored ids not listed (clearBefore(Long.MIN_VALUE) gives every row, unnamed
        // and removed ones too) are deleted instead.
        val keepIds = ids.toHashSet()
        val staleIds = dao.clearBefore(Long.MIN_VALUE).map { it.id }.filter { it !in keepIds }
        var offset = 0
        while (offset < staleIds.size) {
            // For 650 stale ids, the chunks are 0–300, 300–600 and 600–650. With no stale ids, the
            // loop never runs.
            val end = minOf(offset + 300, staleIds.size)
            val chunk = staleIds.subList(offset, end)
            dao.deleteStaleIn(chunk, syncTime)
            offset = end
        }
    }

    suspend fun getBooksExcluding(ids: List<Int>): List<FavoriteItemSortData> {
        // The 300 cutoff follows getBooksByIds: exactly 300 ids still go to the DAO, while larger
        // lists are removed from the full favorites list in memory.
        return if (ids.size > 300) {
            dao.getFavorites().filter { it.id !in ids }.map { it.toModel() }
        } else {
            dao.removeBooks(ids).map { it.toModel() }
        }
    }

    /** The favorite books (the ones not removed), as the favorite lists show them. */
    fun observeAll(): Flow<List<FavoriteItemSortData>> = dao.observeFavorites().map { list -> list.map { it.toModel() } }

    suspend fun getBook(id: Int): BookFavorite? {
        return dao.findBookById(id)
    }
}
