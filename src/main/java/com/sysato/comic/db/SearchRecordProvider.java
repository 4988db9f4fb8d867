/*
 * Stores search records (a keyword and an integer recent date) in one SQLite table and exposes
 * them through an Android content provider. A UriMatcher maps the "search_record" path to code 1,
 * meaning the whole table, and "search_record/#" to code 2, meaning one row, and every query,
 * insert, delete and update switches on that code. The open helper is created in onCreate and kept
 * in a static field that each later call reads, so onCreate must run before any data call; the
 * framework does this before handing out the provider. When the database cannot be opened, the
 * methods return null or -1 instead of throwing.
 */
package com.sysato.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sysato.comic.exception.ComicException;
import com.sysato.comic.utils.UriSelectionHelper;

public class SearchRecordProvider extends ContentProvider{
    /**
     * Static, so every instance of this provider in the process shares one helper, and the latest
     * onCreate replaces it.
     */
    private static SearchRecordDbHelper dbHelper;
    /**
     * Insert builds row URIs on this base, so a new row with id 7 is reported as
     * .../search_record/7.
     */
    public static final Uri contentUri = Uri.parse("content://com.sysato.comic.search.record/search_record");
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static{
        // Code 1 addresses the whole table.
        uriMatcher.addURI("com.sysato.comic.search.record", "search_record", 1);
        // Code 2 matches only a numeric last segment, such as search_record/7.
        uriMatcher.addURI("com.sysato.comic.search.record", "search_record/#", 2);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; SQLiteOpenHelper opens or creates the file lazily on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new SearchRecordDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        switch (uriMatcher.match(uri)){
            case 1:
                type = "vnd.android.cursor.dir/vnd.sysato.comic.search_record";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.htc.sysato.comic.search_record";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try{
            db = dbHelper.getReadableDatabase();
        }catch (SQLiteException e){
            return null;
        }
        Cursor c = null;
        switch (uriMatcher.match(uri)){
            case 1:
                c = db.query("search_record", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // buildIdSelection rewrites the selection from the item URI, and then the same
                // table query as code 1 runs.
                selection = UriSelectionHelper.buildIdSelection(uri, selection);
                c = db.query("search_record", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try{
            db = dbHelper.getWritableDatabase();
        }catch (SQLiteException e){
            return null;
        }
        switch (uriMatcher.match(uri)){
            case 1:
                // Passing _ID as the null-column hack lets an empty ContentValues still insert a
                // row, and SQLiteDatabase.insert returns -1 on failure, so only a positive id
                // counts as success.
                long id = db.insert("search_record", BaseColumns._ID, values);
                if(id > 0){
                    Uri insertedUri =  ContentUris.withAppendedId(contentUri, id);
                    // Observers of the new row's URI are notified before that URI is returned.
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
        }
        // Every URI except code 1, and any failed insert, ends here with a ComicException.
        throw new ComicException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try{
            db = dbHelper.getWritableDatabase();
        }catch (SQLiteException e){
            return -1;
        }
        int count = -1;
        switch (uriMatcher.match(uri)){
            case 1:
                // A null selection deletes every row, and the count of removed rows is returned.
                count = db.delete("search_record", selection, selectionArgs);
                break;
            case 2:
                selection = UriSelectionHelper.buildIdSelection(uri, selection);
                count = db.delete("search_record", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try{
            db = dbHelper.getWritableDatabase();
        }catch (SQLiteException e){
            return -1;
        }
        int count = -1;
        switch (uriMatcher.match(uri)){
            case 1:
                count = db.update("search_record", values, selection, selectionArgs);
                break;
            case 2:
                selection = UriSelectionHelper.buildIdSelection(uri, selection);
                count = db.update("search_record", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        return count;
    }

    private static class SearchRecordDbHelper extends SQLiteOpenHelper {
        final static String DB_NAME = "search_record.db";
        /**
         * SQLiteOpenHelper calls onUpgrade when an existing database file has a lower version than
         * this number.
         */
        final static int DB_VERSION = 1;
        public SearchRecordDbHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE search_record (")
                    .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
                    .append("key_word").append(" TEXT,")
                    .append("recent_date").append(" INTEGER")
                    .append(");");

            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
