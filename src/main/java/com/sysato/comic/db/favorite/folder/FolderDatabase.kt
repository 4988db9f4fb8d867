package com.sysato.comic.db.favorite.folder

import V.q_2
import V.r_2
import android.content.Context

abstract class FolderDatabase : r_2() {
    abstract fun folderDao(): FolderDao

    abstract fun folderContentDao(): FavoriteFolderDao

    companion object {
        @Volatile
        private var INSTANCE: FolderDatabase? = null

        private val LOCK = Any()

        private fun buildDatabase(
            context: Context
        ): FolderDatabase {
            return q_2.a(context, FolderDatabase::class.java, "folder.db")
                .d() as FolderDatabase
        }

        fun getDatabase(
            context: Context
        ): FolderDatabase {

            // The first read skips the lock once the instance exists; the second read inside the
            // lock keeps two racing threads from building two databases.
            return INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }
}
