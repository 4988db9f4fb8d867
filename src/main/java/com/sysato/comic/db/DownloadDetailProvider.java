/*
 * Keeps one record per downloaded comic (id, name, author, type, cover URL, status, episode count,
 * episode path, timestamp) in the download_detail table and serves it through a content provider
 * under com.sysato.comic.download_detail. A single static helper, created in onCreate, opens the
 * SQLite file lazily on each call. The URI is matched as the table (code 1) or a numeric row (code
 * 2) before the query, insert, delete or update runs. An open failure turns into a null or -1
 * result, and insert notifies observers of the new row's URI.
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

public class DownloadDetailProvider extends ContentProvider {
	/**
	 * Shared by all instances in the process and created only once, on the first onCreate.
	 */
	private static DetailDbHelper dbHelper;

	public static final Uri contentUri = Uri
			.parse("content://com.sysato.comic.download_detail/download_detail");

	private static final String DETAIL_TABLE = "download_detail";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.sysato.comic.download_detail",
				"download_detail", 1);
		// '#' accepts only digits, so .../download_detail/3 selects row 3, while any other path is
		// unmatched and throws IllegalArgumentException.
		uriMatcher.addURI("com.sysato.comic.download_detail",
				"download_detail/#", 2);
	}

	private static class DetailDbHelper extends SQLiteOpenHelper {

		public DetailDbHelper(Context context) {
			// The schema version is given inline as 2.
			super(context, "download_detail.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh file already has the type column, so onUpgrade does not run for it.
			db.execSQL("CREATE TABLE " + DETAIL_TABLE
					+ " (_id INTEGER PRIMARY KEY,cartoon_id INTEGER,name TEXT,"
					+ "author TEXT,type INTEGER,image_url TEXT,status INTEGER,"
					+ "episode_count INTEGER,download_episode_path TEXT,"
					+ "timestaps INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a file at version 1 is changed. It gains type, and each existing row reads 1
			// there. Any other old version is left as it is.
			switch (oldVersion) {
			case 1:
				db.execSQL("ALTER TABLE " + DETAIL_TABLE
						+ " ADD type INTEGER DEFAULT 1");
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onCreate() {
		if (dbHelper == null) {
			Context context = getContext();
			dbHelper = new DetailDbHelper(context);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;

		Cursor cursor = null;

		try {
			// The helper creates or upgrades the file here on first open. An SQLiteException is
			// swallowed and reported as a null cursor.
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query(DETAIL_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			// The row id in the URI is turned into the WHERE clause by
			// UriSelectionHelper.buildIdSelection, together with any selection the caller gave.
			cursor = db.query(DETAIL_TABLE, projection,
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
			type = "vnd.android.cursor.dir/vnd.sysato.comic.download_detail";
			break;

		case 2:
			type = "vnd.android.cursor.item/vnd.sysato.comic.download_detail";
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

		// Inserts are accepted only on the table URI. A row URI throws ComicException instead of
		// returning null.
		switch (uriMatcher.match(uri)) {
		case 1:
			// On failure db.insert returns -1, and null is returned.
			long id = db.insert(DETAIL_TABLE, null, values);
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

		// -1 is returned only when the database cannot be opened. Otherwise this is the count that
		// db.delete reports.
		int numberDeleted = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberDeleted;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberDeleted = db.delete(DETAIL_TABLE, selection, selectionArgs);
			break;

		case 2:
			numberDeleted = db.delete(DETAIL_TABLE,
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

		// No change notification follows an update, so observers learn only of inserts.
		switch (uriMatcher.match(uri)) {
		case 1:
			numberUpdated = db.update(DETAIL_TABLE, values, selection,
					selectionArgs);
			break;

		case 2:
			numberUpdated = db.update(DETAIL_TABLE, values,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberUpdated;
	}

}
