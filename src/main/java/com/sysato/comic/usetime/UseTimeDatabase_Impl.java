/*
 * Implements a Room database with two tables: UseTimeRecord, whose rows carry a page key, start
 * and end times, a session id and an auto-increment id, and UseTimeSession, which holds only an
 * auto-increment session_id. The helper built in createOpenHelper creates both tables plus Room's
 * master table, validates each stored table layout on open, and forwards lifecycle events to
 * registered callbacks. getRecordDao and getCounterDao each lazily create one DAO bound to this
 * database. clearAllTables empties both tables in one transaction, and the invalidation tracker
 * watches both.
 */
package com.sysato.comic.usetime;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.UseTimeRecordDao;
import dao.UseTimeRecordDao_Impl;
import dao.UseTimeSessionDao;
import dao.UseTimeSessionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UseTimeDatabase_Impl extends UseTimeDatabase {
    /**
     * Each DAO field is volatile and is filled at most once by its getter's double-checked lock on
     * this.
     */
    private volatile UseTimeRecordDao useTimeRecordDao;
    private volatile UseTimeSessionDao useTimeSessionDao;

    @Override // com.sysato.comic.usetime.UseTimeDatabase
    public UseTimeRecordDao getRecordDao() {
        UseTimeRecordDao useTimeRecordDao;
        // Lock-free return once the record DAO exists.
        if (this.useTimeRecordDao != null) {
            return this.useTimeRecordDao;
        }
        synchronized (this) {
            // Checked again inside the lock so concurrent first callers share a single
            // UseTimeRecordDao_Impl.
            if (this.useTimeRecordDao == null) {
                this.useTimeRecordDao = new UseTimeRecordDao_Impl(this);
            }
            useTimeRecordDao = this.useTimeRecordDao;
        }
        return useTimeRecordDao;
    }

    /**
     * Hands out the session DAO using the same lazy pattern and the same lock as getRecordDao, so
     * first calls to the two getters wait on each other.
     */
    @Override // com.sysato.comic.usetime.UseTimeDatabase
    public UseTimeSessionDao getCounterDao() {
        UseTimeSessionDao useTimeSessionDao;
        if (this.useTimeSessionDao != null) {
            return this.useTimeSessionDao;
        }
        synchronized (this) {
            if (this.useTimeSessionDao == null) {
                this.useTimeSessionDao = new UseTimeSessionDao_Impl(this);
            }
            useTimeSessionDao = this.useTimeSessionDao;
        }
        return useTimeSessionDao;
    }

    @Override
    public void clearAllTables() {
        // Fetches the writable database, opening it if needed, before the transaction starts.
        SupportSQLiteDatabase database = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Both deletes share one transaction: if the second one fails, endTransaction rolls
            // back the first as well, leaving both tables as they were.
            database.execSQL("DELETE FROM `UseTimeRecord`");
            database.execSQL("DELETE FROM `UseTimeSession`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        // Both table names are registered so a write to either notifies observers; no shadow
        // tables or views are mapped.
        return new InvalidationTracker(this, hashMap, new HashMap(0), "UseTimeRecord", "UseTimeSession");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the first hash passed after the delegate must equal the one written
        // into room_master_table in createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportDatabase) {
                // id uses SQLite AUTOINCREMENT, which never reuses an id once issued, and the
                // DELETE in clearAllTables leaves that counter in place, so ids keep rising after
                // a clear. session_id here is a plain INTEGER with no foreign key, matching the
                // empty foreign-key set checked in onValidateSchema.
                supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `UseTimeRecord` (`page_key` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // The session table's only column is its auto-increment key, so each inserted row
                // just receives the next session_id.
                supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `UseTimeSession` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2e7f10fbd39b1d883ccc46ca357037e7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportDatabase) {
                // Drops both tables before telling callbacks about the destructive migration.
                supportDatabase.execSQL("DROP TABLE IF EXISTS `UseTimeRecord`");
                supportDatabase.execSQL("DROP TABLE IF EXISTS `UseTimeSession`");
                if (UseTimeDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = UseTimeDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(supportDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportDatabase) {
                if (UseTimeDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = UseTimeDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(supportDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportDatabase) {
                // Stores the open database and sets up the invalidation tracker before user onOpen
                // callbacks run, so those callbacks can query and observe right away.
                UseTimeDatabase_Impl.this.mDatabase = supportDatabase;
                UseTimeDatabase_Impl.this.internalInitInvalidationTracker(supportDatabase);
                if (UseTimeDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = UseTimeDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(supportDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportDatabase) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportDatabase) {
                // Removes any full-text-search sync triggers after a migration; neither table here
                // is an FTS table.
                DBUtil.dropFtsSyncTriggers(supportDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportDatabase) {
                HashMap hashMap = new HashMap(5);
                // The fourth Column argument is the primary-key position: only id has 1, and the
                // other four columns have 0.
                hashMap.put("page_key", new TableInfo.Column("page_key", "TEXT", true, 0, null, 1));
                hashMap.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                hashMap.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
                hashMap.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                TableInfo expectedRecordTable = new TableInfo("UseTimeRecord", hashMap, new HashSet(0), new HashSet(0));
                TableInfo foundRecordTable = TableInfo.read(supportDatabase, "UseTimeRecord");
                // The record table is checked first; a mismatch returns at once and the session
                // table is not examined.
                if (!expectedRecordTable.equals(foundRecordTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "UseTimeRecord(com.sysato.comic.usetime.entities.UseTimeRecord).\n Expected:\n" + expectedRecordTable + "\n Found:\n" + foundRecordTable);
                }
                HashMap hashMap2 = new HashMap(1);
                // session_id is key position 1 here, unlike in UseTimeRecord, where it is an
                // ordinary column at 0.
                hashMap2.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, 1));
                TableInfo expectedSessionTable = new TableInfo("UseTimeSession", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo foundSessionTable = TableInfo.read(supportDatabase, "UseTimeSession");
                // Validation passes only when both tables match their expected layouts.
                if (expectedSessionTable.equals(foundSessionTable)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "UseTimeSession(com.sysato.comic.usetime.entities.UseTimeSession).\n Expected:\n" + expectedSessionTable + "\n Found:\n" + foundSessionTable);
            }
        }, "2e7f10fbd39b1d883ccc46ca357037e7", "c0ddbb7e1733d0dcda57fa2b60ad8d00");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // One entry per DAO, each listing the converters its implementation reports needing.
        hashMap.put(UseTimeRecordDao.class, UseTimeRecordDao_Impl.getRequiredConverters());
        hashMap.put(UseTimeSessionDao.class, UseTimeSessionDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public List getAutoMigrations(Map map) {
        // No automatic migrations are declared, so this list and the spec set below are always
        // empty.
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }
}
