/*
 * Room access to the history table, which keeps at most one row per comic because comicId is the
 * primary key. A soft delete sets historyStatus to HISTORY_STATUS_DELETED. The list and count
 * queries skip such rows, but the plain finders and the hard deletes do not. Writes go through
 * save, whose REPLACE overwrites the comic's row, or through insertAll, whose IGNORE leaves
 * existing rows untouched.
 */
package app.videohistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryDao {
    /**
     * Because comicId is the key, saving any episode of a comic overwrites that comic's earlier
     * row, even a soft-deleted one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(history: VideoHistoryEntity)

    /**
     * Incoming rows whose comicId already exists are dropped, so rows already in the table win
     * over the list passed in.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(history: List<VideoHistoryEntity>)

    @Query("DELETE FROM history")
    fun clearAll()

    @Query(
        """SELECT * FROM history 
        WHERE historyStatus = 0
        ORDER BY lastPlayDate DESC"""
    )
    fun getAll(): List<VideoHistoryEntity>

    @Query(
        """SELECT * FROM history 
        WHERE historyStatus = 0 
        ORDER BY lastPlayDate DESC 
        LIMIT 1"""
    )
    fun getLatest(): VideoHistoryEntity?

    @Query(
        """SELECT COUNT(comicId) FROM history 
        WHERE historyStatus = 0 and comicId = :comicId"""
    )
    /**
     * With comicId as the primary key this count can only be 0 or 1.
     */
    fun countByComic(comicId: Long): Int

    @Query("SELECT * FROM history WHERE comicId = :comicId AND historyStatus = 0 ORDER BY lastPlayDate DESC")
    fun getAllByComic(comicId: Long): List<VideoHistoryEntity>

    @Query(
        """SELECT * FROM history 
        WHERE comicId = :comicId AND historyStatus = 0
        ORDER BY lastPlayDate DESC 
        LIMIT :limit"""
    )
    fun getRecent(comicId: Long, limit: Int): List<VideoHistoryEntity>

    @Query(
        """SELECT * FROM history 
        WHERE comicId = :comicId AND videoEpisodeId = :episodeId AND historyStatus = 0
        ORDER BY lastPlayDate DESC 
        LIMIT 1"""
    )
    /**
     * Only one row can exist per comic, so this returns that row when its episode matches and it
     * is not soft-deleted.
     */
    fun findByComicAndEpisode(comicId: Int, episodeId: Int): VideoHistoryEntity?

    @Query("SELECT * FROM history WHERE comicId = :comicId ORDER BY lastPlayDate DESC LIMIT 1")
    fun findByComicId(comicId: Int): VideoHistoryEntity?

    @Query("SELECT * FROM history WHERE comicId = :comicId AND videoEpisodeId = :episodeId LIMIT 1")
    fun findByEpisodeId(comicId: Int, episodeId: Int): VideoHistoryEntity?

    @Query("SELECT * FROM history WHERE comicId = :id LIMIT 1")
    fun findById(id: Int): VideoHistoryEntity?

    @Query("DELETE FROM history WHERE comicId in (:list)")
    fun deleteBatch(list: List<Int>)

    @Query("DELETE FROM history WHERE comicId in (:list)")
    fun deleteAll(list: ArrayList<Int>)

    abstract class DaoHelper {
        companion object {
            /**
             * Soft delete: each id is looked up and rewritten with the deleted status and the
             * current time. Ids with no row are skipped, and each id is its own read and write
             * rather than one transaction.
             */
            fun deleteEntries(dao: HistoryDao, deleteList: ArrayList<Int>) {
                deleteList.forEach { id ->
                    val findById = dao.findById(id)
                    findById?.run {
                        dao.save(
                            findById.copy(
                                historyStatus = VideoHistoryEntity.HISTORY_STATUS_DELETED,
                                lastPlayDate = System.currentTimeMillis()
                            )
                        )
                    }
                }
            }
        }
    }
}
