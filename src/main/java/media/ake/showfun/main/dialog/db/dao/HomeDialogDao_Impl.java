/*
 * Runs home_dialog's three statements through the given RoomDatabase, and each first checks that
 * it is not inside a suspending transaction.
 */
package media.ake.showfun.main.dialog.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity;

/**
 * Room DAO of home_dialog, written out as Room's processor would.
 */
public final class HomeDialogDao_Impl implements HomeDialogDao {
    private final RoomDatabase db;

    public HomeDialogDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public List<HomeDialogEntity> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM home_dialog", 0);
        db.assertNotSuspendingTransaction();
        List<HomeDialogEntity> list = new ArrayList<>();
        // Columns are looked up by name, so their order in the table doesn't matter. The query
        // goes back to Room's pool in finally even when reading throws.
        try (Cursor c = DBUtil.query(db, query, false, null)) {
            while (c.moveToNext()) {
                list.add(new HomeDialogEntity(c.getInt(c.getColumnIndexOrThrow("id")),
                        c.getLong(c.getColumnIndexOrThrow("saved_at")), c.getString(c.getColumnIndexOrThrow("expired_time"))));
            }
        } finally {
            query.release();
        }
        return list;
    }

    @Override
    public void insert(HomeDialogEntity entity) {
        db.assertNotSuspendingTransaction();
        // With INSERT OR REPLACE, a second insert with the same id overwrites the stored row
        // instead of failing.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO home_dialog (id, saved_at, expired_time) VALUES (?, ?, ?)",
                new Object[]{entity.getId(), entity.getSavedAt(), entity.getExpiredTime()});
    }

    @Override
    public void keepOnly(List<Integer> ids) {
        db.assertNotSuspendingTransaction();
        // Each id gets one placeholder. For ids [3, 7] the statement becomes DELETE ... WHERE id
        // NOT IN (?,?) with 3 and 7 bound. An empty list leaves the parentheses empty, which
        // SQLite takes as matching nothing, so every row is deleted.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        db.getOpenHelper().getWritableDatabase().execSQL(
                "DELETE FROM home_dialog WHERE id NOT IN (" + marks + ")", ids.toArray());
    }
}
