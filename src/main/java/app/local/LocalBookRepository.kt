/*
 * Wraps the app's LocalDatabase, obtained from the application context, so each method forwards
 * one call to readerDao; saveSortOrder discards any exception, so a failed sort save is silent.
 */
package app.local

import app.search.model.LocalFile
import app.search.model.SortRecord
import app.search.model.TocEntry
import com.blankj.utilcode.util.Utils
import com.sysato.comic.local.room.LocalDatabase

class LocalBookRepository {
    private val database = LocalDatabase.getDatabase(Utils.getApp())
    fun observeBooks() = database.readerDao.observeAll()
    suspend fun deleteByPath(path: String) = database.readerDao.clearByKey(path)
    suspend fun insertBook(book: LocalFile, toc: ArrayList<TocEntry>, sort: SortRecord) { database.readerDao.replaceEvaluation(book, toc, sort) }
    suspend fun saveSortOrder(sort: SortRecord) { try { database.readerDao.saveReply(sort) } catch (_: Exception) {} }
}
