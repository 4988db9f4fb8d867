/*
 * Records that one episode of a video has been played, storing at most one row per (videoId,
 * episode) pair through the history DAO of the video database.
 */
package app.playrecord;

import com.sysato.comic.db.video.VideoDatabase;

import app.context.AppContext;

public final class PlayRecordRepository {
    public final static PlayRecordRepository instance = new PlayRecordRepository();
    /**
     * Resolved once, when the class is first used, from the application context, so every save
     * goes through the same DAO instance.
     */
    private static final PlayRecordDao store = VideoDatabase.Companion.getInstance(AppContext.getApplication()).getHistoryDao();

    private PlayRecordRepository() {
    }

    /**
     * Returns without writing when the pair is already stored, so repeated plays of the same
     * episode add no rows.
     */
    public static final void save(int videoId, int episode) {
        if (store.exists(videoId, episode)) {
            return;
        }
        store.insert(new VideoPlayRecordEntity(videoId, episode));
    }
}
