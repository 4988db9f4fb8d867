/*
 * Builds app.db by hand in the form Room's generator uses. createOpenHelper supplies the version-2
 * schema and creates, drops and checks the video_history and video_episode_history tables. The
 * InvalidationTracker watches the same two tables, so observed queries rerun after writes. The
 * history DAO is built on first request and then shared.
 */
package media.ake.showfun.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.shared.core.db.dao.VideoHistoryDao;
import app.shared.core.db.dao.VideoHistoryDao_Impl;

/**
 * app.db (watch history), written out as Room's processor would.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile, so that a DAO published by one thread is seen fully built by others in the
     * double-checked getter.
     */
    private volatile VideoHistoryDao historyDao;

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "video_history", "video_episode_history");
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The 2 is the schema version, which RoomOpenHelper compares with the stored version to
        // decide between creating and migrating.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_history` (`video_id` TEXT NOT NULL, `video_title` TEXT, `author` TEXT, `episode_id` TEXT, `episode_name` TEXT, `image_url` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`video_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_episode_history` (`episode_id` TEXT NOT NULL, `video_id` TEXT NOT NULL, `position` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `video_title` TEXT, `author` TEXT, PRIMARY KEY(`episode_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash is also passed to RoomOpenHelper below; on a later open, a
                // different stored value counts as a schema mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0c7e1b9a8f4e2d6c3b2a1908f7e6d5')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `video_history`");
                db.execSQL("DROP TABLE IF EXISTS `video_episode_history`");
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
                for (String table : new String[]{"video_history", "video_episode_history"}) {
                    // A table counts as present if it reports any columns; a table absent from the
                    // file reads back with none and fails with "<table> is missing".
                    if (TableInfo.read(db, table).columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5d0c7e1b9a8f4e2d6c3b2a1908f7e6d5", "a1b2c3d4e5f60718293a4b5c6d7e8f90");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openHelper).build());
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit together; an exception skips setTransactionSuccessful, and
            // endTransaction in finally then rolls both back.
            beginTransaction();
            db.execSQL("DELETE FROM `video_history`");
            db.execSQL("DELETE FROM `video_episode_history`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public VideoHistoryDao getVideoHistoryDao() {
        // The first check, without the lock, keeps later calls cheap; the second, under the lock,
        // stops two threads from each building a DAO.
        if (historyDao == null) {
            synchronized (this) {
                if (historyDao == null) {
                    historyDao = new VideoHistoryDao_Impl(this);
                }
            }
        }
        return historyDao;
    }
}
