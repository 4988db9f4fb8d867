/*
 * Implements the database declared in ComicFavoriteDatabase on top of Room's open-helper
 * machinery. On first open of a new file it creates the comic_favorite table and records the
 * identity hash. On every open it initialises invalidation tracking and runs the registered
 * callbacks. After migrations or on a file without a recorded hash, it compares the real table
 * with the expected column list and reports any mismatch. It hands out a single DAO per database
 * instance, built on first request.
 */
package com.sysato.comic.db.favorite.comic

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

@Suppress("CanBeVal", "ClassName", "RemoveExplicitSuperQualifier")
class ComicFavoriteDatabase_Impl : ComicFavoriteDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
   * ComicFavoriteDaoImpl.
   */
  private val daoLazy: Lazy<FavoriteComicDao> = lazy {
    ComicFavoriteDaoImpl(this)
  }

  override fun clearAllTables() {
    assertNotMainThread()
    val db = openHelper.writableDatabase
    try {
      // The delete runs in a transaction. If setTransactionSuccessful is not reached,
      // endTransaction in finally rolls the delete back.
      beginTransaction()
      db.execSQL("DELETE FROM `comic_favorite`")
      setTransactionSuccessful()
    } finally {
      endTransaction()
    }
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty, so only the comic_favorite table itself is watched for changes.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "comic_favorite")
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 7 here is the schema version that migrations must reach. When opening, the hash stored
    // in room_master_table is compared with the two strings passed at the end of this call.
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(7) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // This runs only for a brand-new file. Its columns must stay identical to the table that
        // the 6→7 migration builds, since both are checked by onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `comic_favorite` (`id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `name` TEXT NOT NULL, `actor` TEXT NOT NULL, `episode_status` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row, so later opens read a single stored hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a150b77e8ce6f9c56a00b72a970c17a2')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Called on the destructive fallback path. Callbacks are told only after the table is
        // gone.
        db.execSQL("DROP TABLE IF EXISTS `comic_favorite`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The database handle is stored and tracking is set up before the callbacks run, so
        // callbacks can already query through this instance.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
        // Runs after any migration step has finished, before schema validation.
        dropFtsSyncTriggers(db)
      }

      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // TableInfo.Column arguments are name, type, not-null flag, primary-key position, default
        // value and origin. Here all ten columns are not-null, and only id has position 1.
        val _columnsComicFavorite: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsComicFavorite.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("cover", TableInfo.Column("cover", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("actor", TableInfo.Column("actor", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("episode_status", TableInfo.Column("episode_status", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("is_new", TableInfo.Column("is_new", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("recent_date", TableInfo.Column("recent_date", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("episode_count", TableInfo.Column("episode_count", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComicFavorite.put("operate", TableInfo.Column("operate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComicFavorite: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesComicFavorite: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoComicFavorite: TableInfo = TableInfo("comic_favorite", _columnsComicFavorite,
            _foreignKeysComicFavorite, _indicesComicFavorite)
        // Reads the live table's definition from the opened file so it can be compared field by
        // field with the expected one.
        val _existingComicFavorite: TableInfo = TableInfo.read(db, "comic_favorite")
        // A single differing flag fails the check. For example, a column left nullable by a
        // migration fails even if its name and type match. The message shows both definitions.
        if (!_infoComicFavorite.equals(_existingComicFavorite)) {
          return RoomOpenHelper.ValidationResult(false,
              "comic_favorite(com.sysato.comic.db.favorite.comic.ComicFavoriteEntity).\n Expected:\n" +
              _infoComicFavorite + "\n Found:\n" + _existingComicFavorite)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "a150b77e8ce6f9c56a00b72a970c17a2", "ebb3d0c6e470a3f8ac2b3167e12949b3")
    // The file name comes from the configuration, which is the name given in databaseBuilder.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration
        .builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build()
    // The configured factory creates the helper. Room calls the callback above when the file is
    // created, upgraded or opened.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // Returns an empty list because all schema changes go through the manual migrations added in
    // buildDatabase.
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // Registers the converters that ComicFavoriteDaoImpl reports, keyed by the DAO interface, so
    // Room can check that they were supplied.
    _typeConvertersMap.put(FavoriteComicDao::class.java,
        ComicFavoriteDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Every call returns the same DAO instance held by daoLazy.
   */
  public override fun getComicFavoriteDao(): FavoriteComicDao = daoLazy.value
}
