/*
 * Implements a Room database with one table, search_table, keyed by a non-null text word and
 * carrying a non-null integer timeStamps. The helper built in createOpenHelper creates that table
 * plus Room's master table on first open, checks the stored layout against the expected one, and
 * forwards lifecycle events to registered callbacks. getSearchDao lazily builds a single
 * SearchDaoImpl bound to this database. clearAllTables empties search_table inside a transaction,
 * and the invalidation tracker watches that same table so observers learn of changes.
 */
package com.sysato.comic.search.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.search.history.SearchDao;
import app.search.history.SearchDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SearchHistoryDatabase_Impl extends SearchHistoryDatabase {
    /**
     * Volatile so that the unlocked null check in getSearchDao sees an instance fully published by
     * another thread.
     */
    private volatile SearchDao searchHistoryDao;

    @Override // com.sysato.comic.search.db.SearchHistoryDatabase
    public SearchDao getSearchDao() {
        SearchDao searchDao;
        // Fast path: once the DAO exists it is returned without taking the lock.
        if (this.searchHistoryDao != null) {
            return this.searchHistoryDao;
        }
        synchronized (this) {
            // Checked again under the lock so two threads that both passed the first check still
            // create only one SearchDaoImpl.
            if (this.searchHistoryDao == null) {
                this.searchHistoryDao = new SearchDaoImpl(this);
            }
            searchDao = this.searchHistoryDao;
        }
        return searchDao;
    }

    @Override
    public void clearAllTables() {
        // Fetches the writable database, opening it if needed, before the transaction begins.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Rows are deleted but the table stays; if this throws, setTransactionSuccessful is
            // skipped and endTransaction in the finally block rolls the delete back.
            db.execSQL("DELETE FROM `search_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: there are no shadow tables or views to map, so only search_table is
        // tracked.
        HashMap hashMap = new HashMap(0);
        return new InvalidationTracker(this, hashMap, new HashMap(0), "search_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 is the schema version; the first hash passed after the delegate is
        // the one written into room_master_table by createAllTables, and the two must stay equal
        // for the open-time identity check to pass.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportDatabase) {
                // word is the sole primary key, so a given word can appear in at most one row.
                supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS `search_table` (`word` TEXT NOT NULL, `timeStamps` INTEGER NOT NULL, PRIMARY KEY(`word`))");
                supportDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2c717977f0d0b7dca8955993937f155')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportDatabase) {
                supportDatabase.execSQL("DROP TABLE IF EXISTS `search_table`");
                // mCallbacks can be null when no callbacks were registered, so each notify loop in
                // this helper is guarded.
                if (SearchHistoryDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(supportDatabase);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportDatabase) {
                if (SearchHistoryDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(supportDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportDatabase) {
                // The open database is stored and the invalidation tracker set up before user
                // onOpen callbacks run, so callbacks that query or observe find both ready.
                SearchHistoryDatabase_Impl.this.mDatabase = supportDatabase;
                SearchHistoryDatabase_Impl.this.internalInitInvalidationTracker(supportDatabase);
                if (SearchHistoryDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.mCallbacks.iterator();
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
                // Removes any full-text-search sync triggers after a migration; this schema
                // declares no FTS tables of its own.
                DBUtil.dropFtsSyncTriggers(supportDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportDatabase) {
                HashMap hashMap = new HashMap(2);
                // The fourth Column argument is the primary-key position: word is 1, the only key
                // column, while timeStamps is 0.
                hashMap.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, 1));
                hashMap.put("timeStamps", new TableInfo.Column("timeStamps", "INTEGER", true, 0, null, 1));
                TableInfo expectedTable = new TableInfo("search_table", hashMap, new HashSet(0), new HashSet(0));
                // Reads the layout actually present in the opened file so it can be compared with
                // the expected one.
                TableInfo foundTable = TableInfo.read(supportDatabase, "search_table");
                if (expectedTable.equals(foundTable)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message names the table and its entity class and dumps both layouts so a
                // mismatch can be diagnosed.
                return new RoomOpenHelper.ValidationResult(false, "search_table(com.sysato.comic.search.db.SearchHistoryItem).\n Expected:\n" + expectedTable + "\n Found:\n" + foundTable);
            }
        }, "e2c717977f0d0b7dca8955993937f155", "f92f639647cdbc44a6d7e82c5906bbf3");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO interface to the converter classes its implementation reports needing.
        hashMap.put(SearchDao.class, SearchDaoImpl.getRequiredConverters());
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
