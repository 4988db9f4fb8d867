/*
 * Room database in account_info.db holding the account info, token and login status tables,
 * reached through three DAO getters. One instance per process is built on demand with
 * double-checked locking. A stored version-1 file is brought to version 2 by a migration that adds
 * three columns to the account info table.
 */
package media.ake.showfun.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.account.db.dao.AccountConfigDao
import app.shared.core.db.AccountInfo
import app.account.db.dao.AccountInfoDao
import app.shared.core.db.LoginStatus
import app.shared.core.db.TokenEntity
import app.account.db.dao.UserTokenDao

@Database(
    entities = [
        AccountInfo::class,
        TokenEntity::class,
        LoginStatus::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AccountDatabase : RoomDatabase() {

    abstract fun getAccountDao(): AccountInfoDao

    abstract fun getAccountTokenDao(): AccountConfigDao

    abstract fun getAccountExtraDao(): UserTokenDao

    companion object {
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The NOT NULL column needs a DEFAULT so that existing rows get a value; the two
                // TEXT columns below are nullable and need none.
                database.execSQL("ALTER TABLE show_fun_account_info ADD gender INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE show_fun_account_info ADD birthday TEXT")
                database.execSQL("ALTER TABLE show_fun_account_info ADD intro TEXT")
            }
        }

        @Volatile
        private var instance: AccountDatabase? = null

        fun getDatabase(application: Application): AccountDatabase {
            // The @Volatile read skips the lock once an instance exists, and the second check
            // inside the lock stops two threads that both saw null from building two databases.
            return instance ?: synchronized(this) {
                instance ?: let {
                    // Only the 1 to 2 path is registered, so Room throws when it opens a file
                    // whose version has no migration path.
                    Room.databaseBuilder(
                        application,
                        AccountDatabase::class.java,
                        "account_info.db"
                    )
                        .addMigrations(MIGRATION_1_2)
                        .allowMainThreadQueries()
                        .build()
                        .also {
                            instance = it
                        }
                }
            }
        }
    }

}
