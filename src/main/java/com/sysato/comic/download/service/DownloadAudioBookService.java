/*
 * Receives audio download commands as started-service intents and forwards each one to a single
 * AudioDownloadManager, which is created on demand and kept for the service's lifetime. onCreate
 * puts the service in the foreground. Each onStartCommand then creates the manager if it is
 * missing, ignores any intent whose action is not DownloadActions.AUDIO, makes sure the manager is
 * running, and dispatches on the int "type" extra. Most single-item commands look up the stored
 * record in DownloadStore before acting, while bulk commands read parcelable lists from the
 * extras. Both type 9 and onDestroy pause the manager and drop it, so the next command builds a
 * fresh one.
 */
package com.sysato.comic.download.service;

import app.download.DownloadActions;

import app.download2.AudioDownloadManager;

import app.download3.DownloadStore;

import app.storage.ForegroundServiceHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;
import com.sysato.comic.download.models.DownloadDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that maps DownloadActions.AUDIO intents to calls on one
 * AudioDownloadManager. The int extra "type" selects the operation.
 */
public class DownloadAudioBookService extends Service {

    public static final String className = DownloadAudioBookService.class.getCanonicalName();
    /**
     * Null until the first start command, and null again after type 9 or onDestroy; onStartCommand
     * recreates it whenever it finds it missing.
     */
    private AudioDownloadManager audioBookDownloader;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused by returning null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any command has been handled.
        ForegroundServiceHelper.startForeground(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioBookDownloader != null) {
            // The manager is paused before its reference is cleared, and a later start builds a
            // new manager instead of reusing this one.
            audioBookDownloader.pause();
            audioBookDownloader = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is created before the action check, so even an ignored intent or a null one
        // (as a sticky restart delivers) leaves a manager in place.
        if (audioBookDownloader == null)
            audioBookDownloader = new AudioDownloadManager(this);
        // Null intents and other actions are dropped, but they still return START_STICKY, which
        // asks the system to restart the service if it is killed.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(DownloadActions.AUDIO))
            return START_STICKY;

        // The value is -1 when the extra is absent. No case matches -1, so such a command only
        // ensures that the manager is running.
        int downloadTaskTypeIntent = intent.getIntExtra("type",
            -1);

        // The manager is started before dispatch, so even a cancel command finds it running; for
        // type 9 this happens just before the manager is paused and discarded.
        if (!audioBookDownloader.isRunning()) {
            audioBookDownloader.begin();
        }
        Bundle extras;
        List<DownloadDetailInfo> deleteAllList;
        // The "type" extra selects the downloader operation
        switch (downloadTaskTypeIntent) {
            // Types 2, 7 and 6 share one path. The parcel supplies only audioBookId and episodeId,
            // and the record found in DownloadStore is what gets started.
            case 2:
            case 7:
                DownloadAudioBookInfo downloadInfo = (DownloadAudioBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (downloadInfo == null) return START_STICKY;
                // The parcel serves only as a lookup key: for example, audioBookId 10 with
                // episodeId 3 fetches the stored entry for that episode, and that entry is passed
                // to startDownload.
                audioBookDownloader.startDownload(DownloadStore.findAudioBook(downloadInfo.audioBookId, downloadInfo.episodeId));
                break;

            case 3:
                DownloadAudioBookInfo downloadAudioBookInfo =(DownloadAudioBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (downloadAudioBookInfo == null) return START_STICKY;
                // As on the start path, refreshTask receives the DownloadStore record for the
                // parcel's ids and not the parcel itself.
                audioBookDownloader.refreshTask(DownloadStore.findAudioBook(downloadAudioBookInfo.audioBookId, downloadAudioBookInfo.episodeId));
                break;

            case 4:
                DownloadAudioBookInfo downloadAudioItemRemoveTask = (DownloadAudioBookInfo) intent.getParcelableExtra(
                    "detail_chapter_info");
                if (downloadAudioItemRemoveTask == null) return START_STICKY;
                // Unlike types 2, 3, 6 and 7, this path passes the parcel itself to cancelTask
                // without a DownloadStore lookup.
                audioBookDownloader.cancelTask(downloadAudioItemRemoveTask);
                break;

            case 5:
                extras = intent.getExtras();
                if (extras == null) return START_STICKY;
                // Each entry's comicId names a whole title, which is expanded below into all of
                // its stored audio episodes.
                deleteAllList = extras.getParcelableArrayList(
                    "delete_all_download_list");
                if (deleteAllList == null || deleteAllList.isEmpty())
                    return START_STICKY;
                // Episodes from every listed title are collected so that cancelTasks runs once;
                // for example, two titles with 3 and 5 stored episodes give 8 tasks.
                List<DownloadAudioBookInfo> taskSet = new ArrayList<>();
                DownloadDetailInfo downloadDetailInfo;
                for(int i = 0 ; i < deleteAllList.size(); ++i) {
                    downloadDetailInfo = deleteAllList.get(i);
                    // A null entry is skipped instead of aborting the whole batch.
                    if(downloadDetailInfo == null) continue;
                    List<DownloadAudioBookInfo> audioList = DownloadStore.getAudioBookListByComic(downloadDetailInfo.comicId);
                    taskSet.addAll(audioList);
                }

                audioBookDownloader.cancelTasks(taskSet);

                break;
            case 6:
                DownloadAudioBookInfo resumeInfo = (DownloadAudioBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (resumeInfo == null) return START_STICKY;
                audioBookDownloader.startDownload(DownloadStore.findAudioBook(resumeInfo.audioBookId, resumeInfo.episodeId));
                break;
            case 9:

                // The manager was created at the top of this call, so it is non-null here.
                // Clearing it makes the next command construct a fresh manager.
                if (audioBookDownloader != null) {
                    audioBookDownloader.pause();
                    audioBookDownloader = null;
                }

                // Only type 9 reaches this call, and it runs after the manager has been released;
                // every other type leaves the foreground state set in onCreate unchanged.
                ForegroundServiceHelper.stopForegroundService(this);
                break;
            case 12:
                extras = intent.getExtras();
                if (extras == null) return START_STICKY;
                // Type 12 hands the parcels straight to downloadAll, with no DownloadStore lookup
                // for each item.
                List<DownloadAudioBookInfo> tasks = extras.getParcelableArrayList(
                    "detail_chapter_info_list");
                if (tasks == null || tasks.isEmpty())
                    return START_STICKY;

                if (tasks.size() == 0) {
                    return START_STICKY;
                }
                audioBookDownloader.downloadAll(tasks);
                break;
            case 13:
                extras = intent.getExtras();
                if (extras == null) return START_STICKY;
                List<DownloadAudioBookInfo> items = extras.getParcelableArrayList(
                    "detail_chapter_info_list");
                if (items == null || items.isEmpty())
                    return START_STICKY;

                if (items.size() == 0) {
                    return START_STICKY;
                }
                // Type 13 reads the same key as type 12 but passes the list to resumeDownloads
                // instead.
                audioBookDownloader.resumeDownloads(items);
                break;
            case 14:
                // The list is read under the single-item key. Only null is rejected, so an empty
                // list still reaches cancelTasks.
                ArrayList<DownloadAudioBookInfo> infoList = intent.getParcelableArrayListExtra("detail_chapter_info");

                if (infoList == null) return START_STICKY;

                audioBookDownloader.cancelTasks(infoList);
                break;
        }
        // Handled commands return START_STICKY as well, so every path, early exits included,
        // requests a restart.
        return START_STICKY;
    }
}
