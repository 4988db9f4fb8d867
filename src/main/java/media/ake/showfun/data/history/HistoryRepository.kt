/*
 * Reads the watch history from app.db's history DAO as observable LiveData, and deletes records by
 * video id.
 */
package media.ake.showfun.data.history

import android.app.Application
import androidx.lifecycle.LiveData
import app.shared.core.db.entity.HistoryRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.ake.showfun.db.AppDatabase

/**
 * The watch history kept in app.db.
 */
class HistoryRepository(application: Application) {
    private val dao = AppDatabase.getDatabase(application).getVideoHistoryDao()

    fun getRecords(): LiveData<List<HistoryRecord>> = dao.getRecords()

    /**
     * Must be called from a coroutine; the delete runs on the IO dispatcher, off the caller's
     * thread.
     */
    suspend fun delete(videoIds: List<String>) = withContext(Dispatchers.IO) {
        dao.deleteByVideoIds(videoIds)
    }
}
