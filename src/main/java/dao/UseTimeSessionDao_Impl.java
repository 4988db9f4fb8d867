/*
 * Implements the session DAO on a Room database. Inserts go through a prepared insertion adapter
 * inside a transaction. Reads run a query that returns only the row with the highest session_id.
 * Both methods first assert that no suspending transaction is active.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import entity.AccountRequest;

public final class UseTimeSessionDao_Impl implements UseTimeSessionDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AccountRequest> insertionAdapter;

    public UseTimeSessionDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AccountRequest>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, and OR ABORT makes a conflicting insert
                // fail instead of replacing the row.
                return "INSERT OR ABORT INTO `UseTimeSession` (`session_id`) VALUES (nullif(?, 0))";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AccountRequest entity) {
                // The one placeholder takes the entity's id, so an id of 0 reaches the database as
                // NULL.
                statement.bindLong(1, entity.getId());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public AccountRequest getLatest() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `UseTimeSession` ORDER BY session_id DESC LIMIT 1", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // An empty table yields null rather than a default entity.
            if (!cursor.moveToFirst()) {
                return null;
            }
            AccountRequest counter = new AccountRequest();
            // Only session_id is read back, and getColumnIndexOrThrow throws if the result lacks
            // that column.
            counter.setId(cursor.getInt(cursor.getColumnIndexOrThrow("session_id")));
            return counter;
        } finally {
            // The cursor and the pooled query are released on every path, including the early null
            // return.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(AccountRequest counter) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction, which is committed only if the adapter returns
        // without throwing; endTransaction otherwise rolls it back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(counter);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
