/*
 * Exposes the download_detail SQLite table through a ContentProvider and two static helpers.
 * onCreate builds one SQLiteOpenHelper in a static field, and all reads and writes go through it,
 * so the static helpers work only after the provider exists in the process. A UriMatcher sorts
 * URIs into the whole table (code 1) or one row by numeric id (code 2); query, update, delete and
 * getType throw IllegalArgumentException for other URIs, and insert accepts only the table URI and
 * notifies observers of the new row's URI.
 */
package com.sysato.comic.download.db;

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
import com.sysato.comic.utils.UriSelectionHelper;

public class DownloadDetailProvider extends ContentProvider{
    private static final String authority = RequestCodes.DOWNLOAD_DETAIL_AUTHORITY;
    public static final Uri contentUri;
    /**
     * Shared by every provider instance and the static helpers; null until onCreate runs, so an
     * earlier static call throws NullPointerException.
     */
    private static AudioFavoriteDao dbHelper;
    private static UriMatcher uriMatcher;

    /**
     * True when any row has this cartoon_id; only the row count is used, so the sort order does
     * not change the result, and a null cursor counts as none. Errors opening the database are not
     * caught here.
     */
    public static boolean hasDownloadRecord(int cartoonId){
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("download_detail", new String[]{"cartoon_id"}, "cartoon_id=?", new String[]{String.valueOf(cartoonId)}, null, null, "timestaps DESC");

        int count=0;

        if(cursor!=null){
            count = cursor.getCount();
            cursor.close();
        }
        if(count>0){
            return true;
        }else {
            return false;
        }
    }


    private static class AudioFavoriteDao extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "download_detail.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so each new
         * version needs a branch there.
         */
        private static final int DATABASE_VERSION = 4;
        private static final String NAME = "name";
        private static final String TOTAL_COUNT = "total_count";
        private static final String TYPE = "type";

        public AudioFavoriteDao(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets every column at once, so onUpgrade never runs for it.
            db.execSQL("CREATE TABLE download_detail (_id INTEGER PRIMARY KEY,cartoon_id INTEGER," + NAME + " TEXT,author TEXT," + TYPE + " INTEGER,image_url TEXT,status INTEGER,episode_count INTEGER,download_episode_path TEXT,timestaps INTEGER,language INTEGER," + TOTAL_COUNT + " INTEGER,is_urge_more INTEGER);");
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Older schemas fall through to the columns added in later versions
            if (oldVersion != 1) {
                if (oldVersion != 2) {
                    if (oldVersion != 3) {
                        return;
                    }
                } else {
                    db.execSQL("ALTER TABLE download_detail ADD language INTEGER DEFAULT 1");
                }
            } else {
                db.execSQL("ALTER TABLE download_detail ADD type INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE download_detail ADD language INTEGER DEFAULT 1");
            }
            db.execSQL("ALTER TABLE download_detail ADD total_count INTEGER DEFAULT 0");
            // The added column defaults to 0; this copies episode_count into it for existing rows,
            // e.g. episode_count 12 gives total_count 12.
            db.execSQL("UPDATE download_detail SET total_count = `episode_count`");
            db.execSQL("ALTER TABLE download_detail ADD is_urge_more INTEGER DEFAULT 0");
        }
    }

    /**
     * Returns rows removed, or -1 when the database cannot be opened. Code 2 deletes by the
     * selection UriSelectionHelper.buildIdSelection builds from the URI and the caller's
     * selection; selectionArgs pass through unchanged.
     */
    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete;
        SQLiteDatabase writableDatabase;
        try {
            writableDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException unused) {
            return -1;
        }
        int match = uriMatcher.match(uri);
        if (match == 1) {
            delete = writableDatabase.delete("download_detail", selection, selectionArgs);
        } else if (match == 2) {
            delete = writableDatabase.delete("download_detail", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return delete;
    }

    /**
     * Code 1 gets a dir MIME type for many rows, code 2 an item type for one row.
     */
    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return "vnd.android.cursor.dir/vnd.sysato.comic.download_detail";
        }
        if (match == 2) {
            return "vnd.android.cursor.item/vnd.sysato.comic.download_detail";
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    /**
     * Returns null when the database cannot be opened; a row URI such as .../download_detail/5 is
     * rejected with SQLException. On success returns contentUri with the new row id appended,
     * after notifying observers of that URI.
     */
    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase writableDatabase;
        try {
            writableDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException unused) {
            return null;
        }
        if (uriMatcher.match(uri) == 1) {
            long insert = writableDatabase.insert("download_detail", null, values);
            Uri withAppendedId = ContentUris.withAppendedId(contentUri, insert);
            getContext().getContentResolver().notifyChange(withAppendedId, null);
            return withAppendedId;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        // The helper is static, so later provider instances in the process reuse the first one;
        // the database itself opens on first use.
        if (dbHelper == null) {
            dbHelper = new AudioFavoriteDao(getContext());
        }
        return true;
    }

    /**
     * Returns null when the database cannot be opened, otherwise a cursor the caller must close;
     * code 2 builds its selection the same way as delete.
     */
    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase;
        try {
            readableDatabase = dbHelper.getReadableDatabase();
        } catch (SQLiteException unused) {
            return null;
        }
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return readableDatabase.query("download_detail", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (match == 2) {
            return readableDatabase.query("download_detail", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    /**
     * Updates by selection directly, skipping URI matching, and lets a failure to open the
     * database throw instead of returning -1. Returns rows changed.
     */
    public static int updateDownloadDetail(ContentValues contentValue,String selection,String[] selectionArgs){
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        return writableDatabase.update("download_detail", contentValue, selection, selectionArgs);
    }

    /**
     * Same shape as delete: rows changed, -1 when the database cannot be opened, and the same code
     * 1 and code 2 selection handling.
     */
    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update;
        SQLiteDatabase writableDatabase;
        try {
            writableDatabase = dbHelper.getWritableDatabase();
        } catch (SQLiteException unused) {
            return -1;
        }
        int match = uriMatcher.match(uri);
        if (match == 1) {
            update = writableDatabase.update("download_detail", values, selection, selectionArgs);
        } else if (match == 2) {
            update = writableDatabase.update("download_detail", values, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return update;
    }

    static {
        // Unmatched URIs reach the Unknown URI branches. The # segment
        // matches digits only.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "download_detail", 1);
        uriMatcher.addURI(authority, "download_detail/#", 2);
        contentUri = Uri.parse("content://" + authority + "/download_detail");
    }
}
