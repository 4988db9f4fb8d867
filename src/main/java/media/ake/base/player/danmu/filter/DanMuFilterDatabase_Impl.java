/*
 * Implements the Room database for one table, danmu_text_filter. Each row records a video id,
 * episode id, user id, danmu id and optional content. createOpenHelper wraps a schema delegate at
 * version 1 in a RoomOpenHelper and hands it to the configured SQLite helper factory. The delegate
 * creates, drops, validates and opens the schema. The invalidation tracker watches the same table,
 * and clearAllTables empties it. getFilterDao lazily builds one FilterDao_Impl that is shared by
 * all callers.
 */
package media.ake.base.player.danmu.filter;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import danmufilter.FilterDao;
import db.dao.FilterDao_Impl;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DanMuFilterDatabase_Impl extends DanMuFilterDatabase {
  /**
   * Declared volatile so that a DAO published inside the synchronized block is seen fully
   * constructed by threads reading it on getFilterDao's unlocked fast path.
   */
  private volatile FilterDao danMuTextFilterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The two strings passed after the delegate are the identity hash
    // and the legacy hash. Room compares them with the hash stored in room_master_table when it
    // opens an existing file.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the sole key and uses AUTOINCREMENT, so SQLite never reuses an id, even after rows
        // are deleted. content is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `danmu_text_filter` (`video_id` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `danmu_id` INTEGER NOT NULL, `content` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in row 42. On later opens, Room uses it to detect a file built
        // from a different schema. INSERT OR REPLACE keeps a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '740a3fc3ed5a3c8eb227737c097a2ca9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `danmu_text_filter`");
        // After the table is dropped, each registered callback is told about the destructive
        // migration and receives the same database handle.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and invalidation tracking is initialised before any user onOpen
        // callback runs. Callbacks therefore work against a database that is already being
        // tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers after migration. The schema here declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Describes the expected shape of the table. Each Column gives the name, SQL type,
        // not-null flag and primary-key position. Only id has position 1; 0 means the column is
        // not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDanmuTextFilter = new HashMap<String, TableInfo.Column>(6);
        _columnsDanmuTextFilter.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 0, null, 1));
        _columnsDanmuTextFilter.put("episode_id", new TableInfo.Column("episode_id", "TEXT", true, 0, null, 1));
        _columnsDanmuTextFilter.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
        _columnsDanmuTextFilter.put("danmu_id", new TableInfo.Column("danmu_id", "INTEGER", true, 0, null, 1));
        _columnsDanmuTextFilter.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsDanmuTextFilter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysDanmuTextFilter = new HashSet(0);
        final HashSet _indicesDanmuTextFilter = new HashSet(0);
        final TableInfo _infoDanmuTextFilter = new TableInfo("danmu_text_filter", _columnsDanmuTextFilter, _foreignKeysDanmuTextFilter, _indicesDanmuTextFilter);
        // Reads the table as it exists in the file. Any difference in columns, foreign keys or
        // indices fails validation, and the message prints both versions for comparison.
        final TableInfo _existingDanmuTextFilter = TableInfo.read(_db, "danmu_text_filter");
        if (! _infoDanmuTextFilter.equals(_existingDanmuTextFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "danmu_text_filter(media.ake.base.player.danmu.filter.DanMuTextFilterEntity).\n"
                  + " Expected:\n" + _infoDanmuTextFilter + "\n"
                  + " Found:\n" + _existingDanmuTextFilter);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "740a3fc3ed5a3c8eb227737c097a2ca9", "ee82dc29162e84078379c38edc76191d");
    // The file name comes from the configuration. The RoomOpenHelper becomes the SQLite callback,
    // so create, upgrade and open events run through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                                                         .name(configuration.name)
                                                         .callback(_openHelper)
                                                         .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // The delete runs in a transaction. If execSQL throws, setTransactionSuccessful is skipped and
    // endTransaction rolls the delete back. Because of AUTOINCREMENT, ids inserted after a clear
    // continue past the old maximum instead of restarting at 1.
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `danmu_text_filter`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only danmu_text_filter is observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "danmu_text_filter");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The required converters are whatever FilterDao_Impl reports, keyed by the DAO interface.
    _typeConvertersMap.put(FilterDao.class, FilterDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this method and the next each return a new empty
    // collection on every call.
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(
      Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public FilterDao getFilterDao() {
    // Double-checked lazy creation. The first caller builds the DAO while holding this database's
    // lock, and later callers get the same instance without locking.
    if (danMuTextFilterDao != null) {
      return danMuTextFilterDao;
    } else {
      synchronized(this) {
        if(danMuTextFilterDao == null) {
          danMuTextFilterDao = new FilterDao_Impl(this);
        }
        return danMuTextFilterDao;
      }
    }
  }
}
