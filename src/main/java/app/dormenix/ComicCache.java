/*
 * Keeps recent comic detail results in a static SparseArray keyed by comic id, with every access
 * guarded by one lock. put replaces any entry for the same id and drops the entry at index 0 once
 * more than 20 are held. getCached returns an entry only while it is under an hour old and removes
 * it otherwise. isCached is true only for a live entry with non-null data.
 */
package app.dormenix;

import android.util.SparseArray;

import com.sysato.comic.models.ComicDetailResult;

public abstract class ComicCache {

    private static final SparseArray CACHE = new SparseArray();

    private static final Object LOCK = new Object();

    /**
     * Goes through getCached, so checking an expired entry also removes it.
     */
    public static boolean isCached(int comic_id) {
        ComicDetailResult getresult = getCached(comic_id);
        return (getresult == null || getresult.data == null) ? false : true;
    }

    public static void clearAll() {
        synchronized (LOCK) {
            CACHE.clear();
        }
    }

    public static ComicDetailResult getCached(int comic_id) {
        synchronized (LOCK) {
            SparseArray sparseArray = CACHE;
            ComicDetailResult getResult = (ComicDetailResult) sparseArray.get(comic_id, null);
            if (getResult == null) {
                return null;
            }
            // Entries expire one hour after their timestamp (in seconds).
            if (System.currentTimeMillis() / 1000 - getResult.timestamp < 3600) {
                return getResult;
            } else {
                sparseArray.remove(comic_id);
                return null;
            }
        }
    }

    public static void put(ComicDetailResult putResult) {
        synchronized (LOCK) {
            ComicDetailResult.ComicDetail comicDetailData;
            if (putResult == null || (comicDetailData = putResult.data) == null) {
                return;
            }
            SparseArray sparseArray = CACHE;
            // Removing first means a re-put of the same id does not count toward the size check.
            sparseArray.remove(comicDetailData.id);
            // Keep the cache small by dropping the entry at the first index.
            if (sparseArray.size() > 20) {
                // SparseArray keeps keys in ascending order, so index 0 holds the lowest comic id,
                // not the oldest entry.
                sparseArray.removeAt(0);
            }
            ComicDetailResult.ComicDetail comicDetailData2 = putResult.data;
            sparseArray.put(comicDetailData2.id, putResult);
        }
    }
}
