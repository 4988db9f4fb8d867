package com.sysato.comic.db.history.audio;

import V.r_2;
import audio.history.AudioBookHistoryDao;
import audio.history.AudioBookTaskDao;

/**
 * Subclasses supply both DAOs. The names cross: getChapterHistoryDao returns AudioBookHistoryDao
 * and getBookHistoryDao returns AudioBookTaskDao.
 */
public abstract class AudioBookHistoryDataBase extends r_2 {

    public abstract AudioBookHistoryDao getChapterHistoryDao();

    public abstract AudioBookTaskDao getBookHistoryDao();

}
