/*
 * Keeps the signed-in user in show_fun_account_info as one row. Reads take the first row and map
 * its columns onto AccountInfo. Writes run raw SQL on the writable database and then notify the
 * invalidation tracker, which makes getCurrentUserLiveData rerun getCurrentUser.
 */
package app.account.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.shared.core.db.AccountInfo;

/**
 * Room DAO of show_fun_account_info, written out as Room's processor would.
 */
public final class AccountInfoDao_Impl implements AccountInfoDao {
    /**
     * There is no ORDER BY, so when the table holds several rows, the row that LIMIT 1 returns is
     * not fixed.
     */
    private static final String SELECT = "SELECT * FROM show_fun_account_info LIMIT 1";
    private final RoomDatabase db;

    public AccountInfoDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public AccountInfo getCurrentUser() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(SELECT, 0);
        db.assertNotSuspendingTransaction();
        try (Cursor c = DBUtil.query(db, query, false, null)) {
            // An empty table leaves moveToFirst false, so the result is null rather than an error.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            // Hands the pooled query object back even when the read throws.
            query.release();
        }
    }

    @Override
    public LiveData<AccountInfo> getCurrentUserLiveData() {
        return db.getInvalidationTracker().createLiveData(new String[]{"show_fun_account_info"}, false,
                this::getCurrentUser);
    }

    @Override
    public void saveUser(AccountInfo user) {
        db.assertNotSuspendingTransaction();
        // OR REPLACE deletes any row that clashes on a unique column, such as a repeated row id,
        // before it inserts, so the save overwrites that row instead of failing.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO show_fun_account_info (_id, user_id, nick_name, image_url, gender, birthday, intro) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{user.getRowId(), user.getUserId(), user.getNickName(), user.getAvatarUrl(), user.getGender(),
                        user.getBirthday(), user.getIntro()});
        // Lets observers of the table, such as the LiveData above, pick up the new row.
        db.getInvalidationTracker().refreshVersionsAsync();
    }

    @Override
    public void deleteAll() {
        db.assertNotSuspendingTransaction();
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM show_fun_account_info");
        db.getInvalidationTracker().refreshVersionsAsync();
    }

    private static AccountInfo read(Cursor c) {
        return new AccountInfo(c.getInt(c.getColumnIndexOrThrow("_id")), c.getLong(c.getColumnIndexOrThrow("user_id")),
                c.getString(c.getColumnIndexOrThrow("nick_name")), c.getString(c.getColumnIndexOrThrow("image_url")),
                c.getInt(c.getColumnIndexOrThrow("gender")), c.getString(c.getColumnIndexOrThrow("birthday")),
                c.getString(c.getColumnIndexOrThrow("intro")));
    }
}
