/*
 * Reads and writes reading progress for comics, books, videos and audio books. Comic and book
 * progress each live in two content-provider tables, one row per title plus an "every" table with
 * one row per read episode. Audio-book progress goes through AudioBookHistoryRepository, and video
 * progress through HistoryRepository. The save methods call a has* check first, then insert when
 * no row matches and otherwise update the matching row. findLatestHistory takes the newest entry
 * from each of the four sources and keeps the one with the largest recentDate; loadLatestHistory
 * runs it as a queued task and reports through LatestHistoryCallback.
 */
package app.dormenix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.videohistory.HistoryRepository;
import audio.history.AudioBookHistory;
import audio.history.AudioBookHistoryRepository;
import audio.history.EpisodeHistory;
import com.sysato.comic.db.BookHistoryProvider;
import com.sysato.comic.db.ComicHistoryProvider;
import com.sysato.comic.models.ComicDetailResult.ComicDetail;
import task.ManagedTask;
import task.TaskQueues;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryDb {

    /**
     * Projection for queryComicHistory; it must hold every column cursorToComic reads, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a column that is not in the
     * cursor.
     */
    private static final String[] comicHistoryColumns = {
            "id", "name","actor", "episode_count", "status", "cover","last_page","last_episode"
            ,"last_natural_episode"};

    /**
     * Projection for the newest comic row in findLatestHistory, matching exactly the columns
     * bindComicHistory reads, including recent_date.
     */
    private static final String[] recentHistoryColumns = {"id", "name", "last_episode",
            "last_page", "recent_date", "last_natural_episode"};

    /**
     * Projection for the newest book row in findLatestHistory, matching the columns
     * bindBookHistory reads.
     */
    private static final String[] bookHistoryColumns = {"book_id", "name",
            "last_episode", "last_page", "last_natural_episode", "recent_date"};

    /**
     * Single-column projection, because hasBookHistory only counts matching rows.
     */
    private static final String[] bookIdColumn = {"book_id"};

    /**
     * Decides by row count whether the comic already has a row; the id is written into the
     * selection as a number literal. A null cursor or SQLiteException yields false, so
     * saveComicHistory then takes its insert branch.
     */
    public static boolean hasComicHistory(Context context, int id) {
        boolean result = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String stringBuffer = "id" +
                    "=" + id;
            Cursor cursor = contentResolver.query(ComicHistoryProvider.comicHistoryUri, new String[]{"id"},
                    stringBuffer, null, null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException ignored) {

        }
        return result;
    }

    /**
     * Queues one episode of an audio book as a task in the repository; getCachedEpisodeIds reads
     * that repository's tasks back by book id.
     */
    public static void postReadingEvent(int bookId, int episodeId) {
        EpisodeHistory episodeHistory = new EpisodeHistory();
        episodeHistory.cartoonId = bookId;
        episodeHistory.episodeId = episodeId;
        AudioBookHistoryRepository.getInstance().addTask(episodeHistory);
    }

    public static void postHistoryEntry(AudioBookHistory audioBookHistory) {
        AudioBookHistoryRepository.getInstance().save(audioBookHistory);
    }

    /**
     * Keeps one row per comicDetail.id. A new row stores title, cover, author, status and
     * progress. An existing row gets only progress, episode count, a fresh recent_date and
     * history_status 0, so the title, cover and author keep their first stored values. index is
     * stored as char_index and comes back as recentIndex from queryBookHistory. Writing
     * history_status 0 makes the row match the filter used by queryBookHistory and
     * findLatestHistory.
     */
    public static void saveBookHistory(Context context, ComicDetail comicDetail,
                                       int lastPosition, int index, int lastEpisode,
                                       int lastNaturalEpisode) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (!hasBookHistory(context, comicDetail.id)) {
                ContentValues contentValues = new ContentValues(10);
                contentValues.put("book_id", comicDetail.id);
                contentValues.put("cover", comicDetail.imgUrl);
                contentValues.put("name", comicDetail.title);
                contentValues.put("status", comicDetail.status);
                contentValues.put("actor", comicDetail.author);
                contentValues.put("last_episode", lastEpisode);
                contentValues.put("last_page", lastPosition);
                contentValues.put("episode_count", comicDetail.episodesCount);
                contentValues.put("last_natural_episode", lastNaturalEpisode);
                contentValues.put("recent_date", System.currentTimeMillis());
                contentValues.put("history_status", 0);
                contentValues.put("char_index", index);
                contentResolver.insert(BookHistoryProvider.bookHistoryUri, contentValues);
            } else {
                ContentValues contentValues = new ContentValues(5);
                contentValues.put("last_episode", lastEpisode);
                contentValues.put("episode_count", comicDetail.episodesCount);
                contentValues.put("last_natural_episode", lastNaturalEpisode);
                contentValues.put("last_page", lastPosition);
                contentValues.put("recent_date", System.currentTimeMillis());
                contentValues.put("history_status", 0);
                contentValues.put("char_index", index);

                // The book id is passed as a bound ? argument in whereArgs instead of being
                // written into the selection text.
                StringBuilder where = new StringBuilder(2).append("book_id").append("=?");
                String[] whereArgs = {String.valueOf(comicDetail.id)};

                contentResolver.update(BookHistoryProvider.bookHistoryUri,contentValues,
                        where.toString(),whereArgs);
            }
        } catch (SQLiteException ignored) {

        }
    }

    /**
     * Adds a (book_id, episode_id) row only when hasBookEpisode finds none, so each pair is listed
     * once by queryBookEpisodeIds; SQLiteException is swallowed and nothing is written.
     */
    public static void saveBookEpisode(Context context, int bookId, int episodeId) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (!hasBookEpisode(context, bookId, episodeId)) {
                ContentValues contentValues = new ContentValues(2);
                contentValues.put("book_id", bookId);
                contentValues.put("episode_id", episodeId);
                contentResolver.insert(BookHistoryProvider.everyBookHistoryUri,
                        contentValues);
            }
        } catch (SQLiteException ignored) {

        }
    }

    /**
     * Ids of 0 or below write nothing. The existence check runs outside the try, but
     * hasComicEpisode catches its own SQLiteException and returns false, so a failed check leads
     * to an insert attempt.
     */
    public static void saveComicEpisode(Context context, int comicId, int episodeId) {
        if(comicId <= 0){
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        boolean hasEpisode = hasComicEpisode(context, comicId, episodeId);
        if (!hasEpisode) {
            try {
                ContentValues contentValues = new ContentValues(10);
                contentValues.put("episode_id", episodeId);
                contentValues.put("comic_id", comicId);
                contentResolver.insert(ComicHistoryProvider.everyComicHistoryUri, contentValues);
            } catch (SQLiteException ignored) {

            }
        }
    }

    /**
     * The same upsert as saveBookHistory, keyed by id in the comic table. It also stores
     * list_offset, and on update it refreshes status as well. A null detail or an id of 0 or below
     * writes nothing.
     */
    public static void saveComicHistory(Context context, ComicDetail comicDetail, int lastEpisode,
                                 int lastNaturalEpisode, int lastPosition, float listOffset) {
        if(comicDetail == null || comicDetail.id <= 0){
            return;
        }
        try{
            ContentResolver contentResolver = context.getContentResolver();
            if (!hasComicHistory(context, comicDetail.id)) {
                ContentValues contentValues = new ContentValues(10);
                contentValues.put("id", comicDetail.id);
                contentValues.put("cover", comicDetail.imgUrl);
                contentValues.put("last_episode", lastEpisode);
                contentValues.put("status", comicDetail.status);
                contentValues.put("episode_count", comicDetail.episodesCount);
                contentValues.put("last_natural_episode", lastNaturalEpisode);
                contentValues.put("actor", comicDetail.author);
                contentValues.put("last_page", lastPosition);
                contentValues.put("list_offset", listOffset);
                contentValues.put("name", comicDetail.title);
                contentValues.put("history_status", 0);
                contentValues.put("recent_date", System.currentTimeMillis());
                contentResolver.insert(ComicHistoryProvider.comicHistoryUri, contentValues);
            } else {
                ContentValues contentValues = new ContentValues(6);
                contentValues.put("last_episode", lastEpisode);
                contentValues.put("episode_count", comicDetail.episodesCount);
                contentValues.put("status", comicDetail.status);
                contentValues.put("last_natural_episode", lastNaturalEpisode);
                contentValues.put("last_page", lastPosition);
                contentValues.put("list_offset", listOffset);
                contentValues.put("history_status", 0);
                contentValues.put("recent_date", System.currentTimeMillis());
                StringBuffer where = new StringBuffer(2).append("id").append("=?");
                String[] whereArgs = {String.valueOf(comicDetail.id)};
                contentResolver.update(ComicHistoryProvider.comicHistoryUri, contentValues,
                        where.toString(),whereArgs);
            }
        }catch (SQLiteException e){

        }
    }

    /**
     * Copies an audio-book entry into a ComicDetail with type 4. That sits alongside type 1 for
     * comic rows and type 3 for book rows, the other tags this class sets. position is narrowed to
     * int by the cast.
     */
    public static ComicDetail convertToModel(AudioBookHistory audioBookHistory){
        ComicDetail model = new ComicDetail();
        model.id = audioBookHistory.historyId;
        model.author = audioBookHistory.author;
        model.imgUrl = audioBookHistory.cover;
        model.title = audioBookHistory.name;
        model.episodesCount = audioBookHistory.episodeCount;
        model.status = audioBookHistory.status;
        model.lastEpisode = audioBookHistory.episodeId;
        model.lastPosition = (int)audioBookHistory.position;
        model.lastNaturalEpisode = audioBookHistory.episodeIndex;
        model.recentDate = audioBookHistory.recentDate;
        model.type = 4;
        return model;
    }

    /**
     * Empties all four stores: comic and book tables through their providers, video history, and
     * the audio-book repository.
     */
    public static void clearHistory() {
        ComicHistoryProvider.clearComicHistory();
        BookHistoryProvider.clearHistory();
        HistoryRepository.clearAll();
        AudioBookHistoryRepository.getInstance().deleteAll();
    }

    /**
     * Makes one AudioBookHistory per id with its id-only constructor and saves them in one batch.
     * A null list does nothing; an empty list saves an empty batch.
     */
    public static void cacheHistoryIds(ArrayList<Integer>cacheIds){
        if(cacheIds == null){
            return;
        }

        List<AudioBookHistory> cached = new ArrayList<>();
        for(Integer id : cacheIds){
            AudioBookHistory entry = new AudioBookHistory(id);
            cached.add(entry);
        }

        AudioBookHistoryRepository.getInstance().saveAll(cached);
    }

    /**
     * Only ids that already have a cached entry are touched: each gets cacheState -1 and
     * recentDate set to now, and the batch goes to replaceAll. For ids [5, 9] where only 5 is
     * cached, replaceAll receives one entry. A null element throws NullPointerException when it is
     * unboxed for getCachedEntry.
     */
    public static void markHistoryRecent(ArrayList<Integer> bookIds) {
        if(bookIds == null){
            return;
        }
        List<AudioBookHistory> cached = new ArrayList<>();
        for(Integer id : bookIds){
            AudioBookHistory entry = getCachedEntry(id);
            if(entry != null){
                entry.cacheState = -1;
                entry.recentDate = System.currentTimeMillis();
                cached.add(entry);
            }
        }
        AudioBookHistoryRepository.getInstance().replaceAll(cached);
    }

    public static List getCachedHistory(){
        return AudioBookHistoryRepository.getInstance().getAll();
    }

    public static AudioBookHistory getCachedEntry(int bookId){
        return AudioBookHistoryRepository.getInstance().getById(bookId);
    }

    /**
     * Builds the selection by concatenation. For bookId 12 and chapterId -1 it gives "book_id=12
     * AND history_status=0"; chapterId 3 adds " AND last_episode=3" after the book id. A null
     * projection returns all columns, including char_index, and only the first matching row is
     * read. The result is null when no row matches or the cursor is null. SQLiteException is not
     * caught here, so it reaches the caller.
     */
    public static ComicDetail queryBookHistory(Context context, int bookId, int chapterId) {
        ComicDetail comicDetail = null;
        ContentResolver contentResolver = context.getContentResolver();
        StringBuilder query = new StringBuilder("book_id=").append(bookId);
        if(chapterId >= 0){
            query.append(" AND ").append("last_episode=").append(chapterId);
        }
        query.append(" AND ").append("history_status=").append(0);
        Cursor cursor = contentResolver.query(BookHistoryProvider.bookHistoryUri,
                null, query.toString(), null, null);
        if (cursor != null){
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    comicDetail = new ComicDetail();
                    comicDetail.id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("book_id"));
                    comicDetail.imgUrl = cursor.getString(cursor
                            .getColumnIndexOrThrow("cover"));
                    comicDetail.title = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    comicDetail.status = cursor.getInt(cursor
                            .getColumnIndexOrThrow("status"));
                    comicDetail.author = cursor.getString(cursor
                            .getColumnIndexOrThrow("actor"));
                    comicDetail.lastEpisode = cursor.getInt(cursor
                            .getColumnIndexOrThrow("last_episode"));
                    comicDetail.lastPosition = cursor.getInt(cursor
                            .getColumnIndexOrThrow("last_page"));
                    comicDetail.episodesCount = cursor.getInt(cursor
                            .getColumnIndexOrThrow("episode_count"));
                    comicDetail.lastNaturalEpisode = cursor.getInt(cursor
                            .getColumnIndexOrThrow("last_natural_episode"));
                    comicDetail.recentIndex = cursor.getInt(cursor
                            .getColumnIndexOrThrow("char_index"));
                }
            } finally {
                cursor.close();
            }
        }
        return comicDetail;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a row, as
     * queryComicHistory does with moveToFirst. An empty cursor returns null, and each column read
     * must be in the projection.
     */
    public static ComicDetail cursorToComic(Cursor cursor){
        if(cursor.getCount() <= 0){
            return null;
        }
        ComicDetail comicDetail = new ComicDetail();
        comicDetail.id = cursor.getInt(cursor
                .getColumnIndexOrThrow("id"));
        comicDetail.title = cursor.getString(cursor
                .getColumnIndexOrThrow("name"));
        comicDetail.episodesCount = cursor.getInt(cursor
                .getColumnIndexOrThrow("episode_count"));
        comicDetail.status = cursor.getInt(cursor
                .getColumnIndexOrThrow("status"));
        comicDetail.author = cursor.getString(cursor
                .getColumnIndexOrThrow("actor"));
        comicDetail.imgUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("cover"));
        comicDetail.lastEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_episode"));
        comicDetail.lastPosition = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_page"));
        comicDetail.lastNaturalEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_natural_episode"));
        comicDetail.type = 1;
        return comicDetail;
    }

    /**
     * Collects the episodeId of each repository task for the book; it returns an empty list, not
     * null, when there are none.
     */
    public static ArrayList getCachedEpisodeIds(int bookId){
        List<EpisodeHistory> history = AudioBookHistoryRepository.getInstance().getTasks(bookId);
        ArrayList<Integer>episodeIds = new ArrayList<>();
        if(history != null){
            for(EpisodeHistory episodeHistory : history){
                episodeIds.add(episodeHistory.episodeId);
            }
        }
        return episodeIds;
    }

    /**
     * Returns null only for a null cursor; otherwise it returns a list, possibly empty. The loop
     * is driven by getCount instead of moveToNext's result. On an empty cursor moveToFirst fails,
     * but count is 0, so no column is read.
     */
    public static ArrayList queryBookEpisodeIds(Context context,int bookId) {
        ContentResolver contentResolver = context.getContentResolver();
        StringBuilder query = new StringBuilder("book_id=").append(bookId);
        Cursor cursor = contentResolver.query(BookHistoryProvider.everyBookHistoryUri,
                null, query.toString(), null, null);
        if(cursor != null) {
            ArrayList<Integer> episodeIds = new ArrayList<Integer>();
            try{
                cursor.moveToFirst();
                int count = cursor.getCount();
                for(int i = 0 ; i < count;i++){
                    int episodeId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("episode_id"));
                    episodeIds.add(episodeId);
                    cursor.moveToNext();
                }
            }finally {
                cursor.close();
            }
            return episodeIds;
        }
        return null;
    }

    /**
     * Same shape as queryBookEpisodeIds, over the comic per-episode table keyed by comic_id.
     */
    public static ArrayList queryComicEpisodeIds(Context context,int comicId){
        ContentResolver contentResolver = context.getContentResolver();
        StringBuffer query = new StringBuffer().append("comic_id")
                .append("=").append(String.valueOf(comicId));
        Cursor cursor = contentResolver.query(ComicHistoryProvider.everyComicHistoryUri,
                null, query.toString(), null, null);
        if(cursor != null){
            ArrayList<Integer> episodeIds = new ArrayList<Integer>();
            try{
                cursor.moveToFirst();
                int count = cursor.getCount();
                for(int i = 0; i < count; i++){
                    int episodeId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("episode_id"));
                    episodeIds.add(episodeId);
                    cursor.moveToNext();
                }
            }finally {
                cursor.close();
            }
            return episodeIds;
        }
        return null;
    }

    /**
     * Only rows with history_status 0 count. The result is null when there is no row, the cursor
     * is null, or SQLiteException is thrown. The moveToFirst call is what puts the cursor on the
     * row cursorToComic reads.
     */
    public static ComicDetail queryComicHistory(Context context, int id) {
        ComicDetail comicDetail = null;
        try{
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer query = new StringBuffer().append("id")
                    .append("=").append(String.valueOf(id)).append(" and ")
                    .append("history_status").append("=").append(0);
            Cursor cursor = contentResolver.query(ComicHistoryProvider.comicHistoryUri,
                    comicHistoryColumns, query.toString(), null, null);
            if (cursor != null){
                try {
                    cursor.moveToFirst();
                    comicDetail = cursorToComic(cursor);
                } finally {
                    cursor.close();
                }
            }
        }catch (SQLiteException e){
        }
        return comicDetail;
    }

    public static AudioBookHistory getLatestCachedEntry(){
        return AudioBookHistoryRepository.getInstance().getLatest();
    }

    /**
     * Hands a LatestHistoryTask to TaskQueues under the tag "latest_history_task"; the result
     * comes back through listener.onResult, not as a return value.
     */
    public static void loadLatestHistory(Context context,LatestHistoryCallback listener){
        TaskQueues.executeTagged("latest_history_task",
                new LatestHistoryTask(context,listener));
    }

    /**
     * Fills the given detail from the cursor's current row and returns the same object, tagged
     * type 3. Cover, author, status and episode count are not read, so they stay as the new
     * ComicDetail had them.
     */
    public static ComicDetail bindBookHistory(Cursor cursor, ComicDetail comicDetail) {
        comicDetail.id = cursor.getInt(cursor
                .getColumnIndexOrThrow("book_id"));
        comicDetail.title = cursor.getString(cursor
                .getColumnIndexOrThrow("name"));
        comicDetail.lastEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_episode"));
        comicDetail.lastPosition = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_page"));
        comicDetail.lastNaturalEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_natural_episode"));
        comicDetail.type = 3;
        comicDetail.recentDate = cursor
                .getLong(cursor.getColumnIndexOrThrow("recent_date"));
        return comicDetail;
    }

    /**
     * Same as bindBookHistory for a comic row, keyed by the id column and tagged type 1.
     */
    public static ComicDetail bindComicHistory(Cursor cursor, ComicDetail comicDetail) {
        comicDetail.id = cursor.getInt(cursor
                .getColumnIndexOrThrow("id"));
        comicDetail.title = cursor.getString(cursor
                .getColumnIndexOrThrow("name"));
        comicDetail.lastEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_episode"));
        comicDetail.lastPosition = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_page"));
        comicDetail.lastNaturalEpisode = cursor.getInt(cursor
                .getColumnIndexOrThrow("last_natural_episode"));
        comicDetail.type = 1;
        comicDetail.recentDate = cursor
                .getLong(cursor.getColumnIndexOrThrow("recent_date"));
        return comicDetail;
    }

    // Returns the most recently used entry among comic, video, book and audio histories.
    public static ComicDetail findLatestHistory(Context context) {
        // Slots by source: 0 comic, 1 video, 2 book, 3 audio book. A slot stays null when its
        // source has no entry, and the selection below skips null slots.
        final ComicDetail[]comicDetails = new ComicDetail[4];
        ContentResolver contentResolver = context.getContentResolver();
        // Only rows with history_status 0 are considered, and the sort-order argument carries
        // "LIMIT 1" after the descending date order to ask for the newest row alone.
        Cursor cursor = contentResolver.query(ComicHistoryProvider.comicHistoryUri,
                recentHistoryColumns, "history_status = 0", null,
                "recent_date DESC LIMIT 1");
        if(cursor != null){
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ComicDetail comicDetail = new ComicDetail();
                    comicDetails[0] = bindComicHistory(cursor,comicDetail);
                }
            } finally {
                cursor.close();
            }
        }

        ComicDetail detail = HistoryRepository.getLatestHistory();
        comicDetails[1] = detail;

        cursor = contentResolver.query(BookHistoryProvider.bookHistoryUri,
                bookHistoryColumns, "history_status = 0", null,
                "recent_date DESC LIMIT 1");
        if(cursor != null){
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ComicDetail comicDetail = new ComicDetail();
                    comicDetails[2] = bindBookHistory(cursor,comicDetail);
                }
            } finally {
                cursor.close();
            }
        }

        AudioBookHistory history = getLatestCachedEntry();
        if(history != null){
            comicDetails[3] = convertToModel(history);
        }

        // Uses a strict greater-than comparison, so on equal dates the lower slot wins. For comic
        // 100, video none, book 250 and audio 250, book (slot 2) is returned. checkDate starts at
        // -1, so an entry with a recentDate below 0 is never chosen. The result is null when every
        // slot is empty.
        int index = -1;
        long checkDate = -1;
        for(int i=0;i<4;i++){
            ComicDetail comicDetail = comicDetails[i];
            if(comicDetail != null){
                long delta = comicDetail.recentDate;
                if(checkDate < delta){
                    checkDate = delta;
                    index = i;
                }
            }
        }
        if(index >= 0){
            return comicDetails[index];
        }
        return null;
    }

    /**
     * Uses a bound ? argument for book_id. It returns false on a null cursor or SQLiteException,
     * and saveBookHistory relies on it to choose between insert and update.
     */
    public static boolean hasBookHistory(Context context, int bookId) {
        boolean result = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer where = new StringBuffer(2)
                    .append("book_id").append("=?");
            String[] whereArgs = {String.valueOf(bookId)};
            Cursor cursor = contentResolver.query(BookHistoryProvider.bookHistoryUri, bookIdColumn,
                    where.toString(), whereArgs, null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException ignored) {
        }
        return result;
    }

    /**
     * Both ids are written into the selection as literals; the result is false when the cursor is
     * null or SQLiteException is thrown.
     */
    public static boolean hasBookEpisode(Context context, int bookId, int episodeId) {
        boolean result = false;
        try{
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer query = new StringBuffer(4)
                    .append("book_id")
                    .append("=").append(bookId)
                    .append(" AND ")
                    .append("episode_id")
                    .append("=").append(episodeId);
            Cursor cursor = contentResolver.query(BookHistoryProvider.everyBookHistoryUri,
                    new String[]{"book_id"}, query.toString(),null, null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }
        }catch (SQLiteException e){

        }
        return result;
    }

    /**
     * Carries the context and listener until the queue runs it. runTask computes the latest entry
     * on whichever thread runs the task, then reads the listener field once into a local before
     * the null check.
     */
    private static class LatestHistoryTask extends ManagedTask{

        private Context context;

        private LatestHistoryCallback listener;

        @Override
        protected void runTask() {
            ComicDetail comicDetail = findLatestHistory(context);
            LatestHistoryCallback listener = this.listener;
            if(listener != null){
                listener.onResult(comicDetail);
            }
        }

        private LatestHistoryTask(Context context, LatestHistoryCallback listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    /**
     * Counts rows in the comic per-episode table for the pair; saveComicEpisode inserts only when
     * this returns false.
     */
    public static boolean hasComicEpisode(Context context, int id, int episodeId) {
        boolean result = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer query = new StringBuffer().append("comic_id")
                    .append("=").append(String.valueOf(id))
                    .append(" and ").append("episode_id")
                    .append("=").append(episodeId);
            Cursor cursor = contentResolver.query(ComicHistoryProvider.everyComicHistoryUri,
                    new String[]{"comic_id"}, query.toString(),null, null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException ignored) {

        }
        return result;
    }

    /**
     * onResult receives null when none of the four sources has an entry.
     */
    public interface LatestHistoryCallback{
        void onResult(ComicDetail detail);
    }
}
