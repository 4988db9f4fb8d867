/*
 * A Room-style DAO over two tables. video_history holds each video's last-watched episode, cover
 * and time. video_episode_history holds each episode's playback position. saveHistory writes to
 * both tables in one transaction, and deleteByVideoIds removes from both. updatePlayPosition
 * changes only the episode table. getRecords and getHistory read only video_history: the first as
 * observable LiveData, the second as a suspend query.
 */
package app.shared.core.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import app.shared.core.db.entity.HistoryRecord;
import media.ake.showfun.model.VideoEpisode;

/**
 * Room DAO of app.db's history tables, written out as Room's processor would.
 */
public final class VideoHistoryDao_Impl implements VideoHistoryDao {
    /**
     * Every read and write goes through this database; writes use its open helper's writable
     * database.
     */
    private final RoomDatabase db;

    public VideoHistoryDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public LiveData<List<HistoryRecord>> getRecords() {
        // The LiveData reruns this block when the invalidation tracker sees video_history change;
        // false means it does not run inside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"video_history"}, false, () -> {
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video_history ORDER BY timestamp DESC", 0);
            List<HistoryRecord> list = new ArrayList<>();
            // Columns are looked up by name, so the column order of SELECT * does not matter; a
            // missing column throws.
            try (Cursor c = DBUtil.query(db, query, false, null)) {
                while (c.moveToNext()) {
                    list.add(new HistoryRecord(c.getString(c.getColumnIndexOrThrow("video_id")),
                            c.getString(c.getColumnIndexOrThrow("video_title")), c.getString(c.getColumnIndexOrThrow("author")),
                            c.getString(c.getColumnIndexOrThrow("episode_id")), c.getString(c.getColumnIndexOrThrow("episode_name")),
                            c.getString(c.getColumnIndexOrThrow("image_url")), c.getLong(c.getColumnIndexOrThrow("timestamp"))));
                }
            } finally {
                // Each run acquires its own query and returns it to Room's pool here, even when
                // reading fails.
                query.release();
            }
            return list;
        });
    }

    @Override
    public void saveHistory(String videoTitle, String author, String videoId, VideoEpisode episode, long position) {
        // Without a video id or an episode id, nothing is written; a null title or author is still
        // stored.
        if (videoId == null || episode == null || episode.getId() == null) {
            return;
        }
        // Both rows get the same time, and getRecords sorts by that time, newest first.
        long now = System.currentTimeMillis();
        SupportSQLiteDatabase w = db.getOpenHelper().getWritableDatabase();
        // The two inserts commit together; an exception before setTransactionSuccessful rolls both
        // back.
        db.beginTransaction();
        try {
            // INSERT OR REPLACE first deletes any row that clashes with the new one on a unique or
            // primary key, so rewatching overwrites rather than fails.
            w.execSQL("INSERT OR REPLACE INTO video_episode_history (episode_id, video_id, position, timestamp, video_title, author) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{episode.getId(), videoId, position, now, videoTitle, author});
            w.execSQL("INSERT OR REPLACE INTO video_history (video_id, video_title, author, episode_id, episode_name, image_url, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{videoId, videoTitle, author, episode.getId(), episode.getEpisodeName(), episode.getImageUrl(), now});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Object getHistory(String videoId, Continuation<? super VideoEpisode> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT episode_id, episode_name, image_url FROM video_history WHERE video_id = ?", 1);
        // Binding null makes "video_id = ?" match nothing, because SQL NULL equals no value, so a
        // null id resolves to null.
        if (videoId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, videoId);
        }
        // Runs the block on Room's query executor outside a transaction, then resumes the caller
        // with the episode or null.
        return CoroutinesRoom.execute(db, false, null, () -> {
            try (Cursor c = DBUtil.query(db, query, false, null)) {
                // Only the first matching row is used.
                if (!c.moveToFirst()) {
                    return null;
                }
                // Only the id, name and image are filled in; every other field is as a new
                // VideoEpisode has it.
                VideoEpisode episode = new VideoEpisode();
                episode.setId(c.getString(0));
                episode.setEpisodeName(c.getString(1));
                episode.setImageUrl(c.getString(2));
                return episode;
            } finally {
                query.release();
            }
        }, continuation);
    }

    @Override
    public void deleteByVideoIds(List<String> videoIds) {
        // One placeholder per id: three ids give "?,?,?".
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < videoIds.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        SupportSQLiteDatabase w = db.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Both deletes bind the same id array inside one transaction, so the episode rows and
            // the video rows go together.
            w.execSQL("DELETE FROM video_episode_history WHERE video_id IN (" + marks + ")", videoIds.toArray());
            w.execSQL("DELETE FROM video_history WHERE video_id IN (" + marks + ")", videoIds.toArray());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updatePlayPosition(String episodeId, long position) {
        // A null episode id changes nothing, and neither does an id that has no row.
        if (episodeId == null) {
            return;
        }
        // Runs outside db's transactions and touches only video_episode_history, so video_history
        // and its time stay as saveHistory left them.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE video_episode_history SET position = ? WHERE episode_id = ?", new Object[]{position, episodeId});
    }
}
