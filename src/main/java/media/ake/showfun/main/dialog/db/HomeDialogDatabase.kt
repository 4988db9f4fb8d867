/*
 * Room database holding one entity table at version 1, shared as a lazily built, lock-guarded
 * singleton.
 */
package media.ake.showfun.main.dialog.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import media.ake.showfun.main.dialog.db.dao.HomeDialogDao
import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity

@Database(
    entities = [
        HomeDialogEntity::class
    ],
    version = 1,
    exportSchema = false //不导出json
)
abstract class HomeDialogDatabase
    : RoomDatabase() {

    abstract fun dao(): HomeDialogDao

    companion object {

        /**
         * Volatile lets threads on the unlocked fast path see the instance written under the lock.
         */
        @Volatile
        private var instance: HomeDialogDatabase? = null

        private val LOCK = Any()

        fun getInstance(context: Context): HomeDialogDatabase {
            return instance ?: synchronized(LOCK) {
                // Rechecked inside the lock so two racing first callers don't both build a
                // database.
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * Each call builds a separate database object over home_dialog.db; only getInstance caches
         * one.
         */
        fun buildDatabase(appContext: Context): HomeDialogDatabase {
            return Room.databaseBuilder(
                appContext,
                HomeDialogDatabase::class.java, "home_dialog.db"
            ).build()
        }
    }
}
