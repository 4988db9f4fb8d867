/*
 * A process-wide wrapper around the Room DAO of download_audio_book.db, made on first use. Each
 * method passes straight to one DAO call.
 */
package com.sysato.comic.db.download.audio;

import java.util.List;

import app.context.AppContext;

/** The downloaded audio-book chapters, as the download store reads and writes them. */
public final class AudioBookDao {
    private static AudioBookDao instance;
    private final downloadaudio.DownloadAudioBookDao dao;

    private AudioBookDao(downloadaudio.DownloadAudioBookDao dao) {
        this.dao = dao;
    }

    public static synchronized AudioBookDao getInstance() {
        if (instance == null) {
            // The database is opened with the application context, so no screen is held by the
            // singleton.
            instance = new AudioBookDao(DownloadAudioBookDatabase.getInstance(AppContext.getApplication()).getDao());
        }
        return instance;
    }

    public List<DownloadAudioBookInfo> getAll() {
        return dao.getAll();
    }

    public DownloadAudioBookInfo getById(int episodeId) {
        return dao.getBookInfo(episodeId);
    }

    public void save(DownloadAudioBookInfo info) {
        dao.remove(info);
    }

    public void delete(int audioBookId, int episodeId) {
        dao.updateProgress(audioBookId, episodeId);
    }
}
