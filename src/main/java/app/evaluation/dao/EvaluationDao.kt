package app.evaluation.dao

import H8.e_2
import app.search.model.LocalFile
import app.search.model.ReadingHistory
import app.search.model.SortRecord

/**
 * Storage operations for evaluation data. The default methods only chain the abstract ones.
 */
interface EvaluationDao {

    suspend fun queryByUserId(userId: String): LocalFile?

    fun observeByUserId(userId: String): e_2<LocalFile?>

    fun observeSummary(): e_2<LocalFile?>

    fun observeAll(): e_2<LocalFile?>

    suspend fun insertEvaluation(entity: LocalFile): Long

    suspend fun insertMedals(medals: ArrayList<*>?)

    suspend fun saveReply(entity: SortRecord): Long

    suspend fun saveConfig(entity: ReadingHistory)

    suspend fun insertBatch(list: List<LocalFile?>?)

    suspend fun updateBatch(list: List<LocalFile?>?)

    suspend fun deleteBatch(list: List<LocalFile?>?)

    // Runs the four batch operations on chunks of at most 300 entries.
    suspend fun insertAllChunked(list: List<LocalFile?>) {
        // Each chunk runs all four steps before the next chunk starts. For example, 650 entries
        // give chunks of 300, 300 and 50. An empty list goes through the else branch once.
        val max = 300
        if (list.size > max) {
            var i = 0
            while (i < list.size) {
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

    suspend fun cleanupBatch(list: List<LocalFile?>?)

    suspend fun updateLikeCount(id: String?, count: Int)

    suspend fun deleteById(id: String?)

    suspend fun clearByKey(key: String?)

    /**
     * The three writes run in this order. An exception from one skips the later ones.
     */
    suspend fun replaceEvaluation(entity: LocalFile, medals: ArrayList<*>?, entity2: SortRecord) {
        insertEvaluation(entity)
        insertMedals(medals)
        saveReply(entity2)
    }

    suspend fun deleteEvaluation(id: String)
}
