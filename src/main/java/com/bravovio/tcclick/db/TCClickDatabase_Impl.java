/*
 * Implements the abstract Room database with the concrete schema handling for the activities and
 * events tables. Room calls createOpenHelper to open the file. Its delegate creates the tables on
 * a fresh database and checks the stored tables against the expected columns. It also connects the
 * opened database to an invalidation tracker that watches the same two tables. Each DAO accessor
 * lazily builds one implementation that all callers share, and clearAllTables empties both tables
 * in one transaction.
 */
package com.bravovio.tcclick.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import tracking.ActivityDao;
import tracking.ActivityDaoImpl;
import tracking.EventDao;
import tracking.EventDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TCClickDatabase_Impl extends TCClickDatabase {
  // volatile lets the unlocked null check in eventDao see a fully built instance that another
  // thread published.
  private volatile EventDao _eventDao;

  private volatile ActivityDao _activityDao;

  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      // The second null check inside the lock keeps two threads that both passed the fast path
      // from each creating an EventDaoImpl.
      synchronized (this) {
        if (_eventDao == null) {
          _eventDao = new EventDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  public ActivityDao activityDao() {
    // Uses the same double-checked locking as eventDao, on the same monitor.
    if (_activityDao != null) {
      return _activityDao;
    } else {
      synchronized (this) {
        if (_activityDao == null) {
          _activityDao = new ActivityDaoImpl(this);
        }
        return _activityDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Both DELETEs run in one transaction. If the second one throws, endTransaction runs without
    // setTransactionSuccessful and rolls back, so neither table is cleared.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `activities`");
      _db.execSQL("DELETE FROM `events`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only activities and events are observed. There are no shadow tables or views, hence the two
    // empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activities","events");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    // 100 is the schema version the manual migrations must reach. For example, a stored version of
    // 2 runs 2 to 3 and then 3 to 100.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(100) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
        // The schema identity lives in a single row with id 42. INSERT OR REPLACE overwrites that
        // row, so a newly created database carries the hash this build expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b4e36549d6185098788341edc72408e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `activities`");
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        // Callbacks are notified only after both tables are dropped.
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
        // mDatabase and the invalidation tracker are set up before any user callback runs, so
        // callbacks can already work through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {}

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, not-null flag, primary-key position (1 for id, 0
        // for the rest), default value and origin. A migrated table must match these exactly,
        // which is why the migrations rebuild the tables with the same CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsActivities = new HashMap<String, TableInfo.Column>(4);
        _columnsActivities.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsActivities.put("activity", new TableInfo.Column("activity", "TEXT", false, 0, null, 1));
        _columnsActivities.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, 1));
        _columnsActivities.put("end_at", new TableInfo.Column("end_at", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysActivities = new HashSet(0);
        final HashSet _indicesActivities = new HashSet(0);
        final TableInfo _infoActivities = new TableInfo("activities", _columnsActivities, _foreignKeysActivities, _indicesActivities);
        final TableInfo _existingActivities = TableInfo.read(_db, "activities");
        // Checking stops at the first mismatching table with an expected-versus-found report, so
        // events is examined only after activities passes.
        if (! _infoActivities.equals(_existingActivities)) {
          return new RoomOpenHelper.ValidationResult(false, "activities(com.bravovio.tcclick.db.entity.ActivityRecord).\n"
                  + " Expected:\n" + _infoActivities + "\n"
                  + " Found:\n" + _existingActivities);
        }
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(6);
        _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsEvents.put("param", new TableInfo.Column("param", "TEXT", false, 0, null, 1));
        _columnsEvents.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsEvents.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
        _columnsEvents.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysEvents = new HashSet(0);
        final HashSet _indicesEvents = new HashSet(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "events(com.bravovio.tcclick.db.entity.EventRecord).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9b4e36549d6185098788341edc72408e", "f66aeab46019c19ddd84bae87713ed0c");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events reach
    // the delegate above. The helper itself comes from the configured factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context)
        .name(_config.name).callback(_openHelper).build();
    return _config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No auto-migrations exist, so every upgrade path comes from the manual migrations registered
    // in getInstance.
    return new ArrayList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _requiredAutoMigrationSpecs = new HashSet();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap<Class<?>, Object> _toReturn = new HashMap<Class<?>, Object>();
    // Maps each DAO interface class to the object returned by its implementation's static factory.
    _toReturn.put(ActivityDao.class, ActivityDaoImpl.emptyActivities());
    _toReturn.put(EventDao.class, EventDaoImpl.emptyEvents());
    return _toReturn;
  }
}
