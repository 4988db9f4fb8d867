package app.search.history;

import V.j_2;
import V.r_2;
import V.u_2;
import V.z_2;

import Z.k_2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchDaoImpl implements SearchDao {
    private final j_2 __insertionAdapterOfSearchHistoryItem;
    private final z_2 __preparedStmtOfDeleteAll;
    private final r_2 __db;

    public SearchDaoImpl(r_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchHistoryItem = new j_2(__db) {
            @Override
            protected String e() {
                // OR REPLACE makes a conflicting row get replaced instead of the insert failing.
                return "INSERT OR REPLACE INTO `search_table` (`word`,`timeStamps`) VALUES (?,?)";
            }

            @Override
            protected void i(k_2 statement, Object value) {
                bind(statement, (SearchHistoryItem) value);
            }

            protected void bind(k_2 statement, SearchHistoryItem value) {
                // Bind indexes are 1-based and follow the column list: 1 is word, 2 is timeStamps.
                statement.w(1, value.getWord());
                statement.y(2, value.getTimeStamp());
            }
        };
        this.__preparedStmtOfDeleteAll = new z_2(__db) {
            @Override
            public String e() {
                return "Delete from search_table";
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SearchHistoryItem history) {
        this.__db.d();
        this.__db.e();
        try {
            this.__insertionAdapterOfSearchHistoryItem.k(history);
            this.__db.E();
        } finally {
            this.__db.i();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.d();
        // The statement taken here is handed back in the outer finally, even if the delete throws.
        k_2 _stmt = this.__preparedStmtOfDeleteAll.b();
        try {
            this.__db.e();
            try {
                _stmt.G();
                this.__db.E();
            } finally {
                this.__db.i();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.h(_stmt);
        }
    }

    @Override
    public LiveData getAll() {
        // Rows come out newest timeStamps first.
        final u_2 _statement = u_2.a("Select * from search_table ORDER BY timeStamps DESC", 0);
        return this.__db.m().e(new String[]{"search_table"}, false, new Callable<List<SearchHistoryItem>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<SearchHistoryItem> call() {
                Cursor _cursor = X.b_2.c(__db, _statement, false, null);
                try {
                    // Column indexes are looked up once by name, then reused for every row.
                    int _cursorIndexOfWord = X.a_2.e(_cursor, "word");
                    int _cursorIndexOfTimeStamps = X.a_2.e(_cursor, "timeStamps");
                    // The list is presized to the row count; no rows gives an empty list, not
                    // null.
                    List<SearchHistoryItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpWord = _cursor.getString(_cursorIndexOfWord);
                        long _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamps);
                        SearchHistoryItem _item = new SearchHistoryItem(_tmpWord, _tmpTimeStamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if reading a row throws.
                    _cursor.close();
                }
            }
        });
    }
}
