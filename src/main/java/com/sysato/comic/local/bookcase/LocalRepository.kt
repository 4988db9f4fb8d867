/*
 * Writes a history item through the local database's DAO. The database handle is taken once, when
 * the repository is built, using the app context from Utils.
 */
package com.sysato.comic.local.bookcase

import com.blankj.utilcode.util.Utils
import com.sysato.comic.local.room.LocalDatabase

import history.HistoryItem

class LocalRepository {

    private val database: LocalDatabase = LocalDatabase.getDatabase(Utils.getApp())

    suspend fun updateSort(history: HistoryItem) {
        // Database failures are ignored
        try {
            database.localDao()
                .insertHistory(history)
        } catch (e: Exception) {
        }
    }
}
