/*
 * Deletes local books in a coroutine tied to the ViewModel. First it deletes the rows matching
 * each item's md5 through the DAO. Then it passes each item's path to j_2.e on the IO dispatcher.
 */
package com.sysato.comic.local.edit

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.j_2
import com.sysato.comic.local.room.LocalDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import local.LocalItem

class LocalEditViewModel : ViewModel() {

    /**
     * The database is opened only on the first delete call.
     */
    private val db = lazy { LocalDatabase.getDatabase(Utils.getApp()) }

    fun delete(items: List<LocalItem>) {
        viewModelScope.launch {
            // The files are only removed after the database rows are gone
            try {
                // A failure in either step is logged and ends the whole deletion. Items after the
                // one that failed are not processed.
                db.value.localDao()
                    .deleteBooksByMd5s(items.map { it.md5 })
                withContext(Dispatchers.IO) {
                    items.forEach { item ->
                        j_2.e(item.path)
                    }
                }
            } catch (e: Exception) {
                Log.e("LocalEditViewModel", "delete failed", e)
            }
        }
    }
}
