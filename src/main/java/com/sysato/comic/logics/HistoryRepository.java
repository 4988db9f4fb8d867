package com.sysato.comic.logics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sysato.comic.db.DetailEpisodesOrderProvider;
import com.sysato.comic.models.player.VideoPlayOptions;

import java.util.ArrayList;

import app.data.model.PlayRecord;
import app.home.model.HistoryRecord;

/**
 * The detail page's reading marks that the comic and book history (HistoryDb) does not hold: a
 * video's watch position and watched episodes (the video history), and the episode order chosen
 * per title (DetailEpisodesOrderProvider).
 */
public final class HistoryRepository {

    private HistoryRepository() {
    }

    /**
     * The video's last watched episode, as its 0-based position in quality, or null when the video
     * was never watched. A negative episode index looks the video up by id alone.
     */
    public static VideoPlayOptions getVideoHistory(int videoId, int episodeIndex) {
        PlayRecord record = app.videohistory.HistoryRepository.INSTANCE.findHistory(videoId, episodeIndex);
        if (record == null) {
            return null;
        }
        VideoPlayOptions options = new VideoPlayOptions();
        options.quality = record.episode;
        options.title = record.episode_title;
        options.startPosition = record.total_position;
        return options;
    }

    /** The 1-based indexes of the video's watched episodes. */
    public static ArrayList<Integer> getWatchedVideoEpisodes(int videoId) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (HistoryRecord record : app.videohistory.HistoryRepository.getHistoryByComic(videoId)) {
            indexes.add(record.episodeIndex);
        }
        return indexes;
    }

    /** The saved order of the title's episodes (0 ascending, 1 descending), or -1 when none was saved. */
    public static int getEpisodesOrder(Context context, int detailId) {
        Cursor cursor = context.getContentResolver().query(DetailEpisodesOrderProvider.CONTENT_URI,
                new String[]{"episodes_order"}, "detail_id=?", new String[]{String.valueOf(detailId)}, "_id DESC");
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public static void setEpisodesOrder(Context context, int detailId, int order) {
        ContentValues values = new ContentValues();
        values.put("detail_id", detailId);
        values.put("episodes_order", order);
        int updated = context.getContentResolver().update(DetailEpisodesOrderProvider.CONTENT_URI, values,
                "detail_id=?", new String[]{String.valueOf(detailId)});
        if (updated == 0) {
            context.getContentResolver().insert(DetailEpisodesOrderProvider.CONTENT_URI, values);
        }
    }
}
