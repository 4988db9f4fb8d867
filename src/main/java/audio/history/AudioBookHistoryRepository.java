/*
 * Gives one shared access point to a Room database that holds audiobook listening history and
 * episode tasks. Each call goes straight to one of the database's two DAOs and runs on the calling
 * thread, because the builder allows main-thread queries. loadHistory and importHistory convert
 * between stored AudioBookHistory rows and HistoryRecord objects field by field. In that mapping
 * historyId pairs with cartoonId, cover with imageUrl, recentDate with operatingTime and
 * cacheState with historyStatus.
 */
package audio.history;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import android.content.Context;

import app.context.AppContext;
import com.sysato.comic.db.history.audio.AudioBookHistoryDataBase;
import app.home.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class AudioBookHistoryRepository {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to a half-constructed repository.
     */
    private static volatile AudioBookHistoryRepository instance;
    private AudioBookHistoryDataBase database;
    /**
     * Upgrades schema version 1 to 2 by adding history_status. The NOT NULL DEFAULT 0 gives
     * existing rows a value. Room refuses to open an old version-1 file when no matching migration
     * is registered.
     */
    private Migration migrations = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE audio_book_history  ADD COLUMN history_status INTEGER NOT NULL DEFAULT 0");
        }
    };

    private AudioBookHistoryRepository(Context context) {
        // The database file name and the migration are fixed here. Since main-thread queries are
        // allowed, every method below blocks its caller until SQLite returns.
        this.database = (AudioBookHistoryDataBase) Room.databaseBuilder(context, AudioBookHistoryDataBase.class, "audio_book_history.db").allowMainThreadQueries().addMigrations(this.migrations).build();
    }

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from building two databases.
     */
    public static AudioBookHistoryRepository getInstance() {
        if (instance == null) {
            synchronized (AudioBookHistoryRepository.class) {
                if (instance == null) {
                    instance = new AudioBookHistoryRepository(AppContext.getApplication());
                }
            }
        }
        return instance;
    }

    public void deleteAll() {
        this.database.getChapterHistoryDao().deleteAll();
    }

    public void saveAll(List<AudioBookHistory> list) {
        this.database.getChapterHistoryDao().saveAll(list);
    }

    /**
     * A positive pageSize asks getPage for at most that many rows. Zero or a negative value asks
     * getSince for every row. For example, loadHistory(t, 0) loads all matches for t. A null DAO
     * result gives an empty list, never null.
     */
    public ArrayList<HistoryRecord> loadHistory(long timeStamp, int pageSize) {
        List<AudioBookHistory> histories;
        if (pageSize > 0) {
            histories = this.database.getChapterHistoryDao().getPage(timeStamp, pageSize);
        } else {
            histories = this.database.getChapterHistoryDao().getSince(timeStamp);
        }
        ArrayList<HistoryRecord> arrayList = new ArrayList<>();
        if (histories != null) {
            for (AudioBookHistory audioBookHistory : histories) {
                HistoryRecord.AudioBookHistory record = new HistoryRecord.AudioBookHistory();
                record.type = 4;
                // The history id travels in the record's cartoonId field, and importHistory reads
                // it back from there.
                record.cartoonId = audioBookHistory.historyId;
                record.episodeCount = audioBookHistory.episodeCount;
                record.episodeId = audioBookHistory.episodeId;
                record.episodeIndex = audioBookHistory.episodeIndex;
                record.author = audioBookHistory.author;
                record.imageUrl = audioBookHistory.cover;
                record.name = audioBookHistory.name;
                record.status = audioBookHistory.status;
                record.operatingTime = audioBookHistory.recentDate;
                record.historyStatus = audioBookHistory.cacheState;
                record.position = audioBookHistory.position;
                arrayList.add(new HistoryRecord(record));
            }
        }
        return arrayList;
    }

    public List<AudioBookHistory> getAll() {
        return this.database.getChapterHistoryDao().getAll();
    }

    public int countAfter(long timeStamp) {
        return this.database.getChapterHistoryDao().countAfter(timeStamp);
    }

    public AudioBookHistory getLatest() {
        return this.database.getChapterHistoryDao().getLatest();
    }

    public AudioBookHistory getById(int id) {
        return this.database.getChapterHistoryDao().getById(id);
    }

    /**
     * A null list is ignored.
     */
    public void importHistory(ArrayList<HistoryRecord> records) {
        if (records == null) {
            return;
        }
        List<AudioBookHistory> histories = new ArrayList<>();
        for (HistoryRecord historyRecord : records) {
            HistoryRecord.AudioBookHistory audioBook = historyRecord.toAudioBookHistory();
            AudioBookHistory audioBookHistory = new AudioBookHistory();
            audioBookHistory.historyId = audioBook.cartoonId;
            audioBookHistory.cover = audioBook.imageUrl;
            audioBookHistory.name = audioBook.name;
            audioBookHistory.author = audioBook.author;
            audioBookHistory.status = audioBook.status;
            audioBookHistory.episodeCount = audioBook.episodeCount;
            audioBookHistory.episodeIndex = audioBook.episodeIndex;
            audioBookHistory.episodeId = audioBook.episodeId;
            audioBookHistory.position = audioBook.position;
            audioBookHistory.recentDate = audioBook.operatingTime;
            audioBookHistory.cacheState = audioBook.historyStatus;
            histories.add(audioBookHistory);
        }
        // An empty input skips replaceAll, so the stored history stays as it was instead of being
        // replaced by nothing.
        if (histories.size() > 0) {
            replaceAll(histories);
        }
    }

    public void replaceAll(List<AudioBookHistory> list) {
        this.database.getChapterHistoryDao().replaceAll(list);
    }

    public void save(AudioBookHistory audioBookHistory) {
        this.database.getChapterHistoryDao().save(audioBookHistory);
    }

    /**
     * The task methods use the database's second DAO, not the history DAO used above.
     */
    public void addTask(EpisodeHistory episodeHistory) {
        this.database.getBookHistoryDao().addTask(episodeHistory);
    }

    public List<EpisodeHistory> getTasks(int taskStatus) {
        return this.database.getBookHistoryDao().getTasks(taskStatus);
    }
}
