/*
 * Implements ProductIdDao with Room over the product_id table, whose columns are id and
 * time_stamp. Inserts and deletions each run inside their own transaction, which rolls back if the
 * statement throws; findById maps at most one row back into a ProductIdEntry. The deletion
 * statement is compiled once and shared, while the lookup query is taken from Room's pool on each
 * call and given back in a finally block.
 */
package data.product;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductIdDaoImpl implements ProductIdDao {
    // Database that every statement and transaction here runs against.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ProductIdEntry> __insertionAdapterOfProductIdEntry;

    private final EntityDeletionOrUpdateAdapter<ProductIdEntry> __deletionAdapterOfProductIdEntry;

    private final EntityDeletionOrUpdateAdapter<ProductIdEntry> __updateAdapterOfProductIdEntry;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public ProductIdDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE makes a uniqueness conflict replace the existing row instead of failing the
        // insert.
        this.__insertionAdapterOfProductIdEntry = new EntityInsertionAdapter<ProductIdEntry>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `product_id` (`id`,`time_stamp`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ProductIdEntry value) {
                // SQLite bind indexes start at 1 and follow the column order in the INSERT text.
                stmt.bindString(1, value.id);
                stmt.bindLong(2, value.timestamp);
            }
        };
        // Matches rows by id alone.
        this.__deletionAdapterOfProductIdEntry = new EntityDeletionOrUpdateAdapter<ProductIdEntry>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `product_id` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ProductIdEntry value) {
                stmt.bindString(1, value.id);
            }
        };
        this.__updateAdapterOfProductIdEntry = new EntityDeletionOrUpdateAdapter<ProductIdEntry>(__db) {
            @Override
            protected String createQuery() {
                // The id is bound both as the new value and as the WHERE key, so this rewrites the
                // timestamp of the row with the same id.
                return "UPDATE OR ABORT `product_id` SET `id` = ?,`time_stamp` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ProductIdEntry value) {
                stmt.bindString(1, value.id);
                stmt.bindLong(2, value.timestamp);
                stmt.bindString(3, value.id);
            }
        };
        // Compiled once and reused; each caller must acquire it and release it after use.
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM product_id WHERE time_stamp < ?";
                return _query;
            }
        };
    }

    // The entity needs no Room type converters, so the list is empty.
    public static List requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(ProductIdEntry productIdEntry) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfProductIdEntry.insert(productIdEntry);
            // Without this call endTransaction rolls back, so an insert that throws writes
            // nothing.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteOlderThan(long minAgeTime) {
        this.__db.assertNotSuspendingTransaction();
        // Acquired before binding and released in the outer finally, so the shared statement goes
        // back even if the transaction fails.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        // Deletes rows strictly older than the argument: with 1000, a row stamped 999 goes and one
        // stamped 1000 stays.
        _stmt.bindLong(_argIndex, minAgeTime);
        try {
            this.__db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public ProductIdEntry findById(String id) {
        final String _sql = "SELECT * FROM product_id WHERE id = ?";
        // A pooled query with one argument slot; it is released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        // Runs without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Throws if the column is missing from the result set.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final ProductIdEntry _result;
            // Only the first row is read; no match returns null.
            if(_cursor.moveToFirst()) {
                _result = new ProductIdEntry();
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
