/*
 * Holds one row per downloaded picture (episode id, status, image URL, width, height, size, local
 * file path) in the download_picture table and serves it as a content provider under
 * com.sysato.comic.download_picture. A static helper is built once per process and opens the
 * SQLite file on the first call. Each method matches the URI as either the table or a single
 * numeric row, then forwards to SQLiteDatabase. An open failure gives null from query and insert
 * and -1 from delete and update.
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

public class DownloadPictureProvider extends ContentProvider {
	/**
	 * Shared by every instance and created only when it is still null.
	 */
	private static PictureDbHelper dbHelper;

	public static final Uri contentUri = Uri
			.parse("content://com.sysato.comic.download_picture/picture");

	private static final String PICTURE_TABLE = "download_picture";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.sysato.comic.download_picture", "picture", 1);
		// '#' matches only digits: .../picture/15 selects row 15, while a non-numeric segment
		// makes every method throw IllegalArgumentException.
		uriMatcher
				.addURI("com.sysato.comic.download_picture", "picture/#", 2);
	}

	private static class PictureDbHelper extends SQLiteOpenHelper {

		/**
		 * The file is still at version 1, so onUpgrade never runs for it.
		 */
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "download_picture.db";

		public PictureDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PICTURE_TABLE
					+ " (_id INTEGER PRIMARY KEY,episode_id INTEGER,"
					+ "download_status INTEGER,image_url TEXT,"
					+ "download_picture_width INTEGER,"
					+ "download_picture_height INTEGER,"
					+ "download_picture_size INTEGER,download_file_path TEXT);");
		}

		/**
		 * Left empty, so raising DATABASE_VERSION would change the stored version number without
		 * changing the table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	@Override
	public boolean onCreate() {
		if (dbHelper == null) {
			Context context = getContext();
			dbHelper = new PictureDbHelper(context);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;

		Cursor cursor = null;

		try {
			// The file is created here on first use. An SQLiteException yields a null cursor.
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query(PICTURE_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			// For a row URI, UriSelectionHelper.buildIdSelection turns the URI and the caller's
			// selection into the WHERE clause.
			cursor = db.query(PICTURE_TABLE, projection,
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
			type = "vnd.android.cursor.dir/vnd.sysato.comic.picture";
			break;

		case 2:
			type = "vnd.android.cursor.item/vnd.sysato.comic.picture";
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

		// Only the table URI can insert. A row URI such as .../picture/2 throws ComicException.
		switch (uriMatcher.match(uri)) {
		case 1:
			// db.insert returns -1 on failure, and null is returned.
			long id = db.insert(PICTURE_TABLE, null, values);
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

		// Stays -1 only if the database cannot be opened. Otherwise it is the count that db.delete
		// returns.
		int numberDeleted = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberDeleted;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberDeleted = db.delete(PICTURE_TABLE, selection, selectionArgs);
			break;

		case 2:
			numberDeleted = db.delete(PICTURE_TABLE,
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

		// Updates post no change notification, unlike inserts.
		int numberUpdated = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberUpdated;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberUpdated = db.update(PICTURE_TABLE, values, selection,
					selectionArgs);
			break;

		case 2:
			numberUpdated = db.update(PICTURE_TABLE, values,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberUpdated;
	}
}
