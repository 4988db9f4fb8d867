/*
 * Stores the user token in show_fun_user_token with raw SQL over Room's writable database.
 * getToken reads back the first row, or null when the table is empty. No LiveData is offered for
 * this table, and its writes do not call the invalidation tracker.
 */
package app.account.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.shared.core.db.TokenEntity;

/**
 * Room DAO of show_fun_user_token, written out as Room's processor would.
 */
public final class UserTokenDao_Impl implements UserTokenDao {
    private final RoomDatabase db;

    public UserTokenDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public TokenEntity getToken() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM show_fun_user_token LIMIT 1", 0);
        db.assertNotSuspendingTransaction();
        try (Cursor c = DBUtil.query(db, query, false, null)) {
            return c.moveToFirst() ? new TokenEntity(c.getInt(c.getColumnIndexOrThrow("_id")),
                    c.getString(c.getColumnIndexOrThrow("token"))) : null;
        } finally {
            // Hands the pooled query back even when the read throws.
            query.release();
        }
    }

    @Override
    public void insertToken(TokenEntity token) {
        db.assertNotSuspendingTransaction();
        // OR REPLACE lets a new token with the same row id overwrite the old row instead of
        // failing.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO show_fun_user_token (_id, token) VALUES (?, ?)",
                new Object[]{token.getRowId(), token.getToken()});
    }

    @Override
    public void deleteAllTokens() {
        db.assertNotSuspendingTransaction();
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM show_fun_user_token");
    }
}
