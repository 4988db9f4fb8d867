/*
 * Stores and reads local book files, their table-of-contents entries, sort times and reading
 * history in a Room SQLite database, implementing EvaluationDao on one shared RoomDatabase. Writes
 * go either through four EntityInsertionAdapter instances built in the constructor, each issuing
 * INSERT OR REPLACE, or through DELETE ... IN statements with one placeholder per key. Every write
 * runs on Room's transaction path via CoroutinesRoom.execute and wraps its work in an explicit
 * begin, mark-successful, end sequence. One-shot reads acquire a pooled RoomSQLiteQuery, run it
 * under a cancellation signal and release it in a finally block. Observed reads return Flows that
 * re-run the same query whenever a listed table changes, and two methods run interface default
 * bodies inside withTransaction so their steps commit or roll back together.
 */
package app.evaluation.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.search.model.LocalFile;
import app.search.model.SortRecord;

import app.bookcase.BookcaseLocalFile;
import app.summary.BookSummary;
import app.bookcase.history.LocalFileWithHistory;
import app.bookcase.history.TocWithHistory;
import app.toc.TocItem;
import app.search.model.ReadingHistory;
import app.search.model.TocEntry;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Each suspend method is seen from Java as taking a Continuation and returning Object, which is
 * either the result or a marker that the call suspended and will resume through the continuation.
 */
public final class BookDaoImpl implements EvaluationDao {
    /**
     * Every adapter, compiled statement and query below runs against this database, and every
     * explicit transaction in this class begins and ends on it.
     */
    private final RoomDatabase database;
    /**
     * Writes whole LocalFile rows; insertEvaluation is its only caller here.
     */
    private final EntityInsertionAdapter localFileInserter;
    /**
     * Writes TocEntry rows; insertMedals passes it a whole list, and it writes one row per
     * element.
     */
    private final EntityInsertionAdapter tocInserter;
    /**
     * Writes one SortRecord per call from saveReply.
     */
    private final EntityInsertionAdapter sortInserter;
    /**
     * Writes one ReadingHistory per call from saveConfig.
     */
    private final EntityInsertionAdapter historyInserter;

    public BookDaoImpl(RoomDatabase database) {
        this.database = database;
        localFileInserter = new EntityInsertionAdapter<LocalFile>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE deletes any existing row that breaks a unique or primary-key
                // constraint and inserts the new one, so a conflicting insert overwrites instead
                // of failing; the nine placeholders are filled in column order by bindEntity.
                return "INSERT OR REPLACE INTO `local_file` (`md5`,`cover`,`file_name`,`episode_count`,`type`,`file_size`,`import_time`,`path`,`original_source`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, LocalFile entity) {
                // Room calls bind once per entity before executing the statement; the actual
                // binding lives in bindEntity.
                bindEntity(statement, entity);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, LocalFile entity) {
                // SQLite parameter indices start at 1 and follow the column list; md5, type and
                // path are bound with no null check, so those getters must return non-null values.
                stmt.bindString(1, entity.getMd5());

                // Cover, file name and original source are the nullable columns here, and a null
                // is bound as SQL NULL because bindString does not accept null.
                if (entity.getCover() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getCover());
                }

                if (entity.getFileName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getFileName());
                }

                // Numeric fields go through bindLong, so int values widen to 64 bits without loss.
                stmt.bindLong(4, entity.getEpisodeCount());

                stmt.bindString(5, entity.getType());

                stmt.bindLong(6, entity.getFileSize());

                stmt.bindLong(7, entity.getImportTime());

                stmt.bindString(8, entity.getPath());

                if (entity.getOriginalSource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getOriginalSource());
                }
            }
        };
        tocInserter = new EntityInsertionAdapter<TocEntry>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) stores NULL in the id column when the bound value is 0 and keeps
                // any other value, so an entry whose progress is 0 is inserted without an explicit
                // id.
                return "INSERT OR REPLACE INTO `toc` (`md5`,`title`,`index`,`path`,`identifier`,`parent_id`,`level`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TocEntry entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, TocEntry entity) {
                stmt.bindString(1, entity.getMd5());

                stmt.bindString(2, entity.getTitle());

                stmt.bindLong(3, entity.getIndex());

                stmt.bindString(4, entity.getPath());

                stmt.bindLong(5, entity.getIdentifier());

                stmt.bindLong(6, entity.getParentId());

                stmt.bindLong(7, entity.getLevel());

                // The eighth placeholder, the id column, is fed from getProgress, and
                // deleteEvaluation maps the id column back through setProgress, keeping the two
                // paired. Example: progress 0 binds 0, which nullif turns into NULL; progress 7
                // stores id 7.
                stmt.bindLong(8, entity.getProgress());
            }
        };
        sortInserter = new EntityInsertionAdapter<SortRecord>(database) {
            @Override
            protected String createQuery() {
                // A conflicting insert replaces the earlier row and its time; observeAll and
                // observeSummary order their results by this time, newest first.
                return "INSERT OR REPLACE INTO `sort` (`md5`,`time`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SortRecord entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, SortRecord entity) {
                stmt.bindString(1, entity.getMd5());

                stmt.bindLong(2, entity.getTime());
            }
        };
        historyInserter = new EntityInsertionAdapter<ReadingHistory>(database) {
            @Override
            protected String createQuery() {
                // A conflicting insert replaces the earlier history row, so saving again
                // overwrites the stored index and position.
                return "INSERT OR REPLACE INTO `history` (`md5`,`index`,`position`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ReadingHistory entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, ReadingHistory entity) {
                stmt.bindString(1, entity.getMd5());

                stmt.bindLong(2, entity.getIndex());

                // position is bound with no null check, so getPosition must return a non-null
                // value.
                stmt.bindString(3, entity.getPosition());
            }
        };

    }

    @Override
    public Object insertBatch(final List list, Continuation continuation) {
        // Deletes every local_file row whose md5 matches an element of the list; each element is
        // cast to String. Passing true runs the callable on Room's transaction executor, and the
        // explicit transaction below makes the delete atomic.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = StringUtil.newStringBuilder();
                stringBuilder.append("DELETE FROM local_file WHERE md5 IN (");
                int length = list.size();
                // Appends one comma-separated ? per key; for three keys the SQL becomes DELETE
                // FROM local_file WHERE md5 IN (?,?,?). An empty list appends no placeholders and
                // binds nothing.
                StringUtil.appendPlaceholders(stringBuilder, length);
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement stmt = database.compileStatement(sql);
                // Bind indices start at 1 and follow list iteration order, so the i-th key fills
                // the i-th placeholder.
                int i = 1;
                for (Object item : list) {
                    String md5 = (String) item;
                    stmt.bindString(i, md5);
                    i++;
                }
                // The statement is compiled and bound before the transaction begins; only its
                // execution runs inside it.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    // Marking success lets endTransaction commit; if executeUpdateDelete throws,
                    // this line is skipped and endTransaction rolls the delete back.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The statement is closed only after the transaction has ended, on both the
                    // success and the failure path.
                    stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertEvaluation(final LocalFile localFile, Continuation continuation) {
        // Writes one LocalFile through the INSERT OR REPLACE adapter inside an explicit
        // transaction and returns Unit once it has committed.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    localFileInserter.insert(localFile);
                    // Without this call endTransaction would roll the insert back.
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateBatch(final List list, Continuation continuation) {
        // Same delete pattern as insertBatch, applied to toc rows whose md5 is in the list.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = StringUtil.newStringBuilder();
                stringBuilder.append("DELETE from toc WHERE md5 IN (");
                int length = list.size();
                // For two keys the SQL becomes DELETE from toc WHERE md5 IN (?,?).
                StringUtil.appendPlaceholders(stringBuilder, length);
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement stmt = database.compileStatement(sql);

                int i = 1;
                for (Object item : list) {
                    String md5 = (String) item;
                    stmt.bindString(i, md5);
                    i++;
                }
                database.beginTransaction();

                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;

                } finally {
                    database.endTransaction();
                    stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteById(String id, Continuation continuation) {
        // The id is bound as the LIKE pattern itself, so any % or _ wildcards must already be in
        // the argument; with none it matches paths equal to id under SQLite's case-insensitive
        // ASCII LIKE.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT toc.path FROM toc WHERE toc.path LIKE ?", 1);
        query.bindString(1, id);

        // Cancelling the calling coroutine fires this signal, which aborts the running query.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        // false marks a plain read that does not go through the transaction executor; the query is
        // acquired outside the callable and released in its finally block, so it is used for
        // exactly one run.
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public List call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Sized to the cursor's row count; the list is empty when no path matches.
                    List result = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Only toc.path is selected, so column 0 is the path of each matching row.
                        String item = cursor.getString(0);

                        result.add(item);
                    }

                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object replaceEvaluation(final LocalFile localFile, final ArrayList list, final SortRecord sortRecord, Continuation continuation) {
        // Runs the interface's default implementation inside a transaction.
        return RoomDatabaseKt.withTransaction(database, new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object object) {
                // withTransaction supplies its own continuation to this block, and forwarding it
                // lets the default body suspend inside the transaction so all of its writes commit
                // or roll back together.
                return BookDaoImpl.this.insertBookWithTocs(localFile, list, sortRecord, (Continuation) object);
            }
        }, continuation);
    }

    @Override
    public Object updateLikeCount(String id, int index, Continuation continuation) {
        // Looks up one toc entry by md5 and index and attaches a history position only when a
        // history row shares both md5 and index; the LEFT JOIN keeps the entry when no such row
        // exists.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.md5, a.title, a.`index`, a.path, b.position FROM toc a LEFT JOIN history b ON a.md5 = b.md5 AND a.`index` = b.`index` WHERE a.md5 =? AND a.`index` = ?", 2);
        query.bindString(1, id);
        query.bindLong(2, index);

        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public TocWithHistory call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    TocWithHistory result = null;
                    // Only the first row is used; when no toc entry matches, the result stays
                    // null.
                    if (cursor.moveToFirst()) {
                        String item = cursor.getString(0);
                        String item_title = cursor.getString(1);
                        int item_index = cursor.getInt(2);
                        String item_path = cursor.getString(3);
                        String item_position = null;
                        // position is NULL when the join found no history row, and it stays null
                        // in the result rather than being read as a string.
                        if (!cursor.isNull(4)) {
                            item_position = cursor.getString(4);
                        }
                        result = new TocWithHistory(item, item_title, item_index, item_path, item_position);
                    }
                    return result;

                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteEvaluation(String path, Continuation continuation) {

        // Reads a toc row by exact path; with SELECT * the column order comes from the table, so
        // each index is looked up by name below.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM toc WHERE path = ?", 1);
        query.bindString(1, path);

        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public TocEntry call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {

                    // getColumnIndexOrThrow fails at once if a named column is absent from the
                    // result.
                    int columnIndexMd5 = CursorUtil.getColumnIndexOrThrow(cursor, "md5");
                    int columnIndexTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int columnIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
                    int columnIndexPath = CursorUtil.getColumnIndexOrThrow(cursor, "path");
                    int columnIndexIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "identifier");
                    int columnIndexParentId = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
                    int columnIndexLevel = CursorUtil.getColumnIndexOrThrow(cursor, "level");
                    int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");

                    TocEntry result = null;

                    // Only the first matching row becomes the result; no match gives null.
                    if (cursor.moveToFirst()) {

                        String item_md5;
                        item_md5 = cursor.getString(columnIndexMd5);
                        String item_title;
                        item_title = cursor.getString(columnIndexTitle);
                        int item_index;
                        item_index = cursor.getInt(columnIndexIndex);
                        String item_path;
                        item_path = cursor.getString(columnIndexPath);
                        long item_identifier;
                        item_identifier = cursor.getLong(columnIndexIdentifier);
                        long item_parentId;
                        item_parentId = cursor.getLong(columnIndexParentId);
                        long item_level;
                        item_level = cursor.getLong(columnIndexLevel);

                        result = new TocEntry(item_md5, item_title, item_index, item_path, item_identifier, item_parentId, item_level);

                        // The id column is carried in the progress field, the same field the toc
                        // adapter binds into id. Example: a row with id 12 yields getProgress()
                        // equal to 12.
                        result.setProgress(cursor.getInt(columnIndexId));
                    }

                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertMedals(final ArrayList list, Continuation continuation) {
        // Inserts each TocEntry in the list through the toc adapter inside one transaction, so
        // either all entries are written or, on an exception, none are.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // insert on an iterable reuses one compiled statement, rebinding and executing
                    // it once per element.
                    tocInserter.insert(list);
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteBatch(final List list, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = StringUtil.newStringBuilder();
                stringBuilder.append("DELETE FROM history WHERE md5 in (");
                int length = list.size();
                StringUtil.appendPlaceholders(stringBuilder, length);
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement stmt = database.compileStatement(sql);

                int i = 1;
                for (Object item : list) {
                    String md5 = (String) item;
                    stmt.bindString(i, md5);
                    i++;
                }

                database.beginTransaction();

                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object removeBatch(final List list, Continuation continuation) {
        // Runs the interface's default implementation inside a transaction.
        return RoomDatabaseKt.withTransaction(database, new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object object) {
                // The continuation from withTransaction is handed to deleteBooks, which forwards
                // it and the key list to the interface default body for removeBatch.
                return BookDaoImpl.this.deleteBooks(list, (Continuation) object);
            }
        }, continuation);
    }

    @Override
    public Object queryByUserId(String id, Continuation continuation) {

        // Joins the file with its history by md5; the LEFT JOIN keeps the file when no history row
        // exists, and history_index is then NULL.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.md5, a.file_name, a.episode_count, b.`index` AS history_index FROM local_file a LEFT JOIN history b ON a.md5 = b.md5 WHERE a.md5 =?", 1);

        query.bindString(1, id);

        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public LocalFileWithHistory call() {
                Cursor cursor = DBUtil.query(database, query, false, null);

                try {
                    LocalFileWithHistory result = null;
                    // If several history rows share the md5, only the first row returned is used;
                    // an unknown md5 gives null.
                    if (cursor.moveToFirst()) {
                        String item = cursor.getString(0);
                        String item_title = cursor.getString(1);
                        // Column 2 is episode_count, passed as the third constructor argument.
                        int item_index = cursor.getInt(2);

                        Integer item_history_index = null;
                        // A NULL history_index becomes a null Integer rather than 0, so a missing
                        // history row stays distinct from index 0.
                        if (!cursor.isNull(3)) {
                            item_history_index = cursor.getInt(3);
                        }

                        result = new LocalFileWithHistory(
                                item, item_title, item_index, item_history_index);
                    }

                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Flow observeByUserId(String id) {
        // Lists toc entries for one md5 with the history index joined on md5 alone, so each entry
        // appears once per history row of that md5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.md5, a.title, a.`index`, a.path, b.`index` as history_index FROM toc as a LEFT JOIN history b ON a.md5 = b.md5 WHERE a.md5 =?", 1);

        query.bindString(1, id);

        // The Flow re-runs the query whenever Room reports a change to either of these tables.
        final String[] tableNames = new String[]{"toc", "history"};

        // The callable runs once per emission, and the query acquired above is shared by every
        // run.
        return CoroutinesRoom.createFlow(database, false, tableNames, new Callable() {
            @Override
            public List call() {
                Cursor cursor = DBUtil.query(database, query, false, null);

                try {
                    List result = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String item = cursor.getString(0);
                        String item_title = cursor.getString(1);
                        int item_index = cursor.getInt(2);
                        String item_path = cursor.getString(3);
                        int item_history_index = cursor.getInt(4);

                        TocItem item_pair = new TocItem(item, item_title, item_index, item_path, item_history_index);

                        result.add(item_pair);
                    }

                    return result;
                } finally {
                    // Each run opens and closes its own cursor.
                    cursor.close();
                }
            }

            // The query is reused on every emission, so it is released only with the callable.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flow observeAll() {
        // The INNER JOIN on sort keeps only files that have a sort row, ordered by newest time
        // first; the LEFT JOIN on history adds the history index or NULL. Nothing is bound, so the
        // argument count is 0.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.md5, a.cover,a.file_name, a.episode_count, c.`index` as history_index FROM local_file a INNER JOIN sort b ON a.md5 = b.md5 LEFT JOIN history c ON a.md5 = c.md5 ORDER BY b.time DESC", 0);

        // All three joined tables are watched, so saving history or a sort row also re-emits the
        // list.
        final String[] tableNames = new String[]{"local_file", "sort", "history"};

        return CoroutinesRoom.createFlow(database, false, tableNames, new Callable() {
            @Override
            public List call() {
                Cursor cursor = DBUtil.query(database, query, false, null);

                try {

                    List result = new ArrayList(cursor.getCount());

                    while (cursor.moveToNext()) {
                        String item_md5;
                        item_md5 = cursor.getString(0);
                        String item_cover;
                        // cover and file_name are read as null when the column is NULL instead of
                        // calling getString on it.
                        if (cursor.isNull(1)) {
                            item_cover = null;
                        } else {
                            item_cover = cursor.getString(1);
                        }

                        String item_fileName;
                        if (cursor.isNull(2)) {
                            item_fileName = null;
                        } else {
                            item_fileName = cursor.getString(2);
                        }

                        int item_episodeCount;
                        item_episodeCount = cursor.getInt(3);

                        Integer item_historyIndex;
                        // No history row leaves history_index NULL, which maps to a null Integer.
                        if (cursor.isNull(4)) {
                            item_historyIndex = null;
                        } else {
                            item_historyIndex = cursor.getInt(4);
                        }

                        BookcaseLocalFile item = new BookcaseLocalFile(item_md5, item_cover, item_fileName, item_episodeCount, item_historyIndex);

                        result.add(item);
                    }

                    return result;
                } finally {
                    cursor.close();
                }
            }

            // The query is reused on every emission, so it is released only with the callable.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flow observeSummary() {
        // Uses the same sort filter and newest-first order as observeAll, without the history
        // join, and returns each file's path.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.md5, a.cover,a.file_name, a.path FROM local_file a INNER JOIN sort b ON a.md5 = b.md5 ORDER BY b.time DESC", 0);

        // history is not joined, so history writes do not re-run this query.
        final String[] tableNames = new String[]{"local_file", "sort"};

        return CoroutinesRoom.createFlow(database, false, tableNames, new Callable() {
            @Override
            public List call() {
                Cursor cursor = DBUtil.query(database, query, false, null);

                try {

                    List result = new ArrayList(cursor.getCount());

                    while (cursor.moveToNext()) {
                        String item_md5;
                        item_md5 = cursor.getString(0);
                        String item_cover;
                        if (cursor.isNull(1)) {
                            item_cover = null;
                        } else {
                            item_cover = cursor.getString(1);
                        }
                        String item_fileName;
                        if (cursor.isNull(2)) {
                            item_fileName = null;
                        } else {
                            item_fileName = cursor.getString(2);
                        }
                        String item_path;
                        // path is read without a null check, unlike cover and file_name above.
                        item_path = cursor.getString(3);

                        BookSummary item = new BookSummary(item_md5, item_cover, item_fileName, item_path);
                        result.add(item);
                    }

                    return result;
                } finally {
                    cursor.close();
                }
            }

            // The query is reused on every emission, so it is released only with the callable.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object saveReply(final SortRecord sortRecord, Continuation continuation) {
        // Writes or replaces one sort row inside a transaction; observeAll and observeSummary
        // watch sort, so both re-emit once this commits.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();

                try {
                    sortInserter.insert(sortRecord);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;

                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object cleanupBatch(final List list, Continuation continuation) {
        // Same delete pattern as insertBatch, applied to sort rows whose md5 is in the list; files
        // losing their sort row drop out of observeAll and observeSummary.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = StringUtil.newStringBuilder();
                stringBuilder.append("DELETE from sort WHERE md5 IN (");
                int length = list.size();
                StringUtil.appendPlaceholders(stringBuilder, length);
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement stmt = database.compileStatement(sql);

                int i = 1;

                for (Object item : list) {
                    String md5 = (String) item;
                    stmt.bindString(i, md5);
                    i++;
                }

                database.beginTransaction();

                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    stmt.close();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearByKey(String md5, Continuation continuation) {

        // EXISTS yields a single row holding 1 if any local_file row has this md5, else 0; the
        // query only reads and deletes nothing.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM local_file WHERE md5 = ?)", 1);

        query.bindString(1, md5);

        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public Boolean call() {
                Cursor cursor = DBUtil.query(database, query, false, null);

                try {
                    // Starts false and is overwritten from the single row when the cursor has one.
                    Boolean result = Boolean.FALSE;
                    if (cursor.moveToFirst()) {
                        int i = cursor.getInt(0);
                        // Any non-zero value counts as true; for example, 1 gives true and 0 gives
                        // false.
                        boolean exists = (i != 0);
                        result = exists;
                    }
                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object saveConfig(final ReadingHistory readingHistory, Continuation continuation) {
        // Writes or replaces one history row inside a transaction; observeByUserId and observeAll
        // watch history and re-run after this commits.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();

                try {
                    historyInserter.insert(readingHistory);
                    database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Hands the key list to the interface default body for removeBatch with this DAO as receiver;
     * removeBatch calls this only from inside withTransaction.
     */
    private Object deleteBooks(List keys, Continuation continuation) {
        return EvaluationDao.DefaultImpls.removeBatch(this, keys, continuation);
    }

    private Object insertBookWithTocs(LocalFile book, ArrayList tocs, SortRecord sort, Continuation continuation) {
        // Hands the file, its toc entries and its sort record to the interface default body for
        // replaceEvaluation; replaceEvaluation calls this only from inside withTransaction.
        return EvaluationDao.DefaultImpls.replaceEvaluation(this, book, tocs, sort, continuation);
    }

    /**
     * Returns the shared immutable empty list from Collections, so adding to it throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
