package com.sysato.comic.usetime;

import V.g_2;
import V.r_2;
import V.t_2;

import Z.h_2;

import usetimedao.UseTimeRecordDao;
import usetimedao.UseTimeRecordDao_Impl;
import usetimedao.UseTimeSessionDao;
import usetimedao.UseTimeSessionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema for UseTimeRecord and UseTimeSession. The record's session_id is a plain column with no
 * foreign key to UseTimeSession.
 */
public final class UseTimeDatabase_Impl extends UseTimeDatabase {
    /**
     * Volatile, so the unlocked reads in the getters see fully built DAOs.
     */
    private volatile UseTimeRecordDao useTimeRecordDao;
    private volatile UseTimeSessionDao useTimeSessionDao;

    @Override // com.sysato.comic.usetime.UseTimeDatabase
    public UseTimeRecordDao getUseTimeRecordDao() {
        UseTimeRecordDao useTimeRecordDao;
        if (this.useTimeRecordDao != null) {
            return this.useTimeRecordDao;
        }
        synchronized (this) {
            if (this.useTimeRecordDao == null) {
                this.useTimeRecordDao = new UseTimeRecordDao_Impl(this);
            }
            useTimeRecordDao = this.useTimeRecordDao;
        }
        return useTimeRecordDao;
    }

    @Override // com.sysato.comic.usetime.UseTimeDatabase
    public UseTimeSessionDao getCounterDao() {
        UseTimeSessionDao useTimeSessionDao;
        if (this.useTimeSessionDao != null) {
            return this.useTimeSessionDao;
        }
        synchronized (this) {
            if (this.useTimeSessionDao == null) {
                this.useTimeSessionDao = new UseTimeSessionDao_Impl(this);
            }
            useTimeSessionDao = this.useTimeSessionDao;
        }
        return useTimeSessionDao;
    }

    @Override
    protected androidx.room.d_2 g() {
        HashMap hashMap = new HashMap(0);
        // The table names listed here must match those created and validated below.
        return new androidx.room.d_2(this, hashMap, new HashMap(0), "UseTimeRecord", "UseTimeSession");
    }

    @Override
    protected h_2 h(g_2 configuration) {
        t_2 openHelper = new t_2(configuration, new t_2.b_2(1) {
            @Override
            public void a(Z.g_2 supportDatabase) {
                // id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. Both time
                // columns are NOT NULL integers.
                supportDatabase.E("CREATE TABLE IF NOT EXISTS `UseTimeRecord` (`page_key` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `session_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportDatabase.E("CREATE TABLE IF NOT EXISTS `UseTimeSession` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                supportDatabase.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to the helper below. Change both
                // together whenever either table changes.
                supportDatabase.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2e7f10fbd39b1d883ccc46ca357037e7')");
            }

            @Override
            public void b(Z.g_2 supportDatabase) {
                // Drops both tables before any callbacks run.
                supportDatabase.E("DROP TABLE IF EXISTS `UseTimeRecord`");
                supportDatabase.E("DROP TABLE IF EXISTS `UseTimeSession`");
                if (UseTimeDatabase_Impl.this.h != null) {
                    Iterator it = UseTimeDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((r_2.b_2) it.next()).b(supportDatabase);
                    }
                }
            }

            @Override
            public void c(Z.g_2 supportDatabase) {
                if (UseTimeDatabase_Impl.this.h != null) {
                    Iterator it = UseTimeDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((r_2.b_2) it.next()).a(supportDatabase);
                    }
                }
            }

            @Override
            public void d(Z.g_2 supportDatabase) {
                // Stored before x is called and before callbacks run, so both see the open
                // database.
                UseTimeDatabase_Impl.this.a = supportDatabase;
                UseTimeDatabase_Impl.this.x(supportDatabase);
                if (UseTimeDatabase_Impl.this.h != null) {
                    Iterator it = UseTimeDatabase_Impl.this.h.iterator();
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

            // Validates UseTimeRecord first and returns on its first mismatch, so UseTimeSession
            // is checked only when the record table matches.
            @Override
            public t_2.c_2 g(Z.g_2 supportDatabase) {
                HashMap hashMap = new HashMap(5);
                hashMap.put("page_key", new X.f_2.a_2("page_key", "TEXT", true, 0, null, 1));
                hashMap.put("start_time", new X.f_2.a_2("start_time", "INTEGER", true, 0, null, 1));
                hashMap.put("end_time", new X.f_2.a_2("end_time", "INTEGER", true, 0, null, 1));
                hashMap.put("session_id", new X.f_2.a_2("session_id", "INTEGER", true, 0, null, 1));
                // id is the only primary-key column, at position 1. The other four have position
                // 0.
                hashMap.put("id", new X.f_2.a_2("id", "INTEGER", true, 1, null, 1));
                X.f_2 expectedRecordTable = new X.f_2("UseTimeRecord", hashMap, new HashSet(0), new HashSet(0));
                X.f_2 foundRecordTable = X.f_2.a(supportDatabase, "UseTimeRecord");
                if (!expectedRecordTable.equals(foundRecordTable)) {
                    return new t_2.c_2(false, "UseTimeRecord(com.sysato.comic.usetime.entities.UseTimeRecord).\n Expected:\n" + expectedRecordTable + "\n Found:\n" + foundRecordTable);
                }
                HashMap hashMap2 = new HashMap(1);
                // session_id is both the primary key and the only column of UseTimeSession.
                hashMap2.put("session_id", new X.f_2.a_2("session_id", "INTEGER", true, 1, null, 1));
                X.f_2 expectedSessionTable = new X.f_2("UseTimeSession", hashMap2, new HashSet(0), new HashSet(0));
                X.f_2 foundSessionTable = X.f_2.a(supportDatabase, "UseTimeSession");
                if (expectedSessionTable.equals(foundSessionTable)) {
                    return new t_2.c_2(true, null);
                }
                return new t_2.c_2(false, "UseTimeSession(com.sysato.comic.usetime.entities.UseTimeSession).\n Expected:\n" + expectedSessionTable + "\n Found:\n" + foundSessionTable);
            }
        }, "2e7f10fbd39b1d883ccc46ca357037e7", "c0ddbb7e1733d0dcda57fa2b60ad8d00");
        h_2.b_2 helperConfiguration = h_2.b_2.a(configuration.a).d(configuration.b).c(openHelper).b();
        return configuration.c.a(helperConfiguration);
    }

    @Override
    protected Map q() {
        // One entry per DAO. A DAO added to this database needs its own entry here.
        HashMap hashMap = new HashMap();
        hashMap.put(UseTimeRecordDao.class, UseTimeRecordDao_Impl.getRequiredConverters());
        hashMap.put(UseTimeSessionDao.class, UseTimeSessionDao_Impl.getRequiredConverters());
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
