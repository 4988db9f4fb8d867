/*
 * Synchronizes history held in four local stores (ComicHistoryProvider, BookHistoryProvider,
 * HistoryRepository and AudioBookHistoryRepository) with a server. startSync or
 * startSyncWithListener queues a SyncTask unless one is running; the task sends local records
 * changed since the saved sync time together with the stored hash. When the server replies with
 * records, the task replaces the four stores with a merge of local and remote data. It then saves
 * the returned hash and a sync time in Preferences. When the task ends it either queues another
 * round while changes remain or notifies and clears the registered listeners, so the static
 * running flag and listener list span repeated rounds.
 */
package app.dormenix;

import android.text.TextUtils;

import app.comic.util2.Logger;
import app.context.AppContext;
import app.home.model.HistoryRecord;
import app.home.model.SyncResult;
import app.storage.Preferences;
import app.videohistory.HistoryRepository;
import audio.history.AudioBookHistoryRepository;
import com.sysato.comic.db.BookHistoryProvider;
import com.sysato.comic.db.ComicHistoryProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import task.ManagedTask;
import task.TaskQueues;

import java.util.ArrayList;

public abstract class DormeNixSync {

    private static final String tag = Logger.buildTag("DormeNix");
    /**
     * True from the start of runTask until onFinished; startSyncWithListener only queues a task
     * while it is false.
     */
    private static boolean isSynchronizing = false;
    /**
     * Callers waiting for syncing to settle; filled by startSyncWithListener and drained only when
     * a round ends without queuing another.
     */
    private static ArrayList<SyncFinishListener> listeners = new ArrayList<>();

    static String getTag() {
        return tag;
    }

    static ArrayList<SyncFinishListener> getListeners() {
        return listeners;
    }

    /**
     * Lets other classes in the package set the running flag directly; SyncTask sets and clears it
     * itself.
     */
    static void setSynced(boolean sync) {
        isSynchronizing = sync;
    }

    static String getSyncTag() {
        return readSyncTag();
    }

    static void saveSyncTag(String hash) {
        writeSyncTag(hash);
    }

    static void resumeSync() {
        enqueueSync();
    }

    /**
     * Returns the server-issued hash saved after the last successful round, or an empty string
     * when none is stored.
     */
    private static String readSyncTag() {
        return Preferences.getString("cloud_history_sync_tag", "");
    }

    /**
     * Stores an empty string, the same value readSyncTag returns when nothing was ever saved, so
     * the next payload carries an empty hash.
     */
    public static void clearSyncTag() {
        writeSyncTag("");
    }

    private static void writeSyncTag(String hash) {
        Preferences.putString("cloud_history_sync_tag", hash);
    }

    private static void enqueueSync() {
        TaskQueues.execute2(new SyncTask());
    }

    public interface SyncFinishListener {
        /**
         * 同步完成
         */
        void onFinish();
    }

    public static void startSync() {
        startSyncWithListener(null);
    }

    /**
     * A listener added while a round is active stays in the list and is called when the current
     * chain of rounds ends; null listeners are not added.
     */
    public static void startSyncWithListener(SyncFinishListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        Logger.debug(tag, "syncDormeNix: ");
        if (!isSynchronizing) {
            enqueueSync();
        }
    }

    /**
     * One sync round; needCheckNextSync records whether the round completed, which onFinished uses
     * to choose between another round and notifying listeners.
     */
    private static class SyncTask extends ManagedTask {

        private boolean needCheckNextSync = false;

        /**
         * Converts stored records in place to the form sent to the server: operatingTime goes from
         * milliseconds to seconds and episodeIndex drops by one. For types 4 and 2, positions are
         * also divided by 1000, but only when a first-open time is stored (not -1) and the record
         * is after it. Example: type 2 with operatingTime 5,500 and position 90,000, after the
         * first-open time, becomes operatingTime 5 and position 90. markTimesAsMillis undoes this.
         */
        private ArrayList<HistoryRecord> adjustTimes(ArrayList<HistoryRecord> records) {
            if (records == null) return null;
            long firstOpenTime = FirstOpenTime.getFirstOpenTime(AppContext.getApplication());
            for (HistoryRecord r : records) {
                // The first-open check runs before operatingTime is divided below, so both sides
                // are in milliseconds.
                if (firstOpenTime != -1 && r.operatingTime > firstOpenTime) {
                    switch (r.type) {
                        case 4:
                            r.position /= 1000L;
                            break;
                        case 2:
                            r.position /= 1000L;
                            r.pathPosition /= 1000L;
                            break;
                    }
                }
                r.episodeIndex--;
                r.operatingTime /= 1000L;
            }
            return records;
        }

        /**
         * Re-reads the saved sync time, already updated by runTask, and reports whether any of the
         * four stores counts records since it; onFinished uses this to decide whether to queue
         * another round.
         */
        private boolean hasPendingChanges() {
            long lastSyncTime = getLastSyncTime();
            return ComicHistoryProvider.countComicHistorySince(lastSyncTime) > 0
                    || BookHistoryProvider.countHistorySince(lastSyncTime) > 0
                    || HistoryRepository.countByComic(lastSyncTime) > 0
                    || AudioBookHistoryRepository.getInstance().countAfter(lastSyncTime) > 0;
        }

        /**
         * Pulls server record times (seconds) that lie in the future back to one second before
         * currentTime. Example: currentTime 10,000,500 ms gives 10,000 s, so a record at 10,002
         * becomes 9,999, while one at 10,000 is left unchanged.
         */
        private ArrayList<HistoryRecord> clampTimes(ArrayList<HistoryRecord> records, long currentTime) {
            if (records != null && records.size() > 0) {
                for (HistoryRecord r : records) {

                    if (r.operatingTime > currentTime / 1000L) {
                        r.operatingTime = currentTime / 1000L - 1;
                    }
                }
            }
            return records;
        }

        private void clearLocalHistory() {
            ComicHistoryProvider.clearComicHistory();
            BookHistoryProvider.clearHistory();
            HistoryRepository.clearAll();
            AudioBookHistoryRepository.getInstance().deleteAll();
        }

        /**
         * Each query helper reads from one store and converts the rows with adjustTimes before
         * returning them.
         */
        private ArrayList<HistoryRecord> queryHistoryFromYy(long currentTime, int limit) {
            ArrayList<HistoryRecord> yyRecords = AudioBookHistoryRepository.getInstance().loadHistory(currentTime, limit);
            adjustTimes(yyRecords);
            return yyRecords;
        }

        private ArrayList<HistoryRecord> queryBookHistory(long currentTime, int limit) {
            ArrayList<HistoryRecord> bookHistory = BookHistoryProvider.getHistorySince(currentTime, limit);
            adjustTimes(bookHistory);
            return bookHistory;
        }

        private ArrayList<HistoryRecord> queryComicHistory(long currentTime, int limit) {
            ArrayList<HistoryRecord> comicRecords = ComicHistoryProvider.getComicHistorySince(currentTime, limit);
            adjustTimes(comicRecords);
            return comicRecords;
        }

        /**
         * For this store a limit of 0 selects getHistoryByComic and any other value selects
         * getRecentHistory with that limit; the other helpers pass the limit straight through.
         */
        private ArrayList<HistoryRecord> queryHistoryByType(long currentTime, int limit) {
            ArrayList<HistoryRecord> typedRecords;
            if (limit == 0) {
                typedRecords = HistoryRepository.getHistoryByComic(currentTime);
            } else {
                typedRecords = HistoryRepository.getRecentHistory(currentTime, limit);
            }
            adjustTimes(typedRecords);
            return typedRecords;
        }

        /**
         * Milliseconds saved by runTask after the previous successful round; 0 before the first,
         * so the first round queries from 0.
         */
        private long getLastSyncTime() {
            return Preferences.getLong("cloud_history_sync_time", 0L);
        }

        /**
         * Here currentTime is the last sync time passed by runTask. Up to 100 records are read
         * from each store, at most 400 in all. Records with cartoonId 0 or below are skipped,
         * removed ones go to the delete array and the rest go to update. The result is a JSON
         * object with hash, delete and update keys.
         */
        private String buildSyncPayload(String syncKey, long currentTime) {
            ArrayList<HistoryRecord> records = new ArrayList<>();
            records.addAll(queryComicHistory(currentTime, 100));
            records.addAll(queryBookHistory(currentTime, 100));
            records.addAll(queryHistoryFromYy(currentTime, 100));
            records.addAll(queryHistoryByType(currentTime, 100));
            JSONArray deleteRecord = new JSONArray();
            JSONArray updateRecord = new JSONArray();
            for (HistoryRecord r : records) {
                if (r.cartoonId <= 0) {
                    continue;
                }
                if (r.isRemoved()) {
                    appendDelete(r, deleteRecord);
                } else {
                    appendUpdate(r, updateRecord);
                }
            }
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("hash", syncKey);
                resultJson.put("delete", deleteRecord);
                resultJson.put("update", updateRecord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultJson.toString();
        }

        /**
         * Sends the full record state under the server's field names, with times and positions
         * already in the units adjustTimes produced.
         */
        private void appendUpdate(HistoryRecord r, JSONArray updateRecord) {
            if (r != null) {
                try {
                    JSONObject update = new JSONObject();
                    update.put("type", r.type);
                    update.put("cartoon_id", r.cartoonId);
                    update.put("episode_count", r.episodeCount);
                    update.put("episode_id", r.episodeId);
                    update.put("episode_index", r.episodeIndex);
                    update.put("author", r.author);
                    update.put("image_url", r.imageUrl);
                    update.put("name", r.name);
                    update.put("status", r.status);
                    update.put("operating_time", r.operatingTime);
                    update.put("page_index", r.pageIndex);
                    update.put("offset", r.offset);
                    update.put("position", r.position);
                    update.put("path_index", r.pathIndex);
                    update.put("path_position", r.pathPosition);
                    updateRecord.put(update);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * A deletion carries only type, cartoon id and operation time.
         */
        private void appendDelete(HistoryRecord r, JSONArray deleteRecord) {
            if (r != null) {
                try {
                    JSONObject delete = new JSONObject();
                    delete.put("type", r.type);
                    delete.put("cartoon_id", r.cartoonId);
                    delete.put("operating_time", r.operatingTime);
                    deleteRecord.put(delete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes the merged lists back into the stores that clearLocalHistory emptied; arguments
         * follow the comic, book, radio, video order of splitByType.
         */
        private void saveLocalHistory(ArrayList<HistoryRecord> remoteComic, ArrayList<HistoryRecord> remoteBook,
                                      ArrayList<HistoryRecord> remoteRadio, ArrayList<HistoryRecord> remoteVideo) {
            ComicHistoryProvider.insertComicHistory(remoteComic);
            BookHistoryProvider.insertHistoryBooks(remoteBook);
            HistoryRepository.insertAll(remoteVideo);
            AudioBookHistoryRepository.getInstance().importHistory(remoteRadio);
        }

        /**
         * Merges the first list into the second and returns the second. Each first-list record is
         * looked up in the second list by cartoonId. On a match, only if the first record is newer
         * is its time set to now in seconds and copyFrom called on the second record with it.
         * Either way the match is removed from the first list. First-list records with no match
         * get now as their time and are appended to the second list.
         */
        private ArrayList<HistoryRecord> mergeHistory(ArrayList<HistoryRecord> remoteRecords, ArrayList<HistoryRecord> localRecords) {
            ArrayList<HistoryRecord> finalRecords = localRecords;
            if (remoteRecords != null && remoteRecords.size() > 0) {
                for (int i = 0; i < remoteRecords.size(); i++) {
                    HistoryRecord remote = remoteRecords.get(i);
                    for (int j = 0; j < localRecords.size(); j++) {
                        HistoryRecord local = localRecords.get(j);
                        if (remote.cartoonId == local.cartoonId) {
                            if (remote.operatingTime > local.operatingTime) {
                                remote.operatingTime = System.currentTimeMillis() / 1000L;
                                local.copyFrom(remote);
                            }
                            // Removing at i and stepping i back keeps the outer loop from skipping
                            // the record that shifts into slot i.
                            remoteRecords.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                if (remoteRecords.size() > 0) {
                    for (int i = 0; i < remoteRecords.size(); i++) {
                        HistoryRecord r = remoteRecords.get(i);
                        r.operatingTime = System.currentTimeMillis() / 1000L;
                        localRecords.add(r);
                    }
                }
            }
            return finalRecords;
        }

        /**
         * Types 1, 3, 4 and 2 go to the comic, book, radio and video lists; any other type from
         * the server is dropped and never reaches local storage.
         */
        private void splitByType(SyncResult.SyncData syncData, ArrayList<HistoryRecord> comicHistoryRecords,
                                 ArrayList<HistoryRecord> bookHistoryRecords, ArrayList<HistoryRecord> radioHistoryRecords,
                                 ArrayList<HistoryRecord> videoHistoryRecords) {
            for (HistoryRecord r : syncData.data) {
                switch (r.type) {
                    case 1:
                        comicHistoryRecords.add(r);
                        break;
                    case 3:
                        bookHistoryRecords.add(r);
                        break;
                    case 4:
                        radioHistoryRecords.add(r);
                        break;
                    case 2:
                        videoHistoryRecords.add(r);
                        break;
                }
            }
        }

        /**
         * Clears the running flag, then queues another round if the last one completed and the
         * stores still count records since the new sync time. Otherwise it calls every listener
         * once and empties the list, so listeners fire only after the rounds stop.
         */
        @Override
        protected void onFinished() {
            super.onFinished();
            isSynchronizing = false;
            Logger.debug(tag, "onEnd: mNeedCheckNextSync = " + needCheckNextSync);
            if (needCheckNextSync && hasPendingChanges()) {
                resumeSync();
            } else {
                for (SyncFinishListener listener : listeners) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                listeners.clear();
            }
        }

        /**
         * A failed round ends the same way; needCheckNextSync is reset at the start of runTask and
         * set true only as its last step, so a failure notifies listeners instead of looping.
         */
        @Override
        protected void onError2(Throwable t) {
            onFinished();
        }

        /**
         * Reverses adjustTimes before storage: episodeIndex rises by one and operatingTime goes
         * from seconds to milliseconds. For types 4 and 2, positions are multiplied by 1000 when
         * the new time is after a stored first-open time. Sub-second parts dropped earlier stay
         * lost: 5,500 ms went out as 5 and comes back as 5,000.
         */
        private ArrayList<HistoryRecord> markTimesAsMillis(ArrayList<HistoryRecord> records) {
            if (records != null && records.size() > 0) {
                long firstOpenTime = FirstOpenTime.getFirstOpenTime(AppContext.getApplication());
                for (HistoryRecord r : records) {
                    r.episodeIndex++;
                    r.operatingTime *= 1000;
                    // Checked after the multiplication so the comparison is in milliseconds, as in
                    // adjustTimes.
                    if (firstOpenTime == -1 || r.operatingTime <= firstOpenTime) continue;
                    switch (r.type) {
                        case 4:
                            r.position *= 1000L;
                            break;
                        case 2:
                            r.position *= 1000L;
                            r.pathPosition *= 1000L;
                            break;
                    }
                }
            }
            return records;
        }

        private void saveLastSyncTime(long lastSyncTime) {
            Preferences.putLong("cloud_history_sync_time", lastSyncTime);
        }

        /**
         * Runs one round. A missing reply, an unsuccessful reply or one without data returns early
         * with needCheckNextSync false, so no follow-up round is queued and nothing is saved.
         */
        @Override
        protected void runTask() {
            isSynchronizing = true;
            needCheckNextSync = false;
            long lastSyncTime = getLastSyncTime();
            String currentSyncTag = DormeNixSync.getSyncTag();
            String reqContent = buildSyncPayload(currentSyncTag, lastSyncTime);
            if (!TextUtils.isEmpty(reqContent)) {
                // Taken before the request; it becomes the saved sync time unless the server
                // returns records.
                long currentTime = System.currentTimeMillis();
                Logger.debug(DormeNixSync.getTag(), "work: " + reqContent);
                SyncResult synchronousDormeNixResult = DormeNixRequest.requestSync(reqContent);
                Logger.debug(tag, "work: synchronousDormeNixResult = " + synchronousDormeNixResult);
                if (synchronousDormeNixResult == null || !synchronousDormeNixResult.isSuccess() || synchronousDormeNixResult.data == null) {
                    needCheckNextSync = false;
                    return;
                }
                Logger.debug(tag, "work: web success : " + synchronousDormeNixResult.data.hash);
                // Taken after the reply; used to clamp server times and, when records are merged,
                // saved as the sync time instead of currentTime.
                long mtime = System.currentTimeMillis();
                SyncResult.SyncData syncData = synchronousDormeNixResult.data;
                // Only a reply carrying records rewrites local storage; otherwise just the hash
                // and time are saved.
                if (syncData.isSuccess() && syncData.data != null && syncData.data.length > 0) {
                    ArrayList<HistoryRecord> comicHistoryRecords = new ArrayList<>();
                    ArrayList<HistoryRecord> bookHistoryRecords = new ArrayList<>();
                    ArrayList<HistoryRecord> radioHistoryRecords = new ArrayList<>();
                    ArrayList<HistoryRecord> videoHistoryRecords = new ArrayList<>();
                    splitByType(syncData, comicHistoryRecords, bookHistoryRecords, radioHistoryRecords, videoHistoryRecords);
                    clampTimes(comicHistoryRecords, mtime);
                    clampTimes(bookHistoryRecords, mtime);
                    clampTimes(radioHistoryRecords, mtime);
                    clampTimes(videoHistoryRecords, mtime);

                    // Local lists are read with currentTime and limit 0 and converted to seconds,
                    // so they compare with the clamped server times in mergeHistory.
                    ArrayList<HistoryRecord> localComicRecords = queryComicHistory(currentTime, 0);
                    ArrayList<HistoryRecord> localBookRecords = queryBookHistory(currentTime, 0);
                    ArrayList<HistoryRecord> localRadioRecords = queryHistoryFromYy(currentTime, 0);
                    ArrayList<HistoryRecord> localVideoRecords = queryHistoryByType(currentTime, 0);
                    // The stores are emptied before the merged result is written back; until
                    // saveLocalHistory runs, the in-memory lists are the only copy of local
                    // history.
                    clearLocalHistory();
                    // Local records are passed first, so each server list gains local-only records
                    // and newer local data, and the server list is what gets stored.
                    localComicRecords = mergeHistory(localComicRecords, comicHistoryRecords);
                    localBookRecords = mergeHistory(localBookRecords, bookHistoryRecords);
                    localRadioRecords = mergeHistory(localRadioRecords, radioHistoryRecords);
                    localVideoRecords = mergeHistory(localVideoRecords, videoHistoryRecords);
                    localComicRecords = markTimesAsMillis(localComicRecords);
                    localBookRecords = markTimesAsMillis(localBookRecords);
                    localRadioRecords = markTimesAsMillis(localRadioRecords);
                    localVideoRecords = markTimesAsMillis(localVideoRecords);
                    saveLocalHistory(localComicRecords, localBookRecords, localRadioRecords, localVideoRecords);
                    currentTime = mtime;
                }
                // Saved after every successful reply, whether or not records came back, and sent
                // as hash in the next payload.
                saveSyncTag(synchronousDormeNixResult.data.hash);
                saveLastSyncTime(currentTime);
                Logger.debug(tag, "work: finish " + currentTime);
                // Set last, so only a round that reached this point can trigger a follow-up in
                // onFinished.
                needCheckNextSync = true;
            } else {
                needCheckNextSync = false;
            }
        }


    }
}
