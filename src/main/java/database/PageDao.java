/*
 * Declares storing, listing by session and pruning of PageRecord rows.
 */
package database;

import java.util.List;

import reading.session.PageRecord;

public interface PageDao {

    abstract void insert(PageRecord pageRecord);

    List<PageRecord> getPagesBySession(int sessionId);

    void deleteBefore(int sessionId);
}
