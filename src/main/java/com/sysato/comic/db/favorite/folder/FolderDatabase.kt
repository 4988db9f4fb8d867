/*
 * Keeps one FolderDatabase per process, stored in folder.db and built on the first request. The
 * DAO getters stay abstract and are supplied by the concrete subclass.
 */
package com.sysato.comic.db.favorite.folder

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class FolderDatabase : RoomDatabase() {
    abstract fun folderDao(): FolderDao

    abstract fun folderContentDao(): FavoriteFolderDao

    companion object {
        @Volatile
        private var INSTANCE: FolderDatabase? = null

        private val LOCK = Any()

        private fun buildDatabase(
            context: Context
        ): FolderDatabase {
            return Room.databaseBuilder(context, FolderDatabase::class.java, "folder.db")
                .build()
        }

        fun getDatabase(
            context: Context
        ): FolderDatabase {

            // The unlocked read returns at once after the first build. The second read inside the
            // lock stops two threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }
}
