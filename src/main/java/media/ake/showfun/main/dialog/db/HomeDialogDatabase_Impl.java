/*
 * Defines the Room database that holds the single home_dialog table and hands out its DAO. Room
 * calls createOpenHelper to open the file. The delegate creates the table and the master table on
 * first open, checks the stored identity hash and the table's columns, and on open wires the
 * database into the invalidation tracker. dao() lazily builds one HomeDialogDao_Impl per database
 * instance, which works through this database's open helper.
 */
package media.ake.showfun.main.dialog.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import media.ake.showfun.main.dialog.db.dao.HomeDialogDao;
import media.ake.showfun.main.dialog.db.dao.HomeDialogDao_Impl;

/**
 * home_dialog.db, written out as Room's processor would.
 */
public final class HomeDialogDatabase_Impl extends HomeDialogDatabase {
    private volatile HomeDialogDao dao;

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only home_dialog is observed; the two empty maps mean there are no shadow tables and no
        // views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "home_dialog");
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Delegate version 1 is the schema version that RoomOpenHelper compares with the version
        // stored in the file.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `home_dialog` (`id` INTEGER NOT NULL, `saved_at` INTEGER NOT NULL, `expired_time` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table records the identity hash that RoomOpenHelper matches against
                // the first hash passed below on later opens, so the two strings must stay equal.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3b4f1c2d5e6f708192a3b4c5d6e7f80')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `home_dialog`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(3);
                // The fourth argument is the column's position in the primary key: 1 for id, 0 for
                // the columns outside it.
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("saved_at", new TableInfo.Column("saved_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("expired_time", new TableInfo.Column("expired_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo expected = new TableInfo("home_dialog", columns, new HashSet<>(0), new HashSet<>(0));
                TableInfo found = TableInfo.read(db, "home_dialog");
                // TableInfo equality compares columns, foreign keys and indices, so any difference
                // in a name, a type or NOT NULL fails validation with the message built here.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "home_dialog.\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a3b4f1c2d5e6f708192a3b4c5d6e7f80", "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openHelper).build());
    }

    @Override
    public void clearAllTables() {
        // Clearing runs off the main thread inside one transaction, so a failure leaves the rows
        // as they were.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `home_dialog`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public HomeDialogDao dao() {
        // This is double-checked locking on the volatile field: the first check skips the lock
        // once the DAO exists, and the second keeps two threads from each creating one.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new HomeDialogDao_Impl(this);
                }
            }
        }
        return dao;
    }
}
