/*
 * Keeps a Room database of DanMuTextFilter rows and builds it lazily from danmu_filter.db as one
 * shared instance; callers reach the rows only through the FilterDao from getFilterDao.
 */
package media.ake.base.player.danmu.filter

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import danmufilter.DanMuTextFilter
import danmufilter.FilterDao

/**
 * The schema version is 1, and no schema file is exported.
 */
@Database(entities = [DanMuTextFilter::class], version = 1, exportSchema = false)
abstract class DanMuFilterDatabase : RoomDatabase() {
    abstract fun getFilterDao(): FilterDao
    companion object {
        @Volatile
        private var instance: DanMuFilterDatabase? = null
        private val LOCK = Any()
        fun getDatabase(context: Context): DanMuFilterDatabase {
            // Checking again inside the lock stops two threads that both saw null from building
            // two databases.
            return instance ?: synchronized(LOCK) {
                instance ?: buildDatabase(context).also {
                    instance = it
                }
            }
        }
        private fun buildDatabase(context: Context): DanMuFilterDatabase {
            return Room.databaseBuilder(
                context,
                DanMuFilterDatabase::class.java,
                "danmu_filter.db"
            ).build()
        }
    }
}
