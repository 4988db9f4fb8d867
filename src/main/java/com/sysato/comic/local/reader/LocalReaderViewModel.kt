package com.sysato.comic.local.reader

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.Utils
import com.sysato.comic.local.room.LocalDatabase
import flow.EvaluationFlow
import app.search.model.ReadingHistory

class LocalReaderViewModel : ViewModel() {

  /**
   * One shared database built from the application context.
   */
  private val database = LocalDatabase.getDatabase(Utils.getApp())

  suspend fun queryByPath(path: String): ReadingHistory? {
    return database.readerDao.queryByUserId(path)
  }

  /**
   * Runs readerDao.deleteById with name and returns nothing.
   */
  suspend fun queryByName(name: String) {
    database.readerDao.deleteById(name)
  }

  suspend fun queryCount(key: String) {
    database.readerDao.deleteEvaluation(key)
  }

  fun getBookByMd5(md5: String): EvaluationFlow<ReadingHistory?> {
    return database.readerDao.observeByUserId(md5)
  }

  suspend fun queryPage(key: String, page: Int) {
    database.readerDao.updateLikeCount(key, page)
  }

  suspend fun saveChapters(history: ReadingHistory) {
    database.readerDao.saveConfig(history)
  }

}
