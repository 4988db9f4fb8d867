/*
 * Keeps an in-memory, per-comic list of episode objects, shared through static state that every
 * method guards with one lock, and decides whether a given episode may be read. Data enters
 * through mergeEpisodes, which updates known episodes in place by id, appends new ones, trims the
 * list to 500 entries unless the comic is protected, and stores it in a map capped at 4 comics.
 * Readers look episodes up by id, by index or by an index range. The load and get methods answer
 * from the cache when the range is complete and otherwise fetch from the network, merge, and read
 * the cache again. Lists returned by getCache are the live stored lists, so changes to them change
 * the cache.
 */
package app.dormenix;

import android.content.Context;
import android.util.SparseArray;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.bravovio.comic.base.model.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Iterator;

import app.account2.UserSession;
import app.comic.util2.NumberFormatter;
import episodes.EpisodeListCallback;

/**
 * 章节缓存管理器
 *
 * <p>使用 SparseArray 按漫画ID缓存章节列表，最多同时缓存 4 部漫画。
 * <p>每部漫画的章节列表上限为 500 条：超出时从列表头部删除；受保护的漫画不参与收缩。
 * <p>支持仅从本地获取 / 从远端补齐 / 单集加载等多种获取方式。
 */
public abstract class EpisodeCache {
    /**
     * Maps comic id to the live ArrayList of Episode objects for that comic; putCache keeps at
     * most 4 entries.
     */
    private static final SparseArray episodeCache = new SparseArray<>();
    /**
     * Comic ids exempt from trimming. Duplicates are kept, so an id added twice must be released
     * twice before trimming applies to it again.
     */
    private static final ArrayList protectedIds = new ArrayList<>();
    /**
     * Single monitor guarding both collections and every cached list; the lookup in getCache and
     * the edit that follows take it separately.
     */
    private static final Object lock = new Object();

    /**
     * Drops every cached list and every protection mark together.
     */
    public static void clearAll() {
        synchronized (lock) {
            episodeCache.clear();
            protectedIds.clear();
        }
    }

    /**
     * Removes only the first episode whose index matches; other entries with the same index stay
     * in the list.
     */
    public static void removeEpisode(int comicId, int chapterIndex) {
        ArrayList episodeList = getCache(comicId);
        if (episodeList == null) {
            return;
        }
        synchronized (lock) {
            ComicDetailEpisodesResult.Episode target = null;
            int i = 0;
            while (true) {
                if (i >= episodeList.size()) {
                    break;
                }
                if (((ComicDetailEpisodesResult.Episode) episodeList.get(i)).index == chapterIndex) {
                    target = (ComicDetailEpisodesResult.Episode) episodeList.get(i);
                    break;
                }
                i++;
            }
            if (target != null) {
                episodeList.remove(target);
            }
        }
    }

    /**
     * A null or empty argument does nothing; each id is removed from the map on its own, and
     * protection marks stay in place.
     */
    public static void removeCaches(int... comicIds) {
        if (comicIds == null || comicIds.length <= 0) {
            return;
        }
        for (int comicId : comicIds) {
            removeCache(comicId);
        }
    }

    /**
     * Wraps the episode in a one-element array so it goes through the same merge, trim and index
     * rules as a batch.
     */
    public static void addEpisode(int comicId, ComicDetailEpisodesResult.Episode ep) {
        mergeEpisodes(comicId, new ComicDetailEpisodesResult.Episode[]{ep});
    }

    /**
     * Mutates both sides: known episodes get fresh fields copied in, and each passed episode gets
     * its index overwritten, so callers reading newEpisodes afterwards see the cached index.
     */
    public static void mergeEpisodes(int comicId, ComicDetailEpisodesResult.Episode[] newEpisodes) {
        if (newEpisodes == null) {
            return;
        }
        // A comic not yet cached starts from an empty list, which putCache stores at the end.
        ArrayList cached = getCache(comicId);
        if (cached == null) {
            cached = new ArrayList();
        }
        synchronized (lock) {
            ArrayList toAppend = new ArrayList();
            // Each new episode is matched only against the cached list, not against earlier
            // entries of the same batch, so an id repeated within one batch is appended once per
            // occurrence.
            for (ComicDetailEpisodesResult.Episode fresh : newEpisodes) {
                boolean merged = false;
                Iterator it = cached.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ComicDetailEpisodesResult.Episode old = (ComicDetailEpisodesResult.Episode) it.next();
                        if (isSameEpisode(old, fresh)) {
                            old.title = fresh.title;
                            old.likeCount = fresh.likeCount;
                            old.watchCount = fresh.watchCount;
                            old.imgUrl = fresh.imgUrl;
                            old.createdAt = fresh.createdAt;
                            old.size = fresh.size;
                            old.likeStatus = fresh.likeStatus;
                            old.word = fresh.word;
                            old.is18Prohibition = fresh.is18Prohibition;
                            old.feeInfo = fresh.feeInfo;
                            old.urgeMoreInfo = fresh.urgeMoreInfo;
                            // The stored index is kept, and the fresh object is aligned to it so
                            // it matches the cached entry.
                            fresh.index = old.index;
                            int newDownloadState = fresh.downloadState;
                            // A download state of -1 in the fresh data leaves the cached state
                            // unchanged.
                            if (newDownloadState != -1) {
                                old.downloadState = newDownloadState;
                            }
                            merged = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!merged) {
                    toAppend.add(fresh);
                }
            }
            // Trims before appending so that room is made for exactly the number of episodes about
            // to be added.
            trimCache(comicId, cached, toAppend.size());
            // Appending also adds one to each new episode's index, e.g. a fresh index of 0 is
            // stored as 1.
            appendEpisodes(cached, toAppend);
            // Stores the list again even when it was already cached, which can evict another comic
            // if this one was new.
            putCache(comicId, cached);
        }
    }

    /**
     * Only the first episode with this id that has fee data is updated; episodes without fee data
     * are skipped.
     */
    public static void setExpireAt(int comicId, int episodeId, long endTime) {
        ArrayList list = getCache(comicId);
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) it.next();
                    if (ep != null && ep.id == episodeId && ep.feeInfo != null) {
                        ep.feeInfo.endTime = endTime;
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * With no ids, every episode that has fee data gets status true; otherwise only the first
     * match for each id does.
     */
    public static void unlockEpisodes(int comicId, int... episodeIds) {
        ArrayList list = getCache(comicId);
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            if (episodeIds == null || episodeIds.length == 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) it.next();
                    if (ep != null && ep.feeInfo != null) {
                        ep.feeInfo.status = true;
                    }
                }
            } else {
                for (int episodeId : episodeIds) {
                    Iterator it2 = list.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            ComicDetailEpisodesResult.Episode ep2 = (ComicDetailEpisodesResult.Episode) it2.next();
                            if (ep2 != null && ep2.id == episodeId && ep2.feeInfo != null) {
                                ep2.feeInfo.status = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing the key first means storing an already cached comic never evicts another one. With
     * 4 comics cached and a fifth stored, one is dropped, leaving 3 before the put brings the
     * count back to 4.
     */
    private static void putCache(int comicId, ArrayList list) {
        synchronized (lock) {
            episodeCache.remove(comicId);
            // 超过容量时丢弃最早的一部漫画
            if (episodeCache.size() > 3) {
                // SparseArray keeps its keys sorted, so index 0 is the entry with the smallest
                // comic id.
                episodeCache.removeAt(0);
            }
            episodeCache.put(comicId, list);
        }
    }

    /**
     * Adding an id that is already present adds a second entry rather than being ignored.
     */
    public static void addProtected(int comicId) {
        synchronized (lock) {
            protectedIds.add(Integer.valueOf(comicId));
        }
    }

    /**
     * Changes the index of each appended episode object in place before adding it.
     */
    private static void appendEpisodes(ArrayList list, ArrayList newEpisodes) {
        synchronized (lock) {
            Iterator it = newEpisodes.iterator();
            while (it.hasNext()) {
                ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) it.next();
                ep.index++;
                list.add(ep);
            }
        }
    }

    /**
     * Removes one protection entry, then trims the list back to 500 right away. The trim does
     * nothing if another entry for the id remains.
     */
    public static void releaseProtected(int comicId) {
        synchronized (lock) {
            protectedIds.remove(Integer.valueOf(comicId));
        }
        trimCache(comicId, getCache(comicId), 0);
    }

    private static boolean isUnlocked(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        return feeInfo.status;
    }

    /**
     * A list counts as complete only when it is non-null and no episode in it has id -1.
     */
    private static boolean isComplete(ArrayList list) {
        if (list == null) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((ComicDetailEpisodesResult.Episode) it.next()).id == -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean canRead(Context context, ComicDetailEpisodesResult.Episode ep) {
        return checkAccess(context, ep, true);
    }

    /**
     * Null episodes are denied and episodes without fee data are allowed. With showToast true, an
     * expiry time still in the future grants access before the fee type is checked.
     */
    public static boolean checkAccess(Context ctx, ComicDetailEpisodesResult.Episode ep, boolean showToast) {
        if (ep == null) {
            return false;
        }
        ComicDetailEpisodesResult.Episode.FeeInfo fi = ep.feeInfo;
        if (fi == null) {
            return true;
        }
        // endTime is compared in seconds. When showToast is false this time window is skipped and
        // only the fee type decides.
        if (showToast && fi.endTime > System.currentTimeMillis() / 1000) {
            if (!ep.feeInfo.status) {
                ToastUtils.showShort(formatRemaining(ctx, Long.valueOf(ep.feeInfo.endTime)));
            }
            return true;
        }
        // Fee types 3 and 5 use the same checks. Type 4 depends only on status, and type 6 or any
        // unlisted type is denied.
        switch (ep.feeInfo.feeType) {
            case 1:
                return isFreeOrUnlocked(ep.feeInfo);
            case 2:
                return isAccessibleByPlan(ep.feeInfo);
            case 3:
                return isAccessibleByVip(ep.feeInfo);
            case 4:
                return isUnlocked(ep.feeInfo);
            case 5:
                return isAccessibleByLogin(ep.feeInfo);
            case 6:
            default:
                return false;
            case 7:
                return isAccessibleByTrial(ep.feeInfo);
        }
    }

    /**
     * Compares the number of cached entries, not their index values, with chapterIndex. A missing
     * or empty list gives false.
     */
    public static boolean hasEnoughEpisodes(int comicId, int chapterIndex) {
        ArrayList list = getCache(comicId);
        return (list == null || list.size() == 0 || list.size() < chapterIndex) ? false : true;
    }

    private static boolean isProtected(int comicId) {
        return protectedIds.contains(Integer.valueOf(comicId));
    }

    private static boolean isFreeOrUnlocked(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        return feeInfo.fee == 0 || feeInfo.status;
    }

    private static boolean isAccessibleByPlan(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        // Checked before the other rules, so an advance episode needs status true even for a VIP
        // user.
        if (feeInfo.isAdvance() && !feeInfo.status) {
            return false;
        }
        // Access is granted when any of these holds: no unlock day is set, status is true, or the
        // user holds the VIP kind named by feeVipType (1 or 2).
        return feeInfo.unlockDay == 0
                || feeInfo.status
                || (feeInfo.feeVipType == 1 && UserSession.isVip())
                || (feeInfo.feeVipType == 2 && UserSession.isAudioVip());
    }

    private static boolean isAccessibleByVip(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        return feeInfo.status
                || (feeInfo.feeVipType == 1 && UserSession.isVip())
                || (feeInfo.feeVipType == 2 && UserSession.isAudioVip());
    }

    private static boolean isAccessibleByLogin(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        return feeInfo.status
                || (feeInfo.feeVipType == 1 && UserSession.isVip())
                || (feeInfo.feeVipType == 2 && UserSession.isAudioVip());
    }

    private static boolean isAccessibleByTrial(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {
        if (feeInfo.isAdvance() && !feeInfo.status) {
            return false;
        }
        return feeInfo.status
                || (feeInfo.feeVipType == 1 && UserSession.isVip())
                || (feeInfo.feeVipType == 2 && UserSession.isAudioVip());
    }

    private static void removeCache(int comicId) {
        synchronized (lock) {
            episodeCache.remove(comicId);
        }
    }

    /**
     * Protected comics and a null list are left alone, and the head of the list is removed so the
     * newest entries stay.
     */
    private static void trimCache(int comicId, ArrayList list, int incomingCount) {
        synchronized (lock) {
            if (isProtected(comicId)) {
                return;
            }
            if (list == null) {
                return;
            }
            // 加入新章节后超过 500 条的部分，从列表头部删除
            int shouldRemove = (list.size() + incomingCount) - 500;
            // Capped at the current size. With size 100 and 600 incoming, all 100 are removed, and
            // appending the whole batch then leaves 600.
            if (shouldRemove > list.size()) {
                shouldRemove = list.size();
            }
            if (shouldRemove > 0) {
                for (int i = 0; i < shouldRemove; i++) {
                    list.remove(0);
                    if (list.size() == 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Matches by id only; a null on either side never matches.
     */
    private static boolean isSameEpisode(ComicDetailEpisodesResult.Episode a, ComicDetailEpisodesResult.Episode b) {
        return (a == null || b == null || a.id != b.id) ? false : true;
    }

    /**
     * endTime is in epoch seconds. Below one hour the result is in whole minutes, otherwise in
     * whole hours rounded down: 1800 seconds left gives 30 minutes, 5400 gives 1 hour.
     */
    public static String formatRemaining(Context context, Long endTime) {
        long remaining = endTime.longValue() - (System.currentTimeMillis() / 1000);
        String timeStr;
        if (remaining < 3600) {
            timeStr = ((int) Math.floor(remaining / 60.0)) + context.getString(R.string.time_unit_minute);
        } else {
            timeStr = NumberFormatter.formatDecimal((int) Math.floor(remaining / 3600.0)) + context.getString(R.string.time_unit_hour);
        }
        return context.getString(R.string.remaining_time_format, timeStr);
    }

    /**
     * Returns null unless exactly the expected number of episodes in the index window is found.
     * Matches come back in list order, not sorted by index.
     */
    public static ArrayList findRange(int comicId, int totalCount, int start, int count) {
        ArrayList list = getCache(comicId);
        ArrayList result = new ArrayList();
        int windowEnd = start + count;
        // Shrinks the window at the end of the series. With totalCount 100, start 95 and count 10,
        // windowEnd - 1 is 104, so actualCount is 6 and indexes 95 to 100 are wanted.
        int actualCount = windowEnd - 1 > totalCount ? (totalCount - start) + 1 : count;
        if (list == null || list.size() == 0 || count <= 0) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) list.get(i);
            if (ep != null && ep.index >= start && ep.index < start + actualCount) {
                result.add(ep);
                // The size check runs only after an add, so an expected count of 0 or less never
                // returns here and falls through to null.
                if (result.size() == actualCount) {
                    return result;
                }
            }
        }
        return null;
    }

    public static ComicDetailEpisodesResult.Episode findById(int comicId, int episodeId) {
        ArrayList list = getCache(comicId);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) list.get(i);
            if (ep != null && ep.id == episodeId) {
                return ep;
            }
        }
        return null;
    }

    public static ComicDetailEpisodesResult.Episode findByIndex(int comicId, int chapterIndex) {
        ArrayList list = getCache(comicId);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            ComicDetailEpisodesResult.Episode ep = (ComicDetailEpisodesResult.Episode) list.get(i);
            if (ep != null && ep.index == chapterIndex) {
                return ep;
            }
        }
        return null;
    }

    /**
     * Requests only chapterIndex with a count of 1, and reports the first returned episode through
     * the callback on the response path.
     */
    public static void loadEpisodes(int comicId, int chapterIndex, EpisodeListCallback callback) {
        EpisodeFetcher.requestEpisodes(comicId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response != null && response.result != null) {
                    ComicDetailEpisodesResult result = (ComicDetailEpisodesResult) response.result;
                    ComicDetailEpisodesResult.Episode[] episodes = result.episodes;
                    // Merges under the detail_id from the request parameters rather than the
                    // comicId argument.
                    EpisodeCache.mergeEpisodes(response.params.getInt("detail_id"), episodes);
                    if (callback != null) {
                        if (episodes != null && episodes.length > 0) {
                            ArrayList list = new ArrayList();
                            // episodes[0] was changed by the merge, so its index is the cached
                            // one.
                            list.add(episodes[0]);
                            callback.onEpisodesLoaded(chapterIndex, 1, list);
                        } else {
                            callback.onEpisodesError(chapterIndex, 1);
                        }
                    }
                } else if (callback != null) {
                    callback.onEpisodesError(chapterIndex, 1);
                }
            }
        }, chapterIndex, 1);
    }

    /**
     * The callback runs immediately on the calling thread on a cache hit, or later from the
     * network response otherwise.
     */
    public static void loadRange(int comicId, int totalCount, int start, int count, EpisodeListCallback callback) {
        // Clamps a window that starts below 1 and keeps its end. For example, start -2 and count
        // 10 become start 1 and count 7, which still ends at index 7.
        if (start < 1) {
            count = (count + start) - 1;
            start = 1;
        }
        ArrayList list = findRange(comicId, totalCount, start, count);
        // Any episode with id -1 in the window makes it count as a miss, so it is fetched again.
        if (list != null && list.size() > 0 && isComplete(list)) {
            if (callback != null) {
                callback.onEpisodesLoaded(start, count, list);
                return;
            }
            return;
        }
        fetchRange(comicId, totalCount, start, count, callback);
    }

    /**
     * Always goes to the network. Success means the range can be read back from the cache after
     * merging.
     */
    public static void fetchRange(int comicId, int totalCount, int start, int count, EpisodeListCallback callback) {
        EpisodeFetcher.requestEpisodes(comicId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response != null && response.result != null) {
                    ComicDetailEpisodesResult result = (ComicDetailEpisodesResult) response.result;
                    ComicDetailEpisodesResult.Episode[] episodes = result.episodes;
                    EpisodeCache.mergeEpisodes(response.params.getInt("detail_id"), episodes);
                    if (callback != null) {
                        // Reads back using comicId, while the merge above used the detail_id from
                        // the request parameters.
                        ArrayList list = EpisodeCache.findRange(comicId, totalCount, start, count);
                        if (list != null && list.size() > 0) {
                            callback.onEpisodesLoaded(start, count, list);
                        } else {
                            callback.onEpisodesError(start, count);
                        }
                    }
                } else if (callback != null) {
                    callback.onEpisodesError(start, count);
                }
            }
        }, start, count);
    }

    /**
     * Uses the fetcher's call that returns the result directly, then merges it and reads the
     * window from the cache. Returns null on failure or when the window is still not filled.
     */
    public static ArrayList fetchFromNetwork(int comicId, int totalCount, int start, int count) {
        ComicDetailEpisodesResult result = EpisodeFetcher.fetchEpisodes(comicId, start, count);
        if (result != null && result.isSuccess()) {
            mergeEpisodes(comicId, result.episodes);
            ArrayList list = findRange(comicId, totalCount, start, count);
            if (list != null && list.size() > 0) {
                return list;
            }
            return null;
        }
        return null;
    }

    /**
     * Same clamping and cache check as loadRange, but returns directly. The result is never null:
     * an empty list means neither the cache nor the network filled the window.
     */
    public static ArrayList getEpisodes(int comicId, int totalCount, int start, int count) {
        if (start < 1) {
            count = (count + start) - 1;
            start = 1;
        }
        ArrayList list = findRange(comicId, totalCount, start, count);
        if (list != null && list.size() > 0 && isComplete(list)) {
            return list;
        }
        ArrayList fetched = fetchFromNetwork(comicId, totalCount, start, count);
        return fetched == null ? new ArrayList() : fetched;
    }

    /**
     * Returns the stored list itself, or null when the comic is not cached.
     */
    public static ArrayList getCache(int comicId) {
        ArrayList arrayList;
        synchronized (lock) {
            arrayList = (ArrayList) episodeCache.get(comicId, null);
        }
        return arrayList;
    }
}
