/*
 * Gives the process a single Room database, search_history.db on the application context, whose
 * SearchDao callers reach through getInstance().
 */
package com.sysato.comic.search.db

import androidx.room.Room
import androidx.room.RoomDatabase
import app.context.AppContext
import app.search.history.SearchDao

/**
 * The search history database (search_table), one per process.
 */
abstract class SearchHistoryDatabase : RoomDatabase() {
    abstract fun getSearchDao(): SearchDao

    companion object {
        @Volatile
        private var instance: SearchHistoryDatabase? = null

        @JvmStatic
        fun getInstance(): SearchHistoryDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(AppContext.getApplication(), SearchHistoryDatabase::class.java, "search_history.db")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}
