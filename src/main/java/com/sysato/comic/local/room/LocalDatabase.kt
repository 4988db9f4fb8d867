/*
 * Provides one lazily built Room database named local.db per process and exposes its DAO through
 * readerDao.
 */
package com.sysato.comic.local.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.evaluation.dao.EvaluationDao

abstract class LocalDatabase : RoomDatabase() {

  abstract val readerDao: EvaluationDao

  companion object DatabaseProvider {
    @Volatile
    private var instance: LocalDatabase? = null
    private val lock = Any()

    private fun buildDatabase(context: Context): LocalDatabase {
      return Room.databaseBuilder(
        context, LocalDatabase::class.java, "local.db"
      ).build()
    }

    fun getDatabase(context: Context): LocalDatabase {
      return instance ?: synchronized(lock) {
        // Checked again inside the lock, so two threads that both pass the first null check still
        // build only one database.
        instance ?: buildDatabase(context).also { instance = it }
      }
    }
  }

}
