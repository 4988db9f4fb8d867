package com.bravovio.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.bravovio.web.annotations.ExtraData;
import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MaxId;
import com.bravovio.web.annotations.MemoryCache;
import com.bravovio.web.annotations.PageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.annotations.PageTotalCount;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.context.AppContext;

/**
 * The caches behind WebTasks, chosen by the annotations of a result class: results kept in
 * memory by request ({@link MemoryCache}), paged results gathered page by page ({@link PageCache},
 * {@link ExtraPageCache}) and the last answer kept on disk ({@link LocalCache}).
 */
final class ResultStore {
    private static final String PAGE_KEY = "page";
    private static final String MAX_ID_KEY = "max_id";

    /** The state kept for one request of one class. */
    private static final class Entry {
        Object result;
        long time;
        ArrayList items;
        int pages;
        boolean hasMore;
        int totalCount;
        Object extraData;
    }

    private static final Map<String, Entry> entries = new HashMap<>();

    private ResultStore() {
    }

    private static String entryKey(Class cls, String key) {
        return (cls != null ? cls.getName() : "") + "|" + key;
    }

    private static synchronized Entry get(Class cls, String key) {
        return cls == null || key == null ? null : entries.get(entryKey(cls, key));
    }

    static synchronized void clear(Class cls, String key) {
        if (cls != null && key != null) {
            entries.remove(entryKey(cls, key));
        }
    }

    static PagingMode getPagingMode(Class cls) {
        if (cls == null) {
            return PagingMode.NONE;
        }
        PageCache pageCache = (PageCache) cls.getAnnotation(PageCache.class);
        if (pageCache != null) {
            return pageCache.paging_mode();
        }
        return cls.isAnnotationPresent(ExtraPageCache.class) ? PagingMode.PAGING : PagingMode.NONE;
    }

    static String getPageKey(Class cls) {
        return getPagingMode(cls) == PagingMode.PAGING ? PAGE_KEY : null;
    }

    static String getMaxIdKey(Class cls) {
        return getPagingMode(cls) == PagingMode.MAX_ID ? MAX_ID_KEY : null;
    }

    /** The number of the next page: the pages gathered so far, or -1 with none. */
    static int getPage(Class cls, String key) {
        Entry entry = get(cls, key);
        return entry != null && entry.items != null ? entry.pages : -1;
    }

    /** The largest {@link MaxId} of the items gathered so far, or -1 with none. */
    static synchronized int getMaxId(Class cls, String key) {
        Entry entry = get(cls, key);
        int maxId = -1;
        if (entry == null || entry.items == null) {
            return maxId;
        }
        for (Object item : entry.items) {
            Field field = item != null ? findField(item.getClass(), MaxId.class) : null;
            if (field != null) {
                try {
                    maxId = Math.max(maxId, ((Number) field.get(item)).intValue());
                } catch (Exception ignored) {
                }
            }
        }
        return maxId;
    }

    /** The kept result of a request (the gathered items for a paged class), or null. */
    static Object getCached(Class cls, String key) {
        Entry entry = get(cls, key);
        if (entry == null) {
            return null;
        }
        if (entry.items != null) {
            return entry.items;
        }
        MemoryCache memoryCache = (MemoryCache) cls.getAnnotation(MemoryCache.class);
        if (memoryCache == null) {
            return null;
        }
        int invalidTime = memoryCache.invalid_time();
        if (invalidTime > 0 && System.currentTimeMillis() - entry.time > invalidTime * 1000L) {
            clear(cls, key);
            return null;
        }
        return entry.result;
    }

    static boolean hasMore(Class cls, String key) {
        Entry entry = get(cls, key);
        return entry != null && entry.hasMore;
    }

    static int getTotalCount(Class cls, String key) {
        Entry entry = get(cls, key);
        return entry != null ? entry.totalCount : 0;
    }

    static Object getExtraData(Class cls, String key) {
        Entry entry = get(cls, key);
        return entry != null ? entry.extraData : null;
    }

    /**
     * Keeps a fresh result. A paged class gets the page's items added to those gathered for the
     * request, and the gathered list is returned in place of the result.
     */
    static synchronized Object putResult(Class cls, String key, Object result) {
        if (cls == null || key == null || result == null) {
            return result;
        }
        String entryKey = entryKey(cls, key);
        Entry entry = entries.get(entryKey);
        if (getPagingMode(cls) != PagingMode.NONE) {
            if (entry == null || entry.items == null) {
                entry = new Entry();
                entry.items = new ArrayList();
                entries.put(entryKey, entry);
            }
            int before = entry.items.size();
            addItems(entry.items, readField(result, PageData.class));
            entry.pages++;
            Object total = readField(result, PageTotalCount.class);
            entry.totalCount = total instanceof Number ? ((Number) total).intValue() : entry.items.size();
            entry.hasMore = entry.items.size() > before
                    && (!(total instanceof Number) || entry.items.size() < entry.totalCount);
            entry.extraData = readField(result, ExtraData.class);
            entry.time = System.currentTimeMillis();
            return entry.items;
        }
        if (cls.isAnnotationPresent(MemoryCache.class)) {
            entry = new Entry();
            entry.result = result;
            entry.time = System.currentTimeMillis();
            entries.put(entryKey, entry);
        }
        return result;
    }

    private static void addItems(ArrayList items, Object page) {
        if (page instanceof Collection) {
            items.addAll((Collection) page);
        } else if (page != null && page.getClass().isArray()) {
            for (int i = 0, n = Array.getLength(page); i < n; ++i) {
                items.add(Array.get(page, i));
            }
        }
    }

    private static Field findField(Class cls, Class annotation) {
        for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static Object readField(Object result, Class annotation) {
        Field field = findField(result.getClass(), annotation);
        try {
            return field != null ? field.get(result) : null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static SharedPreferences localStore() {
        return AppContext.getApplication().getSharedPreferences("web_local_cache", Context.MODE_PRIVATE);
    }

    /** Stores the body of the last answer of a {@link LocalCache} class. */
    static void saveData(Class cls, String data) {
        if (cls == null || !cls.isAnnotationPresent(LocalCache.class)) {
            return;
        }
        localStore().edit().putString(cls.getName(), data).apply();
    }

    /** The stored answer of a {@link LocalCache} class, parsed, or null. */
    static Object load(Class cls) {
        if (cls == null || !cls.isAnnotationPresent(LocalCache.class)) {
            return null;
        }
        String data = localStore().getString(cls.getName(), null);
        return TextUtils.isEmpty(data) ? null : JSON.parseObject(data, cls);
    }

    /** A {@link LocalCache} class has nothing usable stored until a first answer is saved. */
    static boolean isExpired(Class cls) {
        return cls == null || !cls.isAnnotationPresent(LocalCache.class)
                || TextUtils.isEmpty(localStore().getString(cls.getName(), null));
    }
}
