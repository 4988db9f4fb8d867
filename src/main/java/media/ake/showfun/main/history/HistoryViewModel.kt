/*
 * Exposes the stored history records to the UI as HistoryItem lists and deletes records by key.
 * records is a LiveData from HistoryRepository, and Transformations.map runs HistoryItemMapper
 * again on each emission, so historyItems follows every change to the stored records.
 */
package media.ake.showfun.main.history

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import media.ake.showfun.data.history.HistoryRepository
import media.ake.showfun.main.history.model.HistoryItem
import app.shared.core.db.entity.HistoryRecord

class HistoryViewModel(application: Application) :
    AndroidViewModel(application) {
    private val repository = HistoryRepository(application)

    private val records = repository.getRecords()
    val historyItems = Transformations.map(records, HistoryItemMapper)

    fun deleteHistories(selectedList: List<String>) {
        viewModelScope.launch {
            // The delete runs in viewModelScope, so it is cancelled if the view model is cleared
            // first.
            repository.delete(selectedList)
        }
    }

    private object HistoryItemMapper :
        Function<List<HistoryRecord>, List<HistoryItem>> {
        override fun apply(input: List<HistoryRecord>): List<HistoryItem> {
            return input.map {
                // New items are built on every emission with both boolean arguments false, so
                // values set on earlier items are not carried over.
                HistoryItem(false, false, it)
            }
        }
    }
}
