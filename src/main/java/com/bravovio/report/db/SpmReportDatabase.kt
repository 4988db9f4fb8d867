/*
 * Gives one lazily built Room database, stored in report.db, shared across callers, with access to
 * the report DAO through getDao.
 */
package com.bravovio.report.db

import androidx.room.Room
import androidx.room.RoomDatabase
import android.content.Context
import dao.ReportDao

abstract class SpmReportDatabase : RoomDatabase() {

    companion object {
        @Volatile
        private var instance: SpmReportDatabase? = null
        private val lock = Any()

        private fun buildDatabase(context: Context): SpmReportDatabase {
            return Room.databaseBuilder(
                context,
                SpmReportDatabase::class.java,
                "report.db"
            ).build()
        }

        fun getDatabase(context: Context): SpmReportDatabase {
            // The volatile read skips the lock once the database exists. The second check inside
            // the lock stops two racing threads from each building one.
            return instance ?: synchronized(lock) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }

    abstract fun getDao(): ReportDao
}
