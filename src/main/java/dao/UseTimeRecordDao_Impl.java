/*
 * Implements UseTimeRecordDao over the UseTimeRecord table of page usage spans. insert adds one
 * span, queryRecords returns a page key's spans that start at or after a time, and deleteBefore
 * removes spans that started earlier. Each write runs in its own transaction, and no call may run
 * inside a suspending transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import entity.UseTimeRecord;

public final class UseTimeRecordDao_Impl implements UseTimeRecordDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<UseTimeRecord> insertionAdapter;
    private final SharedSQLiteStatement deleteBeforeStatement;

    public UseTimeRecordDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UseTimeRecord>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the database assigns the id. A
                // nonzero id is used as given, and OR ABORT fails the insert on a clash.
                return "INSERT OR ABORT INTO `UseTimeRecord` (`page_key`,`start_time`,`end_time`,`session_id`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, UseTimeRecord entity) {
                // bindString rejects null, so a record must have a page key to be inserted.
                statement.bindString(1, entity.getPageKey());
                statement.bindLong(2, entity.getStartTime());
                statement.bindLong(3, entity.getEndTime());
                statement.bindLong(4, entity.getSessionId());
                statement.bindLong(5, entity.getId());
            }
        };
        this.deleteBeforeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The comparison is strict, so a span starting exactly at start is kept. This
                // matches the >= in queryRecords: with start 1000, a span at 1000 survives the
                // delete and is returned by the query.
                return "DELETE FROM `UseTimeRecord` WHERE start_time < ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(UseTimeRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<UseTimeRecord> queryRecords(long start, String pageKey) {
        // The 2 is the count of bound arguments. There is no ORDER BY, so the order of rows is
        // whatever the database returns.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `UseTimeRecord` WHERE start_time >= ? AND page_key = ?", 2);
        query.bindLong(1, start);
        query.bindString(2, pageKey);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int pageKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "page_key");
            int startIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int sessionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            // Columns are looked up by name; a missing column throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            List<UseTimeRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UseTimeRecord record = new UseTimeRecord(cursor.getString(pageKeyIndex), cursor.getLong(startIndex),
                        cursor.getLong(endIndex), cursor.getInt(sessionIndex));
                // The constructor does not take the id, so it is set afterwards.
                record.setId(cursor.getInt(idIndex));
                result.add(record);
            }
            // When nothing matches, this returns an empty list, not null.
            return result;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteBefore(long start) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it is returned even if the delete throws.
        SupportSQLiteStatement statement = deleteBeforeStatement.acquire();
        statement.bindLong(1, start);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteBeforeStatement.release(statement);
        }
    }
}
