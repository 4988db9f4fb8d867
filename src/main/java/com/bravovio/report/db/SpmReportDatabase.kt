package com.bravovio.report.db

import V.q_2
import V.r_2
import android.content.Context
import dao.ReportDao

abstract class SpmReportDatabase : r_2() {

    companion object {
        @Volatile
        private var instance: SpmReportDatabase? = null
        private val lock = Any()

        private fun buildDatabase(context: Context): SpmReportDatabase {
            return q_2.a(
                context,
                SpmReportDatabase::class.java,
                "report.db"
            ).d()
        }

        /**
         * Volatile read skips locking once built; the second check under the lock keeps two
         * threads from building it twice.
         */
        fun getDatabase(context: Context): SpmReportDatabase {
            return instance ?: synchronized(lock) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }

    abstract fun getDao(): ReportDao
}
