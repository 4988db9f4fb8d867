/*
 * Caches host lookup results as a static map from lowercase hostname to list, shared by all
 * callers and guarded by one read-write lock. Entries count as valid only until expiresAt, and the
 * first check after that time clears the whole map.
 */
package com.bravovio.web;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 短时间缓存解析结果
 */
public abstract class HostRuleCache
{
    private static final HashMap cache = new HashMap();
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();
    private static long expiresAt;

    // 缓存过期时清空并返回 false
    private static boolean hasValidEntries()
    {
        lock.readLock().lock();
        final HashMap map = cache;
        if (map.isEmpty())
        {
            lock.readLock().unlock();
            return false;
        }

        // Expiry needs the write lock, and a ReentrantReadWriteLock read lock cannot be upgraded,
        // so the read lock is released first; taking the write lock while holding it would
        // deadlock this thread.
        if (System.currentTimeMillis() >= expiresAt)
        {
            lock.readLock().unlock();
            lock.writeLock().lock();
            map.clear();
            lock.writeLock().unlock();
            return false;
        }
        lock.readLock().unlock();
        return true;
    }

    public static List getCachedList(String hostname)
    {
        if (TextUtils.isEmpty(hostname) || !hasValidEntries())
            return null;

        lock.readLock().lock();
        // Keys are looked up in lowercase, so "Example.COM" finds the entry stored as
        // "example.com".
        List list = (List) cache.get(hostname.toLowerCase());
        lock.readLock().unlock();
        return list;
    }
}
