/*
 * Keeps the single login status row of show_fun_login_status, with the loggedIn flag stored as an
 * integer column. getLoginStatus reads the first row. getLoginStatusLiveData reruns that read
 * whenever insertLoginStatus reports a change to the table through the invalidation tracker.
 */
package app.account.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.shared.core.db.LoginStatus;

/**
 * Room DAO of show_fun_login_status, written out as Room's processor would.
 */
public final class LoginStatusDao_Impl implements AccountConfigDao {
    private final RoomDatabase db;

    public LoginStatusDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public LoginStatus getLoginStatus() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM show_fun_login_status LIMIT 1", 0);
        db.assertNotSuspendingTransaction();
        try (Cursor c = DBUtil.query(db, query, false, null)) {
            // Any non-zero status reads as logged in, for example 2 gives true; an empty table
            // gives null.
            return c.moveToFirst() ? new LoginStatus(c.getInt(c.getColumnIndexOrThrow("_id")),
                    c.getInt(c.getColumnIndexOrThrow("status")) != 0) : null;
        } finally {
            query.release();
        }
    }

    @Override
    public LiveData<LoginStatus> getLoginStatusLiveData() {
        return db.getInvalidationTracker().createLiveData(new String[]{"show_fun_login_status"}, false,
                this::getLoginStatus);
    }

    @Override
    public void insertLoginStatus(LoginStatus status) {
        db.assertNotSuspendingTransaction();
        // true is stored as 1 and false as 0, and OR REPLACE overwrites a row that clashes on a
        // unique column instead of failing.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO show_fun_login_status (_id, status) VALUES (?, ?)",
                new Object[]{status.getRowId(), status.getLoggedIn() ? 1 : 0});
        db.getInvalidationTracker().refreshVersionsAsync();
    }
}
