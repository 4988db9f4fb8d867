/*
 * Stores and reads PageSession rows in a Room database. insertSession writes one row inside a
 * transaction, getAll maps every row, and getLatestSession maps only the row with the highest
 * session_id. Each read acquires a pooled query, then closes its cursor and releases the query in
 * finally.
 */
package database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import reading.session.PageSession;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionDaoImpl  implements SessionDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    public SessionDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<PageSession>(__db) {
            protected String createQuery() {
                // A sessionId of 0 is bound as NULL through nullif instead of being stored as 0.
                return "INSERT OR ABORT INTO `PageSession` (`session_id`) VALUES (nullif(?, 0))";
            }

            protected void bind(SupportSQLiteStatement stmt, PageSession value) {
                stmt.bindLong(1, value.sessionId);
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertSession(PageSession pageSession) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(pageSession);
            // Without setTransactionSuccessful, endTransaction rolls back, so an insert that
            // throws, such as OR ABORT on a conflict, leaves nothing written.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM pagesession", 0);
        database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "session_id");
            // An empty table gives an empty list.
            List arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                PageSession pageSession = new PageSession();
                pageSession.sessionId = query.getInt(columnIndexOrThrow);
                arrayList.add(pageSession);
            }
            return arrayList;
        } finally {
            query.close();
            statement.release();
        }
    }

    @Override
    public PageSession getLatestSession() {
        PageSession pageSession = null;
        // Descending order with limit 1 leaves only the highest session_id; for rows 1, 2 and 5 it
        // returns 5.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM pagesession order by session_id desc limit 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "session_id");
            // moveToFirst is false on an empty table, so null is returned.
            if (query.moveToFirst()) {
                pageSession = new PageSession();
                pageSession.sessionId = query.getInt(columnIndexOrThrow);
            }
            return pageSession;
        } finally {
            query.close();
            statement.release();
        }
    }
}
