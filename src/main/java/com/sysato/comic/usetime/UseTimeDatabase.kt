/*
 * Room database that exposes the record DAO and the session counter DAO. getDatabase lazily builds
 * one shared instance named "use_time.db" with double-checked locking, so every caller in the
 * process works with the same database object.
 */
package com.sysato.comic.usetime

import androidx.room.Room
import androidx.room.RoomDatabase
import android.content.Context
import dao.UseTimeRecordDao
import dao.UseTimeSessionDao

abstract class UseTimeDatabase : RoomDatabase() {
    abstract fun getRecordDao(): UseTimeRecordDao

    abstract fun getCounterDao(): UseTimeSessionDao

    companion object DatabaseHolder {
        @Volatile
        private var instance: UseTimeDatabase? = null
        private val lock = Any()

        fun getDatabase(context: Context): UseTimeDatabase {
            val existing = instance
            if (existing != null) return existing
            return synchronized(lock) {
                // Checking again inside the lock stops two threads that both saw null from
                // building two databases.
                val doubleChecked = instance
                if (doubleChecked != null) doubleChecked
                else {
                    val built = Room.databaseBuilder(context, UseTimeDatabase::class.java, "use_time.db")
                        .allowMainThreadQueries()
                        .build()
                    instance = built
                    built
                }
            }
        }
    }
}
