/*
 * Keeps the app's comic reading history in a local SQLite database with two tables: comic_history,
 * which holds a comic's cover, name, last episode, page and list offset, and every_comic_history,
 * which holds comic and episode id pairs. A private SQLiteOpenHelper creates and migrates the
 * schema. The provider's onCreate stores that helper in a static field, which both the
 * ContentProvider overrides and the static helper methods share. The static helpers work on the
 * database directly: they add records not yet stored, soft-delete or delete rows by comic id, and
 * read rows back newest first. The URI overrides route through a UriMatcher to one of the two
 * tables.
 */
package com.sysato.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import api.RequestCodes;

import com.sysato.comic.models.ComicDetailResult;

import java.util.ArrayList;

import app.home.model.HistoryRecord;
import com.sysato.comic.utils.UriSelectionHelper;

public class ComicHistoryProvider extends ContentProvider {

    /**
     * The same authority backs both public URIs and every matcher rule below.
     */
    private static final String authority = RequestCodes.COMIC_HISTORY_AUTHORITY;

    /**
     * insert() appends the new rowid to this URI to build the URI it returns and notifies.
     */
    public static final Uri comicHistoryUri = Uri.parse("content://" + authority + "/comic_history");

    public static final Uri everyComicHistoryUri = Uri.parse("content://" + authority + "/every_comic_history");

    /**
     * Match codes: 1 and 3 address a whole table, 2 and 4 a single row of comic_history and
     * every_comic_history respectively.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "comic_history", 1);
        // "#" matches only a numeric path segment, so "comic_history/abc" falls to NO_MATCH and
        // the overrides throw.
        uriMatcher.addURI(authority, "comic_history/#", 2);
        uriMatcher.addURI(authority, "every_comic_history", 3);
        uriMatcher.addURI(authority, "every_comic_history/#", 4);
    }

    /**
     * Assigned only in onCreate(). The static helpers dereference it, so calling them before the
     * provider is created throws NullPointerException.
     */
    private static ComicHistoryDbHelper dbHelper;

    private static class ComicHistoryDbHelper extends SQLiteOpenHelper {

        private static final String COMIC_HISTORY_DB_NAME = "comic_history.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the installed version on
         * the next open.
         */
        private static final int COMIC_HISTORY_DB_VERSION = 3;

        public ComicHistoryDbHelper(Context context) {
            super(context, COMIC_HISTORY_DB_NAME, null, COMIC_HISTORY_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the SQLite rowid alias that the single-row URIs and insert() use. id is the
            // comic id that the static helpers match on. history_status is 0 for rows listed by
            // getComicHistory and -1 once markHistoryDeleted runs.
            db.execSQL("CREATE TABLE comic_history ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "id INTEGER,"
                    + "cover TEXT,"
                    + "name TEXT,"
                    + "status INTEGER,"
                    + "actor TEXT,"
                    + "last_episode INTEGER,"
                    + "last_page INTEGER,"
                    + "pay_status INTEGER,"
                    + "episode_count INTEGER,"
                    + "last_natural_episode INTEGER,"
                    + "recent_date INTEGER,"
                    + "list_offset INTEGER,"
                    + "history_status INTEGER"
                    + " );");
            db.execSQL("CREATE TABLE every_comic_history ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "comic_id INTEGER,"
                    + "episode_id INTEGER"
                    + " );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cases fall through, so each step up to version 3 runs in order. From 1, the new
            // table is created and the two columns are added. From 2, only the columns are added.
            // newVersion is not consulted.
            switch (oldVersion) {
                case 1:
                    db.execSQL("CREATE TABLE every_comic_history ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "comic_id INTEGER,"
                            + "episode_id INTEGER"
                            + " );");
                    // fall through: version 1 also lacks the columns added for version 3
                case 2:
                    // DEFAULT 0 gives existing rows history_status 0, so they stay visible to
                    // getComicHistory after the upgrade.
                    db.execSQL("ALTER TABLE comic_history ADD list_offset INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE comic_history ADD history_status INTEGER DEFAULT 0");

                // Version 3 or any unlisted version needs no change.
                default:
                    break;
            }
        }
    }

    /**
     * Adds each record whose comic id is not yet stored and leaves existing rows unchanged. A null
     * list does nothing. If the database cannot be opened, the method returns silently.
     */
    public static void insertComicHistory(ArrayList<HistoryRecord> comics) {
        if (comics != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            // All inserts share one transaction, so they commit together.
            db.beginTransaction();
            for (HistoryRecord comic : comics) {

                HistoryRecord.ComicHistory comicHistory = comic.toComicHistory();
                // Only the id column is read, because the row count alone decides whether to
                // insert.
                Cursor cursor = db.query("comic_history", new String[]{"id"}, "id=" + comicHistory.cartoonId, null, null, null, null);
                // Inserts only when the lookup found no row. A null cursor means the record is
                // skipped.
                if (cursor != null && cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();

                    values.put("id", comicHistory.cartoonId);
                    values.put("cover", comicHistory.imageUrl);
                    values.put("name", comicHistory.name);
                    values.put("status", comicHistory.status);
                    values.put("actor", comicHistory.author);
                    values.put("episode_count", comicHistory.episodeCount);
                    values.put("last_episode", comicHistory.episodeId);
                    values.put("last_natural_episode", comicHistory.episodeIndex);
                    values.put("last_page", comicHistory.pageIndex);
                    values.put("recent_date", comicHistory.operatingTime);
                    values.put("list_offset", comicHistory.offset);
                    values.put("history_status", comicHistory.historyStatus);
                    // The returned rowid is not checked, so a failed insert goes unnoticed.
                    db.insert("comic_history", null, values);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }


            // Marking success before endTransaction is what commits the batch; without it every
            // insert is rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Physically removes the rows for each comic id. Ids that are not stored delete nothing. A
     * null or empty list does nothing.
     */
    public static void deleteComicHistoryByIds(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            db.beginTransaction();
            for (int i = 0, n = ids.size(); i < n; ++i) {
                // Unboxing means a null element throws NullPointerException.
                int id = ids.get(i);
                db.delete("comic_history", "id=" + id, null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes each stored comic by setting history_status to -1, which hides it from
     * getComicHistory. It also bumps recent_date to now, so the row counts as newer than any
     * earlier timestamp in getComicHistorySince and countComicHistorySince, which ignore
     * history_status. Ids not stored are skipped; no row is created for them.
     */
    public static void markHistoryDeleted(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            db.beginTransaction();
            for (int i = 0, n = ids.size(); i < n; ++i) {
                int id = ids.get(i);
                Cursor cursor = db.query("comic_history", new String[]{"id"}, "id=" + id, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("history_status", -1);
                    // Current time in milliseconds. For example, a row last read at T becomes
                    // recent_date > T and shows up in a later "since T" query.
                    values.put("recent_date", System.currentTimeMillis());
                    db.update("comic_history", values, "id=" + id, null);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns the listed history, meaning rows with history_status 0, newest recent_date first.
     * The result is an empty list, never null, when the database cannot be opened. Synchronized on
     * the class, unlike the other helpers. list_offset, history_status and recent_date are not
     * copied into the result.
     */
    public static synchronized ArrayList<ComicDetailResult.ComicDetail> getComicHistory() {
        ArrayList<ComicDetailResult.ComicDetail> lists = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return lists;
        }
        db.beginTransaction();
        Cursor cursor = db.query("comic_history", null, "history_status=0", null, null, null, "recent_date DESC");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                // The cursor is positioned on the first row and then advanced exactly count times,
                // so the loop stops on the last row.
                cursor.moveToFirst();
                for (int i = 0; i < count; ++i) {
                    ComicDetailResult.ComicDetail comic = new ComicDetailResult.ComicDetail();
                    comic.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    comic.title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    comic.episodesCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                    comic.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    comic.author = cursor.getString(cursor.getColumnIndexOrThrow("actor"));
                    comic.imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    comic.lastEpisode = cursor.getInt(cursor.getColumnIndexOrThrow("last_episode"));
                    comic.lastPosition = cursor.getInt(cursor.getColumnIndexOrThrow("last_page"));
                    comic.lastNaturalEpisode = cursor.getInt(cursor.getColumnIndexOrThrow("last_natural_episode"));
                    // Every entry is given type 1.
                    comic.type = 1;
                    lists.add(comic);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return lists;
    }

    /**
     * Returns up to count rows whose recent_date is strictly greater than timestamp, newest first,
     * regardless of history_status. If count is 0 or less, there is no LIMIT. It returns null when
     * the database cannot be opened, but an empty list when nothing matches, so callers must
     * handle both.
     */
    public static ArrayList<HistoryRecord> getComicHistorySince(long timestamp, int count) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        db.beginTransaction();
        // The timestamp is bound as an argument. For example, count 20 becomes LIMIT "20" and the
        // 20 newest matches are returned.
        Cursor cursor = db.query("comic_history", null, "recent_date > ?",
                new String[]{String.valueOf(timestamp)}, null, null, "recent_date DESC", count > 0 ? String.valueOf(count) : null);
        ArrayList<HistoryRecord> lists = new ArrayList<>();
        if (cursor != null) {
            int n = cursor.getCount();
            if (n > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < n; ++i) {
                    HistoryRecord.ComicHistory history = new HistoryRecord.ComicHistory();
                    history.type = 1;
                    history.cartoonId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    history.episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                    history.episodeId = cursor.getInt(cursor.getColumnIndexOrThrow("last_episode"));
                    history.episodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("last_natural_episode"));
                    history.author = cursor.getString(cursor.getColumnIndexOrThrow("actor"));
                    history.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    history.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    history.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    history.operatingTime = cursor.getLong(cursor.getColumnIndexOrThrow("recent_date"));
                    history.pageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("last_page"));
                    // list_offset is read as a float, matching the offset value written by
                    // insertComicHistory.
                    history.offset = cursor.getFloat(cursor.getColumnIndexOrThrow("list_offset"));
                    history.historyStatus = cursor.getInt(cursor.getColumnIndexOrThrow("history_status"));

                    // Each row is wrapped as a HistoryRecord, the same type insertComicHistory
                    // accepts.
                    lists.add(new HistoryRecord(history));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return lists;
    }

    /**
     * Counts rows with recent_date strictly after timestamp, with no limit and including
     * soft-deleted rows. This is the same filter that getComicHistorySince uses.
     */
    public static int countComicHistorySince(long timestamp) {
        int n = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query("comic_history", null, "recent_date > ?",
                    new String[]{String.valueOf(timestamp)}, null, null, "recent_date DESC");
            if (cursor != null) {
                n = cursor.getCount();
                cursor.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException e) {
            // Any SQLiteException, whether from opening the database or from the query, reports 0.
            n = 0;
        }
        return n;
    }

    /**
     * Deletes every comic_history row, including soft-deleted ones. every_comic_history is left
     * untouched.
     */
    public static void clearComicHistory() {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        db.delete("comic_history", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of rows deleted, or -1 if the database cannot be opened. No change
     * notification is sent here, unlike insert().
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return -1;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.delete("comic_history", selection, selectionArgs);
            case 2:
                // Single-row codes pass the URI and the caller's selection through
                // UriSelectionHelper.buildIdSelection before deleting.
                return db.delete("comic_history", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            case 3:
                return db.delete("every_comic_history", selection, selectionArgs);
            case 4:
                return db.delete("every_comic_history", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
            case 1:
                return "vnd.android.cursor.dir/vnd.sysato.comic.comic_history";
            case 2:
                return "vnd.android.cursor.item/vnd.sysato.comic.comic_history";
            case 3:
                return "vnd.android.cursor.dir/vnd.sysato.comic.every_comic_history";
            case 4:
                return "vnd.android.cursor.item/vnd.sysato.comic.every_comic_history";
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    /**
     * Only the table URIs (codes 1 and 3) accept inserts; single-row URIs throw SQLException. If
     * the insert fails, null is returned and no one is notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        long row;
        Uri insertUri;
        switch (uriMatcher.match(uri)){
            case 1:
                row = db.insert("comic_history", null, values);
                if (row < 0) {
                    return null;
                }
                // The new rowid (_id) is appended to the table URI. For example, row 7 yields
                // .../comic_history/7.
                insertUri = ContentUris.withAppendedId(comicHistoryUri, row);
                // Observers of this row URI and of its ancestors are told that a row was added.
                getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            case 3:
                row = db.insert("every_comic_history", null, values);
                if (row < 0) {
                    return null;
                }
                insertUri = ContentUris.withAppendedId(everyComicHistoryUri, row);
                getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The database itself opens lazily on the first
        // getReadableDatabase or getWritableDatabase call, and each method catches that failure on
        // its own.
        dbHelper = new ComicHistoryDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.query("comic_history", projection, selection, selectionArgs, null, null, sortOrder);
            case 2:
                return db.query("comic_history", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);
            case 3:
                return db.query("every_comic_history", projection, selection, selectionArgs, null, null, sortOrder);
            case 4:
                return db.query("every_comic_history", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return -1;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.update("comic_history", values, selection, selectionArgs);
            case 2:
                return db.update("comic_history", values, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            case 3:
                return db.update("every_comic_history", values, selection, selectionArgs);
            case 4:
                return db.update("every_comic_history", values, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }
}
