/*
 * Implements the page-tracking Room database over two tables, PageRecord and PageSession.
 * createOpenHelper wires a RoomOpenHelper delegate whose callbacks create, drop, open and validate
 * those tables. The identity hash passed with that delegate matches the row createAllTables writes
 * into room_master_table. Each DAO is built lazily, once, bound to this database. clearAllTables
 * empties both tables in one transaction, and the invalidation tracker watches the same two
 * tables.
 */
package com.sysato.comic.page.data;

import androidx.room.InvalidationTracker;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import database.PageDao;
import database.PageDaoImpl;
import database.SessionDao;
import database.SessionDaoImpl;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PageTackDatabase_Impl extends PageTackDatabase {
  // Volatile so that a reader on the lock-free fast path sees a fully built DAO once it has been
  // assigned.
  private volatile PageDao recordDao;

  private volatile SessionDao sessionDao;

  // Double-checked lazy init: when the DAO already exists, the call returns without locking.
  // Inside the lock the null check is repeated, so two threads racing on first use still create
  // only one PageDaoImpl.
  @Override
  public PageDao pageRecordDao() {
    if (recordDao != null) {
      return recordDao;
    } else {
      synchronized(this) {
        if(recordDao == null) {
          recordDao = new PageDaoImpl(this);
        }
        return recordDao;
      }
    }
  }

  // Same double-checked pattern as pageRecordDao, locking on the same monitor, so each DAO is
  // built once per database.
  @Override
  public SessionDao pageSessionDao() {
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        if(sessionDao == null) {
          sessionDao = new SessionDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }

  // Both deletes share one transaction: if either throws, endTransaction runs without
  // setTransactionSuccessful and both tables are left as they were.
  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `PageRecord`");
      _db.execSQL("DELETE FROM `PageSession`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so both maps are empty and only the two named tables are
    // tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PageRecord","PageSession");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 is passed to the delegate. The first hash string after the delegate equals
    // the one createAllTables stores, which ties an existing file to this schema.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // PageRecord has an autoincrement id, a nullable page_key and non-null start_time,
        // end_time and session_id. session_id is a plain column with no foreign key to
        // PageSession.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PageRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `page_key` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `session_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PageSession` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The identity hash goes into the fixed row id 42. INSERT OR REPLACE keeps a single such
        // row when the tables are created again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ae9f461a86cc8f17f208cabc24b7970')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PageRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `PageSession`");
        // mCallbacks may be null when none were registered, hence the guard. Each registered
        // callback is told the old data was destroyed.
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
        // The handle is stored before the invalidation tracker is set up and before user callbacks
        // run, so each of them can already use this database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected PageRecord columns. In each Column the third argument is NOT NULL and the
        // fourth is the primary-key position: 1 for id and 0 for the rest, which leaves page_key
        // as the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsPageRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsPageRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPageRecord.put("page_key", new TableInfo.Column("page_key", "TEXT", false, 0, null, 1));
        _columnsPageRecord.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
        _columnsPageRecord.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
        _columnsPageRecord.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPageRecord = new HashSet(0);
        final HashSet _indicesPageRecord = new HashSet(0);
        final TableInfo _infoPageRecord = new TableInfo("PageRecord", _columnsPageRecord, _foreignKeysPageRecord, _indicesPageRecord);
        // Reads the real table from the file. Any difference in columns, types, nullability, keys
        // or indices fails validation, with both layouts placed in the message.
        final TableInfo _existingPageRecord = TableInfo.read(_db, "PageRecord");
        if (! _infoPageRecord.equals(_existingPageRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "PageRecord(com.sysato.comic.page.data.entities.PageRecord).\n"
                  + " Expected:\n" + _infoPageRecord + "\n"
                  + " Found:\n" + _existingPageRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsPageSession = new HashMap<String, TableInfo.Column>(1);
        _columnsPageSession.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysPageSession = new HashSet(0);
        final HashSet _indicesPageSession = new HashSet(0);
        final TableInfo _infoPageSession = new TableInfo("PageSession", _columnsPageSession, _foreignKeysPageSession, _indicesPageSession);
        final TableInfo _existingPageSession = TableInfo.read(_db, "PageSession");
        if (! _infoPageSession.equals(_existingPageSession)) {
          return new RoomOpenHelper.ValidationResult(false, "PageSession(com.sysato.comic.page.data.entities.PageSession).\n"
                  + " Expected:\n" + _infoPageSession + "\n"
                  + " Found:\n" + _existingPageSession);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6ae9f461a86cc8f17f208cabc24b7970", "780e0aafcdec86b1e3a2731962c4c623");
    // The support helper receives the configured file name and uses RoomOpenHelper as its
    // callback, so opening the file runs through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteBuilder.name(configuration.name);
    _sqliteBuilder.callback(_openHelper);
    return configuration.sqliteOpenHelperFactory.create(_sqliteBuilder.build());
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final Set<Class<?>> _specsSet = new HashSet<Class<?>>();
    return _specsSet;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List> _map = new HashMap<Class<?>, List>();
    _map.put(PageDao.class, PageDaoImpl.getRequiredConverters());
    _map.put(SessionDao.class, SessionDaoImpl.getRequiredConverters());
    return _map;
  }
}
