/*
 * Room database implementation over four tables, local_file, toc, history and sort, at schema
 * version 1. createOpenHelper wraps a delegate that creates, drops and validates these tables and
 * passes lifecycle events to registered callbacks. When the database opens, onOpen stores it and
 * starts the invalidation tracker that createInvalidationTracker set up for the same four tables.
 * getReaderDao lazily builds one shared DAO, and clearAllTables empties every table inside one
 * transaction.
 */
package com.sysato.comic.local.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.evaluation.dao.BookDaoImpl;
import app.evaluation.dao.EvaluationDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalDatabase_Impl extends LocalDatabase {
    /**
     * volatile makes the double-checked locking in getReaderDao work, because a thread that reads
     * a non-null value also sees the fully constructed DAO.
     */
    private volatile EvaluationDao localFileDao;

    @Override
    public EvaluationDao getReaderDao() {
        EvaluationDao autographDao;
        // Fast path once the DAO exists, which avoids taking the lock on every call.
        if (this.localFileDao != null) {
            return this.localFileDao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have created the DAO between
            // the first check and entering the block, so each database instance builds at most one
            // BookDaoImpl.
            if (this.localFileDao == null) {
                this.localFileDao = new BookDaoImpl(this);
            }
            autographDao = this.localFileDao;
        }
        return autographDao;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, meaning no shadow tables and no views, so only the four table names
        // listed are watched for changes.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "local_file", "toc", "history", "sort");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration directoryConfiguration) {
        // The 1 passed to Delegate is the schema version that Room compares with the version
        // stored on disk.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(directoryConfiguration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // local_file, history and sort are keyed by md5, so each allows one row per md5,
                // while toc uses an autoincrement id and can hold many rows for the same md5.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `local_file` (`md5` TEXT NOT NULL, `cover` TEXT, `file_name` TEXT, `episode_count` INTEGER NOT NULL, `type` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `import_time` INTEGER NOT NULL, `path` TEXT NOT NULL, `original_source` TEXT, PRIMARY KEY(`md5`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `toc` (`md5` TEXT NOT NULL, `title` TEXT NOT NULL, `index` INTEGER NOT NULL, `path` TEXT NOT NULL, `identifier` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `level` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `history` (`md5` TEXT NOT NULL, `index` INTEGER NOT NULL, `position` TEXT NOT NULL, PRIMARY KEY(`md5`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `sort` (`md5` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`md5`))");
                // Room checks the hash stored in room_master_table on open, and the value written
                // here is the same identity hash passed to RoomOpenHelper below, so a freshly
                // created file passes that check.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc61ec2d130dbbb60b16476c9e840090')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `local_file`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `toc`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `history`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `sort`");
                // mCallbacks is null when no callbacks were registered, which is why each loop is
                // guarded.
                List list = LocalDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List list = LocalDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored and the tracker started before the callbacks run, so the
                // callbacks see a database that is ready to use.
                LocalDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                LocalDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = LocalDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes full-text-search sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The Column arguments are name, declared type, not-null flag, primary-key
                // position, default value and origin. Position 1 marks the first key column and 0
                // means the column is not part of the key, so md5 is the sole key of local_file.
                HashMap hashMap = new HashMap(9);
                hashMap.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, 1));
                hashMap.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
                hashMap.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
                hashMap.put("episode_count", new TableInfo.Column("episode_count", "INTEGER", true, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                hashMap.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                hashMap.put("import_time", new TableInfo.Column("import_time", "INTEGER", true, 0, null, 1));
                hashMap.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap.put("original_source", new TableInfo.Column("original_source", "TEXT", false, 0, null, 1));
                // The expected table declares no foreign keys and no indices, so a table on disk
                // that has either one fails the comparison below.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("local_file", hashMap, hashSet, hashSet2);
                // TableInfo.read builds the schema actually on disk. A mismatch returns a failure
                // naming the table and showing both versions, and the remaining tables are not
                // checked.
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "local_file");
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_file(com.sysato.comic.local.room.entities.LocalFile).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                HashMap hashMap2 = new HashMap(8);
                hashMap2.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap2.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                hashMap2.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                hashMap2.put("identifier", new TableInfo.Column("identifier", "INTEGER", true, 0, null, 1));
                hashMap2.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0, null, 1));
                hashMap2.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
                // Unlike the other tables, toc has id rather than md5 as its key column, and md5
                // has position 0.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("toc", hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "toc");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "toc(com.sysato.comic.local.room.entities.Toc).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(3);
                hashMap3.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, 1));
                hashMap3.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                hashMap3.put("position", new TableInfo.Column("position", "TEXT", true, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("history", hashMap3, hashSet5, hashSet6);
                TableInfo read3 = TableInfo.read(supportSQLiteDatabase, "history");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "history(com.sysato.comic.local.room.entities.History).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(2);
                hashMap4.put("md5", new TableInfo.Column("md5", "TEXT", true, 1, null, 1));
                hashMap4.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("sort", hashMap4, hashSet7, hashSet8);
                TableInfo read4 = TableInfo.read(supportSQLiteDatabase, "sort");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "sort(com.sysato.comic.local.room.entities.Sort).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                // Reached only when all four tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dc61ec2d130dbbb60b16476c9e840090", "8358555cd24eaf5d9801a40ecaa74e7a");
        // Registers the Room helper as the callback so that create, open and migrate events reach
        // the delegate above, and the configured factory builds the real SQLite helper.
        SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(directoryConfiguration.context).name(directoryConfiguration.name).callback(roomOpenHelper).build();
        return directoryConfiguration.sqliteOpenHelperFactory.create(builder);
    }

    @Override // androidx.room.RoomDatabase
    public List getAutoMigrations(Map map) {
        // No automatic migrations exist, so every schema change needs a migration supplied
        // elsewhere or a destructive fallback.
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless main-thread queries were allowed
        // when the database was built.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The four deletes commit together or not at all, and if an exception skips
            // setTransactionSuccessful, endTransaction in the finally block rolls the deletes
            // back.
            beginTransaction();
            for (String table : new String[]{"local_file", "toc", "history", "sort"}) {
                // The table names come only from the fixed array, so nothing outside this method
                // reaches the SQL text.
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override // androidx.room.RoomDatabase
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Registers EvaluationDao with the list from BookDaoImpl.emptyList() as the type
        // converters that DAO requires.
        hashMap.put(EvaluationDao.class, BookDaoImpl.emptyList());
        return hashMap;
    }
}
