/*
 * Keeps per-book reading history in a local SQLite database and exposes it both as a content
 * provider and through static helper methods. The database has two tables: book_history, where the
 * helpers keep one row per book_id, and every_book_history, holding book and episode ids. The
 * provider's query, insert, update, delete and getType calls route a URI through uriMatcher to one
 * of these tables. The static helpers work only on book_history and reach the database through the
 * static dbHelper, which onCreate assigns, so the provider must be created before any helper is
 * called. Removal is either a hard row delete or a soft mark: history_status -1 plus a fresh
 * recent_date lets getHistorySince report the removal, while getHistoryBooks, which reads only
 * status 0, drops the book.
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

import app.home.model.HistoryRecord;

import com.sysato.comic.models.ComicDetailResult;

import com.sysato.comic.utils.UriSelectionHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BookHistoryProvider extends ContentProvider {
    /**
     * Authority shared by both content URIs and by every uriMatcher pattern.
     */
    private static final String authority = RequestCodes.authority;
    /**
     * Content URI for the whole book_history table, to which insert appends the new row id.
     */
    public static final Uri bookHistoryUri = Uri.parse((new StringBuilder()).append("content://").append(authority).append("/book_history").toString());
    /**
     * Assigned in onCreate and null until then, so a static helper called earlier throws
     * NullPointerException.
     */
    private static DatabaseHelper dbHelper;
    public static final Uri everyBookHistoryUri = Uri.parse((new StringBuilder()).append("content://").append(authority).append("/every_book_history").toString());
    /**
     * Maps URIs to codes 1 to 4, set up in the static block at the end; URIs that match no pattern
     * give -1.
     */
    private static UriMatcher uriMatcher;

    /**
     * Opens book_history.db at schema version 4 and builds or migrates both tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        @Override
        public void onCreate(SQLiteDatabase sqlitedatabase) {
            // char_index defaults to -1 when an insert leaves it out.
            sqlitedatabase.execSQL("CREATE TABLE book_history (_id INTEGER PRIMARY KEY,book_id INTEGER,cover TEXT,name TEXT,status INTEGER,actor TEXT,last_episode INTEGER,last_page INTEGER,episode_count INTEGER,last_natural_episode INTEGER,recent_date INTEGER,history_status INTEGER,char_index INTEGER DEFAULT -1 );");
            sqlitedatabase.execSQL("CREATE TABLE every_book_history (_id INTEGER PRIMARY KEY,book_id INTEGER,episode_id INTEGER );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
            // Case 2 has no break, so it adds history_status and then falls into case 3 to add
            // char_index. Version 1 also creates every_book_history and adds both columns itself.
            // Any other old version runs no statement.
            switch(oldVersion) {
            case 2:
                sqlitedatabase.execSQL("ALTER TABLE book_history ADD history_status INTEGER DEFAULT 0");
            case 3:
                sqlitedatabase.execSQL("ALTER TABLE book_history ADD char_index INTEGER DEFAULT -1");
                break;

            case 1:
                sqlitedatabase.execSQL("CREATE TABLE every_book_history (_id INTEGER PRIMARY KEY,book_id INTEGER,episode_id INTEGER );");
                sqlitedatabase.execSQL("ALTER TABLE book_history ADD history_status INTEGER DEFAULT 0");
                sqlitedatabase.execSQL("ALTER TABLE book_history ADD char_index INTEGER DEFAULT -1");
                break;
            }
        }

        public DatabaseHelper(Context context) {
            // Raising this version number is what makes SQLiteOpenHelper call onUpgrade with the
            // stored old version.
            super(context, "book_history.db", null, 4);
        }
    }


    public BookHistoryProvider() {
    }

    /**
     * Removes every book_history row in one transaction and leaves every_book_history as it is; if
     * the database cannot be opened, nothing happens.
     */
    public static void clearHistory() {
        Object database;
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return;
        }
        ((SQLiteDatabase) (database)).beginTransaction();
        ((SQLiteDatabase) (database)).delete("book_history", null, null);
        ((SQLiteDatabase) (database)).setTransactionSuccessful();
        ((SQLiteDatabase) (database)).endTransaction();
    }

    /**
     * Soft delete: each listed book id that has a row gets history_status -1 and recent_date set
     * to now, and ids with no row are skipped. The list must hold Integer values.
     */
    public static void markBooksDeleted(ArrayList arraylist) {
        if (arraylist != null && arraylist.size() > 0) {
            Object database;
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLiteException sqliteexception) {
                return;
            }
            ((SQLiteDatabase) (database)).beginTransaction();
            int j = arraylist.size();
            int i = 0;
            while (i < j) {
                int k = ((Integer) arraylist.get(i)).intValue();
                // Checks that the row exists before updating it: for ids [5, 7] with only book 5
                // stored, one row is updated and nothing happens for 7.
                Cursor cursor = ((SQLiteDatabase) (database)).query("book_history", new String[]{"book_id"}, (new StringBuilder()).append("book_id=").append(k).toString(), null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("history_status", Integer.valueOf(-1));
                    // Bumping recent_date makes the mark appear in getHistorySince for any earlier
                    // since value, so a caller reading changes since a time also receives the
                    // removal.
                    contentvalues.put("recent_date", Long.valueOf(System.currentTimeMillis()));
                    ((SQLiteDatabase) (database)).update("book_history", contentvalues, (new StringBuilder()).append("book_id=").append(k).toString(), null);
                }
                if (cursor != null)
                    cursor.close();
                i++;
            }
            ((SQLiteDatabase) (database)).setTransactionSuccessful();
            ((SQLiteDatabase) (database)).endTransaction();
        }
    }

    /**
     * Hard-deletes the rows of the listed book ids from book_history in one transaction; a null or
     * empty list does nothing.
     */
    public static void deleteBooks(ArrayList arraylist) {
        if (arraylist != null && arraylist.size() > 0) {
            Object database;
            try {
                database = dbHelper.getReadableDatabase();
            } catch (SQLiteException sqliteexception) {
                return;
            }
            ((SQLiteDatabase) (database)).beginTransaction();
            int j = arraylist.size();
            for (int i = 0; i < j; i++) {
                int k = ((Integer) arraylist.get(i)).intValue();
                ((SQLiteDatabase) (database)).delete("book_history", (new StringBuilder()).append("book_id=").append(k).toString(), null);
            }

            ((SQLiteDatabase) (database)).setTransactionSuccessful();
            ((SQLiteDatabase) (database)).endTransaction();
        }
    }

    /**
     * Returns rows with recent_date strictly after since, newest first, capped at i rows when i is
     * positive. Rows marked deleted are included, and their historyStatus tells them apart.
     * Returns null rather than an empty list if the database cannot be opened.
     */
    public static ArrayList getHistorySince(long since, int i) {
        SQLiteDatabase sqlitedatabase;
        ArrayList arraylist;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return null;
        }

        // The read runs inside a transaction that is committed just before returning.
        sqlitedatabase.beginTransaction();
        // Limit example: i = 20 passes "20", while i = 0 or -1 passes null, so every matching row
        // is returned.
        Cursor cursor = sqlitedatabase.query("book_history", null, "recent_date > ?", new String[]{
                String.valueOf(since)
        }, null, null, "recent_date DESC", i <= 0 ? null : String.valueOf(i));
        arraylist = new ArrayList();
        if(cursor != null) {
            int j = cursor.getCount();
            if (j > 0) {
                cursor.moveToFirst();
                // i is reused as the loop counter once the limit has been handed to the query.
                i = 0;
                do {
                    if (i >= j)
                        break;
                    HistoryRecord.BookHistory booknode = new HistoryRecord.BookHistory();
                    // Each record is tagged type 3, the same value getHistoryBooks sets on its
                    // results.
                    booknode.type = 3;
                    booknode.cartoonId = cursor.getInt(cursor.getColumnIndexOrThrow("book_id"));
                    booknode.episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                    booknode.episodeId = cursor.getInt(cursor.getColumnIndexOrThrow("last_episode"));
                    booknode.episodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("last_natural_episode"));
                    booknode.author = cursor.getString(cursor.getColumnIndexOrThrow("actor"));
                    booknode.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    booknode.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    booknode.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    booknode.operatingTime = cursor.getLong(cursor.getColumnIndexOrThrow("recent_date"));
                    booknode.pageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("last_page"));
                    booknode.historyStatus = cursor.getInt(cursor.getColumnIndexOrThrow("history_status"));
                    booknode.charIndex = cursor.getInt(cursor.getColumnIndexOrThrow("char_index"));
                    // Rows come back wrapped as HistoryRecord, the type insertHistoryBooks
                    // accepts, so the results can be passed back to it.
                    arraylist.add(new HistoryRecord(booknode));
                    cursor.moveToNext();
                    i++;
                } while (true);
            }
            cursor.close();
        }
        sqlitedatabase.setTransactionSuccessful();
        sqlitedatabase.endTransaction();
        return arraylist;
    }

    /**
     * Returns the books whose history_status is 0, newest first, as ComicDetail objects. The list
     * is empty both when nothing matches and when the database cannot be opened. Only this helper
     * is synchronized.
     */
    public static synchronized ArrayList getHistoryBooks() {
        ArrayList arraylist;
        SQLiteDatabase sqlitedatabase;
        arraylist = new ArrayList();
        sqlitedatabase = null;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return arraylist;
        }
        sqlitedatabase.beginTransaction();
        // The filter skips rows marked -1 by markBooksDeleted, along with any row whose status is
        // not 0.
        Cursor cursor = sqlitedatabase.query("book_history", null, "history_status=0", null, null, null, "recent_date DESC");
        if(cursor != null) {
            int j = cursor.getCount();
            if (j > 0) {
                cursor.moveToFirst();
                int i = 0;
                do {
                    if (i >= j)
                        break;
                    ComicDetailResult.ComicDetail comicdetail = new ComicDetailResult.ComicDetail();
                    comicdetail.id = cursor.getInt(cursor.getColumnIndexOrThrow("book_id"));
                    comicdetail.imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    comicdetail.title = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    comicdetail.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    comicdetail.author = cursor.getString(cursor.getColumnIndexOrThrow("actor"));
                    // Columns map onto differently named fields here: last_episode to lastEpisode,
                    // last_page to lastPosition, and actor to author.
                    comicdetail.lastEpisode = cursor.getInt(cursor.getColumnIndexOrThrow("last_episode"));
                    comicdetail.lastPosition = cursor.getInt(cursor.getColumnIndexOrThrow("last_page"));
                    comicdetail.episodesCount = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                    comicdetail.lastNaturalEpisode = cursor.getInt(cursor.getColumnIndexOrThrow("last_natural_episode"));
                    comicdetail.type = 3;
                    arraylist.add(comicdetail);
                    cursor.moveToNext();
                    i++;
                } while (true);
            }
            cursor.close();
        }
        sqlitedatabase.setTransactionSuccessful();
        sqlitedatabase.endTransaction();
        return arraylist;
    }

    /**
     * Counts rows with recent_date after since, using the same filter as getHistorySince but with
     * no limit. It returns 0 both when no rows match and when the database cannot be opened.
     */
    public static int countHistorySince(long since) {
        try {
            SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
            sqlitedatabase.beginTransaction();

            Cursor cursor = sqlitedatabase.query("book_history", null, "recent_date > ?", new String[]{
                    String.valueOf(since)
            }, null, null, "recent_date DESC");

            int i;
            if (cursor != null) {
                i = cursor.getCount();
                cursor.close();
            } else {
                 i = 0;
            }

            sqlitedatabase.setTransactionSuccessful();
            sqlitedatabase.endTransaction();
            return i;
        } catch (SQLiteException sqliteexception) {
            return 0;
        }
    }

    /**
     * Adds each record's book as a new row unless book_history already has a row with that
     * book_id. Existing rows are left unchanged, so this never updates progress on a stored book.
     * A null list does nothing.
     */
    public static void insertHistoryBooks(ArrayList arraylist) {
        if (arraylist == null)
            return;
        SQLiteDatabase sqlitedatabase;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return;
        }
        sqlitedatabase.beginTransaction();
        Iterator iterator = arraylist.iterator();
        do {
            if (!iterator.hasNext())
                break;
            // Column values come from the HistoryRecord.BookHistory that toBookHistory returns for
            // each record.
            HistoryRecord.BookHistory bookhistory = ((HistoryRecord) iterator.next()).toBookHistory();
            Cursor cursor = sqlitedatabase.query("book_history", new String[]{
                    "book_id"
            }, (new StringBuilder()).append("book_id=").append(bookhistory.cartoonId).toString(), null, null, null, null);
            // A row is inserted only when the existence check returns zero rows. For example, two
            // records for book 9 in one list insert the first and skip the second, because the
            // query sees the first row inside the same transaction.
            if (cursor != null && cursor.getCount() <= 0) {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("book_id", Integer.valueOf(bookhistory.cartoonId));
                contentvalues.put("cover", bookhistory.imageUrl);
                contentvalues.put("name", bookhistory.name);
                contentvalues.put("status", Integer.valueOf(bookhistory.status));
                contentvalues.put("actor", bookhistory.author);
                contentvalues.put("episode_count", Integer.valueOf(bookhistory.episodeCount));
                contentvalues.put("last_episode", Integer.valueOf(bookhistory.episodeId));
                contentvalues.put("last_natural_episode", Integer.valueOf(bookhistory.episodeIndex));
                contentvalues.put("last_page", Integer.valueOf(bookhistory.pageIndex));
                contentvalues.put("recent_date", Long.valueOf(bookhistory.operatingTime));
                contentvalues.put("history_status", Integer.valueOf(bookhistory.historyStatus));
                // charIndex is an int widened to long for storage.
                contentvalues.put("char_index", Long.valueOf(bookhistory.charIndex));
                sqlitedatabase.insert("book_history", null, contentvalues);
            }
            if (cursor != null)
                cursor.close();
        } while (true);
        sqlitedatabase.setTransactionSuccessful();
        sqlitedatabase.endTransaction();
    }

    /**
     * Codes 1 and 3 delete by the caller's selection alone, while codes 2 and 4 pass the URI and
     * selection to UriSelectionHelper.buildIdSelection. It returns -1 if the database cannot be
     * opened and throws IllegalArgumentException for a URI that matches no pattern.
     */
    @Override
    public int delete(Uri uri, String selection, String selectionArgs[]) {
        SQLiteDatabase sqlitedatabase;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                return sqlitedatabase.delete("book_history", selection, selectionArgs);

            case 2:
                return sqlitedatabase.delete("book_history", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);

            case 3:
                return sqlitedatabase.delete("every_book_history", selection, selectionArgs);

            case 4:
                return sqlitedatabase.delete("every_book_history", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
        }
        throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI:").append(uri).toString());
    }

    /**
     * Both tables report the same MIME type strings: the directory type for codes 1 and 3 and the
     * single-item type for codes 2 and 4.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.sysato.book_episode_item_green_bg.book_history";

            case 2:
                return "vnd.android.cursor.item/vnd.sysato.book_episode_item_green_bg.book_history";

            case 3:
                return "vnd.android.cursor.dir/vnd.sysato.book_episode_item_green_bg.book_history";

            case 4:
                return "vnd.android.cursor.item/vnd.sysato.book_episode_item_green_bg.book_history";
        }
        throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI:").append(uri).toString());
    }

    /**
     * Only table URIs without an id, codes 1 and 3, accept inserts; an id URI or an unmatched one
     * throws SQLException. On success, the new row's URI is built from that table's content URI,
     * and change observers are notified of it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        SQLiteDatabase sqlitedatabase;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return null;
        }
        int i = uriMatcher.match(uri);
        long rowId;
        switch (i) {
            default:
            case 2:
                throw new SQLException((new StringBuilder()).append("Failed to insert row into ").append(uri).toString());

            case 1:
                rowId = sqlitedatabase.insert("book_history", null, contentvalues);
                // SQLiteDatabase.insert returns -1 on failure; then null is returned.
                if (rowId < 0)
                    return null;
                uri = ContentUris.withAppendedId(bookHistoryUri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;

            case 3:
                rowId = sqlitedatabase.insert("every_book_history", null, contentvalues);
                if (rowId < 0)
                    return null;
                uri = ContentUris.withAppendedId(everyBookHistoryUri, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
        }
    }

    /**
     * Creating the helper does not open the database, which is opened on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The returned cursor is not closed here, so the caller owns it; null is returned if the
     * database cannot be opened.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String selectionArgs[], String sortOrder) {
        SQLiteDatabase sqlitedatabase;
        try {
            sqlitedatabase = dbHelper.getReadableDatabase();
        } catch (SQLiteException sqliteexception) {
            return null;
        }
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI:").append(uri).toString());

            case 1:
                return sqlitedatabase.query("book_history", projection, selection, selectionArgs, null, null, sortOrder);

            case 2:
                return sqlitedatabase.query("book_history", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);

            case 3:
                return sqlitedatabase.query("every_book_history", projection, selection, selectionArgs, null, null, sortOrder);

            case 4:
                return sqlitedatabase.query("every_book_history", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);
        }
    }

    /**
     * Routes URIs the same way as delete and returns the number of updated rows, or -1 if the
     * database cannot be opened.
     */
    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String selectionArgs[]) {
        SQLiteDatabase sqlitedatabase;
        try {
            sqlitedatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException sqliteexception) {
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case 1:
                return sqlitedatabase.update("book_history", contentvalues, selection, selectionArgs);

            case 2:
                return sqlitedatabase.update("book_history", contentvalues, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);

            case 3:
                return sqlitedatabase.update("every_book_history", contentvalues, selection, selectionArgs);

            case 4:
                return sqlitedatabase.update("every_book_history", contentvalues, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
        }
        throw new IllegalArgumentException((new StringBuilder()).append("Unknown URI:").append(uri).toString());
    }

    static {
        // Passing -1 makes -1 the no-match code, and "#" matches one numeric path segment, so
        // "book_history/12" maps to 2 and "book_history" maps to 1.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(authority, "book_history", 1);
        uriMatcher.addURI(authority, "book_history/#", 2);
        uriMatcher.addURI(authority, "every_book_history", 3);
        uriMatcher.addURI(authority, "every_book_history/#", 4);
    }
}
