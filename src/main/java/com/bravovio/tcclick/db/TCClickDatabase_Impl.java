package com.bravovio.tcclick.db;

import V.g_2;
import V.r_2;
import V.t_2;

import Z.h_2;

import androidx.room.InvalidationTracker;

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
  // Volatile, so a DAO published by one thread is seen fully built by other threads without
  // locking.
  private volatile EventDao _eventDao;

  private volatile ActivityDao _activityDao;

  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      // Checked again under the lock, so racing callers share a single DAO.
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
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activities","events");
  }

  @Override
  protected h_2 h(g_2 _config) {
    final t_2 _openHelper = new t_2(_config, new t_2.b_2(100) {
      @Override
      public void a(Z.g_2 _db) {
        _db.E("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
        _db.E("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
        _db.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to the constructor below.
        _db.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9b4e36549d6185098788341edc72408e')");
      }

      @Override
      public void b(Z.g_2 _db) {
        // Both tables are dropped first, then every registered callback is notified; a null
        // callback list is skipped.
        _db.E("DROP TABLE IF EXISTS `activities`");
        _db.E("DROP TABLE IF EXISTS `events`");
        if (TCClickDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = TCClickDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((r_2.b_2) TCClickDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(Z.g_2 _db) {
        if (TCClickDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = TCClickDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((r_2.b_2) TCClickDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(Z.g_2 _db) {
        // The database is stored before x runs and before any callback sees it.
        TCClickDatabase_Impl.this.a = _db;
        TCClickDatabase_Impl.this.x(_db);
        if (TCClickDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = TCClickDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((r_2.b_2) TCClickDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(Z.g_2 _db) {}

      @Override
      public void f(Z.g_2 _db) {
        X.b_2.b(_db);
      }

      @Override
      public t_2.c_2 g(Z.g_2 _db) {
        // Keep these entries in step with the activities CREATE TABLE statement in a(), since both
        // describe the same table.
        final HashMap<String, X.f_2.a_2> _columnsActivities = new HashMap<String, X.f_2.a_2>(4);
        _columnsActivities.put("id", new X.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsActivities.put("activity", new X.f_2.a_2("activity", "TEXT", false, 0, null, 1));
        _columnsActivities.put("start_at", new X.f_2.a_2("start_at", "INTEGER", true, 0, null, 1));
        _columnsActivities.put("end_at", new X.f_2.a_2("end_at", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysActivities = new HashSet(0);
        final HashSet _indicesActivities = new HashSet(0);
        final X.f_2 _infoActivities = new X.f_2("activities", _columnsActivities, _foreignKeysActivities, _indicesActivities);
        final X.f_2 _existingActivities = X.f_2.a(_db, "activities");
        // Returns on the first mismatch, so events is checked only once activities matches. The
        // message shows the expected and found layouts.
        if (! _infoActivities.equals(_existingActivities)) {
          return new t_2.c_2(false, "activities(com.bravovio.tcclick.db.entity.ActivityRecord).\n"
                  + " Expected:\n" + _infoActivities + "\n"
                  + " Found:\n" + _existingActivities);
        }
        // These entries must mirror the events CREATE TABLE statement in a().
        final HashMap<String, X.f_2.a_2> _columnsEvents = new HashMap<String, X.f_2.a_2>(6);
        _columnsEvents.put("id", new X.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("name", new X.f_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsEvents.put("param", new X.f_2.a_2("param", "TEXT", false, 0, null, 1));
        _columnsEvents.put("value", new X.f_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsEvents.put("version", new X.f_2.a_2("version", "TEXT", false, 0, null, 1));
        _columnsEvents.put("created_at", new X.f_2.a_2("created_at", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysEvents = new HashSet(0);
        final HashSet _indicesEvents = new HashSet(0);
        final X.f_2 _infoEvents = new X.f_2("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final X.f_2 _existingEvents = X.f_2.a(_db, "events");
        if (! _infoEvents.equals(_existingEvents)) {
          return new t_2.c_2(false, "events(com.bravovio.tcclick.db.entity.EventRecord).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // Reached only when both tables match.
        return new t_2.c_2(true, null);
      }
    }, "9b4e36549d6185098788341edc72408e", "f66aeab46019c19ddd84bae87713ed0c");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(_config.a).d(_config.b).c(_openHelper).b();
    return _config.c.a(_sqliteConfig);
  }

  @Override
  public List j(Map autoMigrationSpecs) {
    // Returns an empty list whatever specs are passed in.
    return new ArrayList();
  }

  @Override
  public Set p() {
    final HashSet _requiredAutoMigrationSpecs = new HashSet();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  protected Map q() {
    final HashMap<Class<?>, Object> _toReturn = new HashMap<Class<?>, Object>();
    _toReturn.put(ActivityDao.class, ActivityDaoImpl.emptyActivities());
    _toReturn.put(EventDao.class, EventDaoImpl.emptyEvents());
    return _toReturn;
  }
}
