package com.sysato.comic.search.db;

import V.g_2;
import V.r_2;
import V.t_2;

import Z.h_2;

import app.search.history.SearchDao;
import app.search.history.SearchDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema for the single table search_table, keyed by word. Each word can appear only once.
 */
public final class SearchHistoryDatabase_Impl extends SearchHistoryDatabase {
    /**
     * Volatile, so a thread that skips the lock sees the fully built DAO.
     */
    private volatile SearchDao searchHistoryDao;

    @Override // com.sysato.comic.search.db.SearchHistoryDatabase
    public SearchDao getSearchDao() {
        SearchDao searchDao;
        if (this.searchHistoryDao != null) {
            return this.searchHistoryDao;
        }
        synchronized (this) {
            if (this.searchHistoryDao == null) {
                this.searchHistoryDao = new SearchDaoImpl(this);
            }
            searchDao = this.searchHistoryDao;
        }
        return searchDao;
    }

    @Override
    protected androidx.room.d_2 g() {
        HashMap hashMap = new HashMap(0);
        // search_table is the only table name given. It must match the table created and validated
        // below.
        return new androidx.room.d_2(this, hashMap, new HashMap(0), "search_table");
    }

    @Override
    protected h_2 h(g_2 configuration) {
        t_2 openHelper = new t_2(configuration, new t_2.b_2(1) {
            @Override
            public void a(Z.g_2 supportDatabase) {
                // word is the primary key, so a row for an existing word conflicts instead of
                // adding a second row.
                supportDatabase.E("CREATE TABLE IF NOT EXISTS `search_table` (`word` TEXT NOT NULL, `timeStamps` INTEGER NOT NULL, PRIMARY KEY(`word`))");
                supportDatabase.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to the helper below. Change both
                // together whenever the schema changes.
                supportDatabase.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2c717977f0d0b7dca8955993937f155')");
            }

            @Override
            public void b(Z.g_2 supportDatabase) {
                // Drops the table before any callbacks run, so callbacks see a database without
                // search_table.
                supportDatabase.E("DROP TABLE IF EXISTS `search_table`");
                // A null h means no callbacks run.
                if (SearchHistoryDatabase_Impl.this.h != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((r_2.b_2) it.next()).b(supportDatabase);
                    }
                }
            }

            @Override
            public void c(Z.g_2 supportDatabase) {
                if (SearchHistoryDatabase_Impl.this.h != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((r_2.b_2) it.next()).a(supportDatabase);
                    }
                }
            }

            @Override
            public void d(Z.g_2 supportDatabase) {
                // Stored before x is called and before callbacks run, so both see the open
                // database.
                SearchHistoryDatabase_Impl.this.a = supportDatabase;
                SearchHistoryDatabase_Impl.this.x(supportDatabase);
                if (SearchHistoryDatabase_Impl.this.h != null) {
                    Iterator it = SearchHistoryDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((r_2.b_2) it.next()).c(supportDatabase);
                    }
                }
            }

            @Override
            public void e(Z.g_2 supportDatabase) {
            }

            @Override
            public void f(Z.g_2 supportDatabase) {
                X.b_2.b(supportDatabase);
            }

            @Override
            public t_2.c_2 g(Z.g_2 supportDatabase) {
                HashMap hashMap = new HashMap(2);
                hashMap.put("word", new X.f_2.a_2("word", "TEXT", true, 1, null, 1));
                hashMap.put("timeStamps", new X.f_2.a_2("timeStamps", "INTEGER", true, 0, null, 1));
                X.f_2 expectedTable = new X.f_2("search_table", hashMap, new HashSet(0), new HashSet(0));
                X.f_2 foundTable = X.f_2.a(supportDatabase, "search_table");
                if (expectedTable.equals(foundTable)) {
                    return new t_2.c_2(true, null);
                }
                // On a mismatch, the message lists both table descriptions for diagnosis.
                return new t_2.c_2(false, "search_table(com.sysato.comic.search.db.SearchHistoryItem).\n Expected:\n" + expectedTable + "\n Found:\n" + foundTable);
            }
        }, "e2c717977f0d0b7dca8955993937f155", "f92f639647cdbc44a6d7e82c5906bbf3");
        h_2.b_2 helperConfiguration = h_2.b_2.a(configuration.a).d(configuration.b).c(openHelper).b();
        return configuration.c.a(helperConfiguration);
    }

    @Override
    protected Map q() {
        // Maps each DAO class to the converters it needs. A DAO missing from this map gets no
        // entry.
        HashMap hashMap = new HashMap();
        hashMap.put(SearchDao.class, SearchDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public List j(Map map) {
        // Returns a new empty list on every call, whatever map is passed.
        return new ArrayList();
    }

    @Override
    public Set p() {
        return new HashSet();
    }
}
