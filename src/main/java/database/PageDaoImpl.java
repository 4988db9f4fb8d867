/*
 * Implements PageDao on a Room database with hand-written SQL. insert and deleteBefore each run
 * one statement inside a transaction, and getPagesBySession reads rows through a cursor into new
 * PageRecord objects. The insert adapter and the shared delete statement are built once in the
 * constructor and reused on each call.
 */
package database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import reading.session.PageRecord;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageDaoImpl implements PageDao {
	private final RoomDatabase database;

	private final EntityInsertionAdapter insertionAdapter;

	private final SharedSQLiteStatement deleteAdapter;

	public PageDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter(database) {
			@Override
			protected void bind(SupportSQLiteStatement statement, Object entity) {
				bindEntity(statement, (PageRecord) entity);
			}

			@Override
			protected String createQuery() {
				// nullif binds a recordId of 0 as NULL, so a zero id is never stored as 0.
				return "INSERT OR ABORT INTO `PageRecord` (`id`,`page_key`,`start_time`,`end_time`,`session_id`) VALUES (nullif(?, 0),?,?,?,?)";
			}

			protected void bindEntity(SupportSQLiteStatement statement, PageRecord entity) {
				statement.bindLong(1, entity.recordId);
				if (entity.name == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.name);
				}
				statement.bindLong(3, entity.startTime);
				statement.bindLong(4, entity.endTime);
				// The entity's count field fills the session_id column, matching how
				// getPagesBySession reads it back.
				statement.bindLong(5, entity.count);
			}
		};
		this.deleteAdapter = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Removes every page of the given session and of all lower session ids.
				return "DELETE FROM pagerecord WHERE session_id <= ?";
			}
		};
	}

	/**
	 * No type converters are needed; this always returns an empty list.
	 */
	public static List getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public void deleteBefore(int sessionId) {
		this.database.assertNotSuspendingTransaction();
		// The statement is shared, so it is acquired per call and released in the outer finally
		// even if the delete fails; endTransaction without setTransactionSuccessful rolls the
		// delete back.
		SupportSQLiteStatement stmt = this.deleteAdapter.acquire();
		stmt.bindLong(1, sessionId);
		try {
			this.database.beginTransaction();
			try {
				stmt.executeUpdateDelete();
				this.database.setTransactionSuccessful();
			} finally {
				this.database.endTransaction();
			}
		} finally {
			this.deleteAdapter.release(stmt);
		}
	}

	@Override
	public List getPagesBySession(int sessionId) {
		RoomSQLiteQuery _statement0 = RoomSQLiteQuery.acquire("SELECT * FROM pagerecord WHERE session_id LIKE ?", 1);
		_statement0.bindLong(1, sessionId);
		this.database.assertNotSuspendingTransaction();
		Cursor _cursor = DBUtil.query(this.database, _statement0, false, null);
		try {
			int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "page_key");
			int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
			int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
			// Mirrors bindEntity: the session_id value goes into count.
			int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
			// Sized by the cursor's row count; an unmatched session gives an empty list, not null.
			List _result = new ArrayList(_cursor.getCount());
			while (_cursor.moveToNext()) {
				PageRecord _item = new PageRecord();
				_item.recordId = _cursor.getInt(_cursorIndexOfId);
				if (_cursor.isNull(_cursorIndexOfName)) {
					_item.name = null;
				} else {
					_item.name = _cursor.getString(_cursorIndexOfName);
				}
				_item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
				_item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
				_item.count = _cursor.getInt(_cursorIndexOfCount);
				_result.add(_item);
			}
			return _result;
		} finally {
			// The cursor is closed and the pooled query released whether mapping succeeds or
			// throws.
			_cursor.close();
			_statement0.release();
		}
	}

	@Override
	public void insert(PageRecord pageRecord) {
		this.database.assertNotSuspendingTransaction();
		this.database.beginTransaction();
		try {
			insertionAdapter.insert(pageRecord);
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}
}
