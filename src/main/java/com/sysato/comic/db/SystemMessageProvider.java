/*
 * Keeps system notices in a local SQLite table, system_message, exposed both as a ContentProvider
 * with table and single-row URIs and through static helpers. The helpers store newly fetched
 * notices that are not yet present, flagged as new. They also report the newest stored notice id
 * and the unread count, each restricted by whether LanguageUtils reports English. onCreate stores
 * the SQLiteOpenHelper in a static field that the helpers read, so they depend on the provider
 * having been created first.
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
import android.text.TextUtils;

import api.RequestCodes;

import app.font.LanguageUtils;

import app.home.model.NoticeListResult;
import com.sysato.comic.utils.UriSelectionHelper;

public class SystemMessageProvider extends ContentProvider {

    private static final String authority = RequestCodes.SYSTEM_MESSAGE_AUTHORITY;

    /**
     * insert() appends the new rowid to this URI for its return value and change notification.
     */
    public static final Uri systemMessageUri = Uri.parse("content://" + authority + "/system_message");

    /**
     * Code 1 addresses the whole table and code 2 a single row whose numeric id follows the path.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "system_message", 1);
        uriMatcher.addURI(authority, "system_message/#", 2);
    }

    /**
     * Used as the projection for the existence check in insertMessages.
     */
    private static final String[] projectionAll = {
            "id",
            "title",
            "content",
            "url",
            "create_time",
            "language",
            "is_new",
    };

    /**
     * A projection of only the notice id, enough for lookups and counts.
     */
    private static final String[] idProjection = {
            "id",
    };

    /**
     * Returns the id of the newest notice, by create_time, in the current language group. It
     * returns 0 when the database cannot be opened, when dbHelper is still null (caught as
     * NullPointerException), when no row matches, or when the stored id is empty.
     */
    public static int getLatestMessageId() {
        int id = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return id;
        } catch (NullPointerException npe) {
            return id;
        }
        db.beginTransaction();
        // English matches only 'en_us'. Every other setting matches all remaining language values,
        // including 'zh_tw' and 'zh_cn'.
        String selection = LanguageUtils.helper.isEnglish() ?
                "language = 'en_us'" :
                "language != 'en_us'";
        Cursor cursor = db.query("system_message", idProjection, selection, null, null, null, "create_time DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // id is a TEXT column, so it is read as a string and parsed. A non-numeric value
                // makes Integer.parseInt throw NumberFormatException.
                String idStr = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                if (!TextUtils.isEmpty(idStr)) {
                    id = Integer.parseInt(idStr);
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return id;
    }

    /**
     * Counts rows with is_new = 1 in the same language group as getLatestMessageId. It returns 0
     * when the database cannot be opened.
     */
    public static int countUnread() {
        int unread = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return unread;
        }
        db.beginTransaction();
        String selection = LanguageUtils.helper.isEnglish() ?
                "is_new = 1 AND language = 'en_us'" :
                "is_new = 1 AND language != 'en_us'";
        Cursor cursor = db.query("system_message", idProjection, selection, null, null, null, null);
        if (cursor != null) {
            unread = cursor.getCount();
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return unread;
    }

    /**
     * Inserts each notice whose id is not already stored, marking it new. Existing notices are
     * left as they are, including their is_new flag. The array must not be null. All inserts share
     * one transaction.
     */
    public static void insertMessages(NoticeListResult.Notice[] notices) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        // A single ContentValues object is reused. clear() at the start of each iteration keeps
        // one notice's fields from carrying into the next.
        ContentValues values = new ContentValues();
        for (NoticeListResult.Notice notice : notices) {
            values.clear();
            // The notice id is compared against the TEXT id column.
            String selection = "id=" + notice.id;

            Cursor cursor = db.query("system_message", projectionAll, selection, null, null, null, null);
            if (cursor != null && cursor.getCount() <= 0) {
                cursor.moveToFirst();
                values.put("id", notice.id);
                values.put("title", notice.title);
                values.put("content", notice.content);
                values.put("url", notice.url);
                values.put("create_time", notice.createTime);
                // A missing or empty language is stored as "zh_cn", which falls in the non-English
                // group.
                values.put("language", TextUtils.isEmpty(notice.language) ? "zh_cn" : notice.language);
                values.put("is_new", 1);
                db.insert("system_message", null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Assigned only in onCreate(). getLatestMessageId tolerates it being null; the other helpers
     * would throw NullPointerException.
     */
    private static SystemMessageDbHelper dbHelper;

    private static class SystemMessageDbHelper extends SQLiteOpenHelper {

        private static final String SYSTEM_MESSAGE_DB_NAME = "system_message.db";
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade with the installed version.
         */
        private static final int SYSTEM_MESSAGE_DB_VERSION = 2;

        public SystemMessageDbHelper(Context context) {
            super(context, SYSTEM_MESSAGE_DB_NAME, null, SYSTEM_MESSAGE_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is the rowid alias used by the single-row URIs. id holds the notice id as text.
            // is_new is 1 for unread notices.
            db.execSQL("CREATE TABLE system_message ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "id TEXT,"
                    + "title TEXT,"
                    + "content TEXT,"
                    + "url TEXT,"
                    + "create_time BIGINT,"
                    + "language TEXT,"
                    + "is_new INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch(oldVersion) {
                // Rows from version 1 receive language 'zh_tw', so they count toward the
                // non-English queries.
                case 1:
                    db.execSQL("ALTER TABLE system_message ADD language TEXT DEFAULT 'zh_tw'");

                // Version 2 or any unlisted version needs no change.
                default:
                    break;
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e){
            return -1;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.delete("system_message", selection, selectionArgs);
            case 2:
                return db.delete("system_message", UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
            case 1:
                return "vnd.android.cursor.dir/vnd.sysato.comic.system_message";
            case 2:
                return "vnd.android.cursor.item/vnd.sysato.comic.system_message";
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e){
            return null;
        }
        long row;
        Uri insertUri;
        switch (uriMatcher.match(uri)){
            case 1:
                row = db.insert("system_message", null, values);
                if (row < 0) {
                    return null;
                }
                insertUri = ContentUris.withAppendedId(systemMessageUri, row);
                // Observers are notified with the new row's URI, for example .../system_message/5
                // for rowid 5.
                getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The database opens lazily on first use.
        dbHelper = new SystemMessageDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e){
            return null;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.query("system_message", projection, selection, selectionArgs, null, null, sortOrder);
            case 2:
                return db.query("system_message", projection, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e){
            return -1;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                return db.update("system_message", values, selection, selectionArgs);
            case 2:
                return db.update("system_message", values, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }
}
