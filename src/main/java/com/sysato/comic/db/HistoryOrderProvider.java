/*
 * Keeps order records (order id, name, status, timestamp text, and two BLOB columns, sign and obj)
 * in the history_order table and serves them as a content provider under
 * com.sysato.comic.history_order. Each onCreate stores a new helper in a static field that the
 * other methods use to open the SQLite file. Requests are matched as the whole table or one
 * numeric row, and then forwarded to the matching SQLiteDatabase call. An open failure is returned
 * as null or -1, and only inserts notify observers.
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

import com.sysato.comic.exception.ComicException;
import com.sysato.comic.utils.UriSelectionHelper;

public class HistoryOrderProvider extends ContentProvider {

	/**
	 * Static, so the helper from the latest onCreate is the one every instance in the process
	 * uses.
	 */
	private static HistoryOrderDbHelper dbHelper;

	public static final Uri contentUri = Uri
			.parse("content://com.sysato.comic.history_order/history_order");

	private static final String HISTORY_ORDER_TABLE = "history_order";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.sysato.comic.history_order", "history_order", 1);
		// Code 1 is the whole table and code 2 a numeric row such as .../history_order/9. Anything
		// else is unmatched and throws.
		uriMatcher.addURI("com.sysato.comic.history_order", "history_order/#", 2);
	}

	private static class HistoryOrderDbHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "history_order.db";

		public HistoryOrderDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// sign and obj are stored as BLOBs, so callers put byte arrays into ContentValues for
			// them.
			db.execSQL("CREATE TABLE " + HISTORY_ORDER_TABLE
					+ " (_id INTEGER PRIMARY KEY,orderid TEXT,name TEXT,"
					+ "status INTEGER,timestamp TEXT,sign BLOB,obj BLOB);");
		}

		/**
		 * Empty at version 1, so the schema changes only if this method gains steps.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	@Override
	public boolean onCreate() {
		// Unlike the null-guarded providers, this assigns a new helper on every call, replacing
		// any earlier one in the static field.
		dbHelper = new HistoryOrderDbHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;

		Cursor cursor = null;

		try {
			// The file is created on this first open. An SQLiteException is turned into a null
			// cursor.
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query(HISTORY_ORDER_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			// UriSelectionHelper.buildIdSelection builds the WHERE clause from the row URI and the
			// caller's selection. selectionArgs pass through unchanged.
			cursor = db.query(HISTORY_ORDER_TABLE, projection,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type;

		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.sysato.comic.orders";
			break;

		case 2:
			type = "vnd.android.cursor.item/vnd.sysato.comic.orders";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db;

		Uri itemUri = null;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return itemUri;
		}

		// Inserts are accepted on the table URI only. A row URI throws ComicException.
		switch (uriMatcher.match(uri)) {
		case 1:
			// On failure db.insert returns -1; then null is returned and no one is notified.
			long id = db.insert(HISTORY_ORDER_TABLE, null, values);
			if (id < 0) {
				break;
			}
			itemUri = ContentUris.withAppendedId(contentUri, id);
			getContext().getContentResolver().notifyChange(itemUri, null);
			break;

		default:
			throw new ComicException("Failed to insert row into " + uri);
		}

		return itemUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;

		// -1 means the database could not be opened, as opposed to 0 matching rows.
		int numberDeleted = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberDeleted;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberDeleted = db.delete(HISTORY_ORDER_TABLE, selection, selectionArgs);
			break;

		case 2:
			numberDeleted = db.delete(HISTORY_ORDER_TABLE,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db;

		int numberUpdated = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberUpdated;
		}

		// After an update no change notification is sent; only insert posts one.
		switch (uriMatcher.match(uri)) {
		case 1:
			numberUpdated = db.update(HISTORY_ORDER_TABLE, values, selection,
					selectionArgs);
			break;

		case 2:
			numberUpdated = db.update(HISTORY_ORDER_TABLE, values, UriSelectionHelper.buildIdSelection(uri, selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberUpdated;
	}

}
