/*
 * Gives the UI an observable store of book summaries from the local database. It also deletes
 * chosen books, removing their rows first and then their files on the IO dispatcher.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.summary.BookSummary
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileUtils
import com.sysato.comic.local.room.LocalDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalDataViewModel : ViewModel() {

    private val database by lazy {
        LocalDatabase.getDatabase(Utils.getApp())
    }

    fun getStore() = database.readerDao.observeSummary()

    fun deleteItems(deleteList: List<BookSummary>) {
        this.viewModelScope.launch {
            // Any exception ends the job silently, and if removeBatch throws, no files are
            // deleted.
            try {
                database.readerDao.removeBatch(deleteList.map { it.id })
                withContext(Dispatchers.IO) {
                    deleteList.forEach { item ->
                        FileUtils.delete(item.localPath)
                    }
                }
            } catch (e: Exception) {
                // failures while deleting are ignored
            }
        }
    }

}
