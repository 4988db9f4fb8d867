/*
 * Declares the data-access operations for evaluations: suspend functions for one-shot reads and
 * writes, and Flow-returning functions for observed lists. Two default methods are built from the
 * abstract ones. removeBatch runs insertBatch, updateBatch, deleteBatch and cleanupBatch, in that
 * order, on each chunk. replaceEvaluation calls insertEvaluation, insertMedals and saveReply one
 * after another.
 */
package app.evaluation.dao

import app.bookcase.BookcaseLocalFile
import app.bookcase.history.LocalFileWithHistory
import app.bookcase.history.TocWithHistory
import app.search.model.TocEntry
import app.summary.BookSummary
import app.toc.TocItem
import kotlinx.coroutines.flow.Flow
import app.search.model.LocalFile
import app.search.model.ReadingHistory
import app.search.model.SortRecord

interface EvaluationDao {

    suspend fun queryByUserId(userId: String): LocalFileWithHistory?

    fun observeByUserId(userId: String): Flow<List<TocItem>>

    fun observeSummary(): Flow<List<BookSummary>>

    fun observeAll(): Flow<List<BookcaseLocalFile>>

    suspend fun insertEvaluation(entity: LocalFile)

    suspend fun insertMedals(medals: ArrayList<TocEntry>)

    suspend fun saveReply(entity: SortRecord)

    suspend fun saveConfig(entity: ReadingHistory)

    suspend fun insertBatch(list: List<String>)

    suspend fun updateBatch(list: List<String>)

    suspend fun deleteBatch(list: List<String>)

    // Runs the four batch deletes on chunks of at most 300 md5s.
    suspend fun removeBatch(list: List<String>) {
        val max = 300
        // Lists of 300 or fewer, including an empty list, skip chunking and go through all four
        // calls once with the whole list.
        if (list.size > max) {
            var i = 0
            while (i < list.size) {
                // Math.min clips the last chunk, so 650 strings give chunks [0,300), [300,600) and
                // [600,650), each sent through all four calls before the next chunk starts.
                val subList = list.subList(i, Math.min(i + max, list.size))
                insertBatch(subList)
                updateBatch(subList)
                deleteBatch(subList)
                cleanupBatch(subList)
                i += max
            }
        } else {
            insertBatch(list)
            updateBatch(list)
            deleteBatch(list)
            cleanupBatch(list)
        }
    }

    suspend fun cleanupBatch(list: List<String>)

    suspend fun updateLikeCount(id: String, index: Int): TocWithHistory

    suspend fun deleteById(id: String): List<String>

    suspend fun clearByKey(key: String): Boolean

    /**
     * The three writes run in sequence; if one throws, the later ones are skipped and nothing here
     * undoes the earlier ones.
     */
    suspend fun replaceEvaluation(entity: LocalFile, medals: ArrayList<TocEntry>, entity2: SortRecord) {
        insertEvaluation(entity)
        insertMedals(medals)
        saveReply(entity2)
    }

    suspend fun deleteEvaluation(id: String): TocEntry?
}
