/*
 * Abstracts a SQLite database as a Closeable, covering transactions, raw and bound SQL, compiled
 * statements, Cursor queries and updates, and uses Android's ContentValues, Cursor and
 * CancellationSignal types.
 */
package db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    void beginTransaction();

    void beginTransactionNonExclusive();

    SupportStatement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    /**
     * Returns a raw List, so this interface does not fix the element type.
     */
    List getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isDbLockedByCurrentThread();

    boolean isOpen();

    Cursor query(SupportQuery query);

    Cursor query(String query);

    /**
     * Variant of query(SupportQuery) that also accepts a CancellationSignal.
     */
    Cursor query(SupportQuery query, CancellationSignal cancellationSignal);

    void setTransactionSuccessful();

    int update(String table, int conflictAlgorithm, ContentValues values,
            String whereClause, Object[] whereArgs);
}
