/*
 * Implements SearchDao against Room's search_table, holding one insertion adapter and one shared
 * delete statement, both created in the constructor. insert and deleteAll each run inside a
 * transaction that commits only if their statement completes without throwing. getAll returns
 * LiveData that Room's invalidation tracker recomputes whenever search_table changes, reading rows
 * newest first into SearchHistoryItem objects.
 */
package app.search.history;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchDaoImpl implements SearchDao {
    private final EntityInsertionAdapter<SearchHistoryItem> __insertionAdapterOfSearchHistoryItem;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final RoomDatabase __db;

    public SearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistoryItem = new EntityInsertionAdapter<SearchHistoryItem>(__db) {
            @Override
            protected String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique key replaces the stored row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `search_table` (`word`,`timeStamps`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SearchHistoryItem value) {
                bindItem(statement, value);
            }

            // Binding order must match the column list in the query: index 1 is word and index 2
            // is timeStamps.
            protected void bindItem(SupportSQLiteStatement statement, SearchHistoryItem value) {
                statement.bindString(1, value.getWord());
                statement.bindLong(2, value.getTimeStamps());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "Delete from search_table";
            }
        };
    }

    /**
     * An empty list tells Room this DAO needs no type converters.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SearchHistoryItem history) {
        // Calls made while a suspending transaction is active are rejected first; endTransaction
        // in finally rolls back whenever setTransactionSuccessful was not reached.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfSearchHistoryItem.insert(history);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired outside the transaction and released in the outer
        // finally, so it goes back to the pool even if beginTransaction or the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<List<SearchHistoryItem>> getAll() {
        // The query has no bind arguments, hence 0, and it is released in finalize because the
        // LiveData may run it many times before the Callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from search_table ORDER BY timeStamps DESC", 0);
        // false asks for a non-transactional query; the Callable runs again each time search_table
        // is invalidated.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"search_table"}, false, new Callable<List<SearchHistoryItem>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<SearchHistoryItem> call() {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indices are looked up by name on each run, so a result missing either
                    // column throws instead of reading the wrong field.
                    int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                    int _cursorIndexOfTimeStamps = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamps");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // not null.
                    List<SearchHistoryItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpWord = _cursor.getString(_cursorIndexOfWord);
                        long _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamps);
                        SearchHistoryItem _item = new SearchHistoryItem(_tmpWord, _tmpTimeStamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally means a failed row read does not leak the cursor.
                    _cursor.close();
                }
            }
        });
    }
}
