/*
 * Room database in app.db for video watch history, holding history records and episodes behind one
 * DAO. A volatile singleton is built lazily under a private lock object. A version 1 to 2
 * migration adds a timestamp, a title and an author column to the episode history table.
 */
package media.ake.showfun.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.shared.core.db.dao.VideoHistoryDao
import app.shared.core.db.entity.HistoryEpisode
import app.shared.core.db.entity.HistoryRecord

@Database(
    entities = [
        HistoryRecord::class,
        HistoryEpisode::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getVideoHistoryDao(): VideoHistoryDao

    companion object {
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The template runs when migrate executes, so every row that already exists
                // receives the moment of migration as its timestamp, in epoch milliseconds; NOT
                // NULL makes this DEFAULT required.
                database.execSQL(
                    "ALTER TABLE video_episode_history  ADD COLUMN " +
                        "timestamp INTEGER NOT NULL DEFAULT ${System.currentTimeMillis()}"
                )
                // video_title and author are nullable, and rows that already exist get an empty
                // string rather than NULL.
                database.execSQL(
                    "ALTER TABLE video_episode_history  ADD COLUMN " +
                        "video_title TEXT DEFAULT '' "
                )
                database.execSQL(
                    "ALTER TABLE video_episode_history  ADD COLUMN " +
                        "author TEXT DEFAULT '' "
                )
            }
        }

        @Volatile
        private var instance: AppDatabase? = null
        /**
         * A dedicated lock object means only code in this companion can synchronize on it.
         */
        private val lock = Any()


        /**
         * This builds a fresh database on every call, so it must be reached only through
         * getDatabase, which caches the result.
         */
        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                "app.db"
            )
                .addMigrations(MIGRATION_1_2)
                .allowMainThreadQueries()
                .build()
        }

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked: the fast path reads the volatile field, and the recheck inside the
            // lock makes sure buildDatabase runs at most once.
            return instance ?: synchronized(lock) {
                instance ?: let {
                    buildDatabase(context).also {
                        instance = it
                    }
                }
            }
        }
    }

}
