package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.BookSummary
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.g_2
import com.sysato.comic.local.room.LocalDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalDataViewModel : ViewModel() {

    private val database by lazy {
        LocalDatabase.provider.getDatabase(Utils.getApp())
    }

    fun getStore() = database.getReaderDao().observeAll()

    fun deleteItems(deleteList: List<BookSummary>) {
        this.viewModelScope.launch {
            try {
                // Rows go first. If removeBatch throws, no file is touched; a throw partway
                // through the loop leaves the remaining files on disk.
                database.getReaderDao().removeBatch(deleteList.map { it.id })
                withContext(Dispatchers.IO) {
                    deleteList.forEach { item ->
                        g_2.g(item.localPath)
                    }
                }
            } catch (e: Exception) {
                // failures while deleting are ignored
            }
        }
    }

}
