/*
 * Implements the danmaku text filter DAO on Room. addFilter writes one DanMuTextFilter through a
 * prepared insert inside a transaction. getFilters reads every row of danmu_text_filter back into
 * new objects. Both methods assert that no suspending transaction is active before touching the
 * database.
 */
package db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import danmufilter.DanMuTextFilter;
import danmufilter.FilterDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FilterDao_Impl implements FilterDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<DanMuTextFilter> insertionAdapter;

    public FilterDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DanMuTextFilter>(database) {
            @Override
            protected String createQuery() {
                // Six placeholders map to video_id, episode_id, user_id, danmu_id, content and id,
                // in that order. nullif(?, 0) stores an id of 0 as NULL, and OR ABORT fails the
                // insert on a constraint conflict.
                return "INSERT OR ABORT INTO `danmu_text_filter` (`video_id`,`episode_id`,`user_id`,`danmu_id`,`content`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DanMuTextFilter entity) {
                // Indexes start at 1 and follow the column order of the insert statement.
                statement.bindString(1, entity.getVideoId());
                statement.bindString(2, entity.getEpisodeId());
                statement.bindLong(3, entity.getUserId());
                statement.bindLong(4, entity.getDanmuId());
                // Content is the one column checked for null here; a null text is bound as SQL
                // NULL.
                if (entity.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getText());
                }
                // The id binds last to match the nullif placeholder, so an id of 0 is written as
                // NULL.
                statement.bindLong(6, entity.getId());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void addFilter(DanMuTextFilter filter) {
        database.assertNotSuspendingTransaction();
        // Each add is its own transaction, committed only when the insert returns without
        // throwing.
        database.beginTransaction();
        try {
            insertionAdapter.insert(filter);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<DanMuTextFilter> getFilters() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM danmu_text_filter", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The list is presized to the row count, so an empty table returns an empty list
            // rather than null.
            List<DanMuTextFilter> filters = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The content index is kept in a local because it is used twice, once for the null
                // test and once for the read.
                int content = cursor.getColumnIndexOrThrow("content");
                // Constructor arguments follow column order: the video and episode ids as strings,
                // the user and danmu ids as longs, the nullable content, then the id read as an
                // int.
                filters.add(new DanMuTextFilter(
                        cursor.getString(cursor.getColumnIndexOrThrow("video_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("episode_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("user_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("danmu_id")),
                        cursor.isNull(content) ? null : cursor.getString(content),
                        cursor.getInt(cursor.getColumnIndexOrThrow("id"))));
            }
            return filters;
        } finally {
            // The cursor and the pooled query are released even if a column lookup throws.
            cursor.close();
            query.release();
        }
    }
}
