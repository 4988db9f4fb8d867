/*
 * Declares insertion and reading of PageSession rows, including the newest one.
 */
package database;

import java.util.List;

import reading.session.PageSession;

public interface SessionDao {

    abstract void insertSession(PageSession pageSession);

    List<PageSession> getAll();

    PageSession getLatestSession();
}
