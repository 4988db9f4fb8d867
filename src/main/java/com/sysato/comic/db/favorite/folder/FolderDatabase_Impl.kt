/*
 * Implements FolderDatabase on Room: it creates its two DAOs lazily, builds the open helper that
 * creates, drops and validates folder_table and folder_content_table at schema version 1, and sets
 * up change tracking for both tables. Room calls createOpenHelper and createInvalidationTracker
 * while it initializes. The helper's delegate then creates the tables in a new file and checks an
 * existing file against the expected columns. On open it keeps the connection and starts tracking
 * before any registered callback runs. clearAllTables empties both tables in one transaction.
 */
package com.sysato.comic.db.favorite.folder

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class FolderDatabase_Impl : FolderDatabase() {

      /**
       * Built on the first call and reused after that; the default lazy mode is synchronized, so
       * concurrent callers get one instance. The FavoriteFolderDao that folderContentDao returns
       * is a FolderDao2.
       */
      private val contentDaoHolder: Lazy<FavoriteFolderDao> = lazy {
        FolderDao2(this)
    }
    /**
     * folderDao returns this FolderContentDaoImpl, which is not the class behind folderContentDao.
     */
    private val folderDaoHolder: Lazy<FolderDao> = lazy {
        FolderContentDaoImpl(this)
    }

    override fun folderDao(): FolderDao {
        return folderDaoHolder.value
    }

    override fun folderContentDao(): FavoriteFolderDao {
        return contentDaoHolder.value
    }

    // Tracks changes to both tables
    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty, so no views or shadow tables are mapped; only the two named tables
        // are watched for writes that should notify observing queries.
        return InvalidationTracker(this,
            HashMap<String, String>(0),
            HashMap<String, Set<String>>(0),
                "folder_table",
            "folder_content_table",
            )
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) sets schema version 1. The two hash strings passed after the delegate are
        // compared with the value stored in room_master_table to decide whether an existing file
        // matches this schema.
        val _openHelper = RoomOpenHelper(config,
            object : RoomOpenHelper.Delegate(1) {
            // Creates both tables and stores the identity hash
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Column types, NOT NULL flags and primary keys must match what onValidateSchema
                // expects, or the next open fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `folder_table` (`key` TEXT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_show_new` INTEGER NOT NULL, `operate_time` INTEGER NOT NULL, PRIMARY KEY(`key`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `folder_content_table` (`id` INTEGER NOT NULL, `folder_key` TEXT NOT NULL, `operate_time` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The hash written here is the same as the first hash given to RoomOpenHelper, so
                // a later open finds a matching identity.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc3f4a85f71cdac80bbd3e4d76c6eb20')")
            }

            // Drops both tables and tells the callbacks
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `folder_table`")
                db.execSQL("DROP TABLE IF EXISTS `folder_content_table`")
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                // onDestructiveMigration runs only after both tables are gone; when no callbacks
                // are registered nothing else happens.
                _callbacks?.forEach {callback ->
                    callback.onDestructiveMigration(db)
                }
            }

            // Runs after createAllTables on a new file and forwards to each registered callback.
            override fun onCreate(db: SupportSQLiteDatabase) {
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                _callbacks?.forEach {callback -> callback.onCreate(db)
                }
            }

            // Keeps the opened database and starts change tracking before telling the callbacks
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                // Callbacks run last, so they already see a database with tracking set up.
                _callbacks?.forEach {callback -> callback.onOpen(db)
                }
            }

            // Nothing needs preparing before migrations, since getAutoMigrations returns no
            // migrations.
            override fun onPreMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
                // Removes FTS sync triggers after a migration; neither table here is an FTS table.
                dropFtsSyncTriggers(db)
            }

            // Compares the stored schema with the expected one
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsFolderTable: HashMap<String, TableInfo.Column> = HashMap()
                // The arguments are name, type, notNull, primary-key position and default. Here
                // key gets position 1 and every other column gets 0, with no defaults.
                _columnsFolderTable.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("name", TableInfo.Column("name", "TEXT", true, 0,
                    null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("type", TableInfo.Column("type", "INTEGER", true,
                    0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("updated_at", TableInfo.Column("updated_at",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("recent_date", TableInfo.Column("recent_date",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("is_new", TableInfo.Column("is_new", "INTEGER", true, 0,
                    null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("is_show_new", TableInfo.Column("is_show_new",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderTable.put("operate_time", TableInfo.Column("operate_time",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFolderTable: HashSet<TableInfo.ForeignKey> = HashSet()
                val _indicesFolderTable: HashSet<TableInfo.Index> = HashSet()
                // The expected table declares no foreign keys and no indices.
                val _infoFolderTable = TableInfo("folder_table",
                    _columnsFolderTable, _foreignKeysFolderTable, _indicesFolderTable)
                // TableInfo.read gets the table as it actually exists in the opened file, and
                // equals compares it with the expected one.
                val _existingFolderTable = TableInfo.read(db, "folder_table")
                if (!_infoFolderTable.equals(_existingFolderTable)) {
                    // Returns at the first mismatch, so folder_content_table is not checked when
                    // folder_table already differs. The message gives the expected form, then the
                    // found one.
                    return RoomOpenHelper.ValidationResult(false, """
                    |folder_table(com.sysato.comic.db.favorite.folder.Folder).
                    | Expected:
                    |""".trimMargin() + _infoFolderTable + """
                    | Found:
                    |""".trimMargin() + _existingFolderTable)
                }
                // The same check for folder_content_table: id INTEGER as primary key 1, plus
                // folder_key TEXT and operate_time INTEGER, all NOT NULL.
                val _columnsFolderContentTable: HashMap<String, TableInfo.Column> = HashMap()
                _columnsFolderContentTable.put("id", TableInfo.Column("id", "INTEGER", true, 1,
                    null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderContentTable.put("folder_key", TableInfo.Column("folder_key", "TEXT",
                    true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFolderContentTable.put("operate_time", TableInfo.Column("operate_time",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFolderContentTable: HashSet<TableInfo.ForeignKey> = HashSet()
                val _indicesFolderContentTable: HashSet<TableInfo.Index> = HashSet()
                val _infoFolderContentTable = TableInfo("folder_content_table",
                    _columnsFolderContentTable, _foreignKeysFolderContentTable,
                    _indicesFolderContentTable)
                val _existingFolderContentTable = TableInfo.read(db,
                    "folder_content_table")
                if (!_infoFolderContentTable.equals(_existingFolderContentTable)) {
                    return RoomOpenHelper.ValidationResult(false, """
                    |folder_content_table(com.sysato.comic.db.favorite.folder.FolderContent).
                    | Expected:
                    |""".trimMargin() + _infoFolderContentTable + """
                    | Found:
                    |""".trimMargin() + _existingFolderContentTable)
                }
                // Reached only when both tables match.
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "dc3f4a85f71cdac80bbd3e4d76c6eb20", "8facbf3ae43dbf5dc30accd2cb5296f6")
        // Passes the configured file name and this helper as callback, so the factory's helper
        // calls back into the delegate above on create, open and upgrade.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openHelper).build()
        val helper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return helper
    }

    override fun clearAllTables() {
        // Throws when called on the main thread instead of running the deletes there.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // Both deletes share one transaction, so either both tables end up empty or, if a
            // delete throws, neither changes.
            beginTransaction()
            db.execSQL("DELETE FROM `folder_table`")
            db.execSQL("DELETE FROM `folder_content_table`")
            setTransactionSuccessful()
        } finally {
            // Always runs, even after a thrown delete; because setTransactionSuccessful was then
            // skipped, the deletes roll back.
            endTransaction()
        }
    }

    /**
     * Returns an empty list and does not read the spec map.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
        // Pairs each DAO type with the converters its implementation needs: FavoriteFolderDao with
        // FolderDao2 and FolderDao with FolderContentDaoImpl, the same pairing the lazy holders
        // use.
        _typeConvertersMap.put(FavoriteFolderDao::class.java, FolderDao2.getRequiredConverters())
        _typeConvertersMap.put(FolderDao::class.java, FolderContentDaoImpl.getRequiredConverters())
        return _typeConvertersMap
    }
}
