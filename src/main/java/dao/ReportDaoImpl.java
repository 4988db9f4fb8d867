/*
 * Implements ReportDao over the spm_report table, which acts as a queue of report events. insert
 * adds one event, getRecords reads the lowest ids first, and deleteRecords removes every row up to
 * an id. Each write runs in its own transaction, and no call may run inside a suspending
 * transaction. The record's type is stored flattened into the name and event columns and rebuilt
 * as an SpmReportType when read.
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

import com.bravovio.report.db.entities.SpmReportType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import record.ReportRecord;

public final class ReportDaoImpl implements ReportDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ReportRecord> insertionAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public ReportDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ReportRecord>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the database assigns the id. A
                // nonzero id is inserted as given, and OR ABORT fails the insert if it clashes.
                return "INSERT OR ABORT INTO `spm_report` (`spmid`,`timestamp`,`last_pv`,`private_data`,`id`,`name`,`event`) VALUES (?,?,?,?,nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ReportRecord entity) {
                // Bind positions must match the placeholders above. spmid, last_pv and the type's
                // strings use bindString, which rejects null; only private_data may be NULL.
                statement.bindString(1, entity.getSpmid());
                statement.bindLong(2, entity.getTimestamp());
                statement.bindString(3, entity.getLastPv());
                if (entity.getPrivateData() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPrivateData());
                }
                // A new record's id of 0 reaches nullif here and becomes NULL.
                statement.bindLong(5, entity.getId());
                statement.bindString(6, entity.getType().getName());
                statement.bindString(7, entity.getType().getEvent());
            }
        };
        // The delete is compiled once and reused across calls through acquire and release.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `spm_report` WHERE id <= ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(ReportRecord record) {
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
    public List<ReportRecord> getRecords(int limit) {
        // The 1 is the count of bound arguments. The query object comes from a pool and must be
        // released.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `spm_report` ORDER BY id LIMIT ?", 1);
        query.bindLong(1, limit);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing column throws.
            int spmid = CursorUtil.getColumnIndexOrThrow(cursor, "spmid");
            int timestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int lastPv = CursorUtil.getColumnIndexOrThrow(cursor, "last_pv");
            int privateData = CursorUtil.getColumnIndexOrThrow(cursor, "private_data");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int event = CursorUtil.getColumnIndexOrThrow(cursor, "event");
            // Rows come in ascending id, at most limit of them, and an empty table gives an empty
            // list.
            List<ReportRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ReportRecord record = new ReportRecord(cursor.getString(spmid), cursor.getLong(timestamp),
                        cursor.getString(lastPv), cursor.isNull(privateData) ? null : cursor.getString(privateData),
                        new SpmReportType(cursor.getString(name), cursor.getString(event)));
                // The constructor does not take the id, so it is set afterwards.
                record.setId(cursor.getInt(id));
                result.add(record);
            }
            return result;
        } finally {
            // The cursor is closed and the pooled query returned even when reading throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteRecords(int maxId) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back even if the delete throws.
        SupportSQLiteStatement statement = deleteStatement.acquire();
        statement.bindLong(1, maxId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(statement);
        }
    }
}
