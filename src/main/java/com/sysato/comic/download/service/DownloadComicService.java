/*
 * Receives comic episode download commands as started-service intents and forwards each one to a
 * single DownloadManager2, which is created on demand and dropped by type 9 or onDestroy. onCreate
 * enters the foreground. Each onStartCommand then creates the manager if it is missing, skips any
 * action other than DownloadActions.EPISODE, starts the download thread if it is idle, and
 * dispatches on the int "type" extra. Single-item commands read a DownloadEpisodeInfo parcel under
 * "detail_episode_info", and most of them resolve the stored episode by episodeId and cartoonId.
 * Bulk lists come from getSerializable with an unchecked cast.
 */
package com.sysato.comic.download.service;

import app.download.DownloadActions;

import app.download2.DownloadManager2;

import app.download3.DownloadStore;

import app.storage.ForegroundServiceHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sysato.comic.download.models.DownloadDetailInfo;
import com.sysato.comic.download.models.DownloadEpisodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that maps DownloadActions.EPISODE intents to calls on one DownloadManager2.
 * The int extra "type" selects the operation.
 */
public class DownloadComicService extends Service {

    /**
     * Null until the first command and after type 9 or onDestroy; onStartCommand recreates it when
     * it is needed.
     */
    private DownloadManager2 comicDownloader;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundServiceHelper.startForeground(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (comicDownloader != null) {
            // pauseAll runs before the reference is cleared, so the next command works with a new
            // DownloadManager2.
            comicDownloader.pauseAll();
            comicDownloader = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is built before the action check, so a null intent redelivered on a sticky
        // restart still creates it.
        if (comicDownloader == null)
            comicDownloader = new DownloadManager2(this);
        // A mismatched or null intent is skipped, but the service still requests a restart if it
        // is killed.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(DownloadActions.EPISODE))
            return START_STICKY;

        // The value is -1 when the extra is absent. Nothing matches -1, so such a command only
        // ensures that the download thread is running.
        int downloadTaskTypeIntent = intent.getIntExtra("type",
            -1);

        // The download thread starts before dispatch, even for type 9, which pauses and discards
        // the manager immediately afterwards.
        if (!comicDownloader.isRunning()) {
            comicDownloader.startDownloadThread();
        }
        DownloadEpisodeInfo downloadItem;
        List<DownloadDetailInfo> list;
        DownloadDetailInfo detailInfo;
        // The "type" extra selects the downloader operation
        switch (downloadTaskTypeIntent) {
            case 2:
            case 7:
                downloadItem = (DownloadEpisodeInfo) intent.getParcelableExtra(
                    "detail_episode_info");
                if (downloadItem == null) return START_STICKY;
                // Types 2, 7 and 6 add the stored episode found by episodeId and cartoonId, not
                // the received parcel.
                comicDownloader.addDownload(DownloadStore.findEpisode(downloadItem.episodeId,
                    downloadItem.cartoonId));
                break;

            case 3:
                downloadItem = (DownloadEpisodeInfo) intent.getParcelableExtra(
                    "detail_episode_info");
                if(downloadItem == null) return START_STICKY;
                // Type 3 toggles the stored episode for the parcel's ids instead of calling an
                // explicit pause or resume.
                comicDownloader.toggleDownload(DownloadStore.findEpisode(downloadItem.episodeId,
                    downloadItem.cartoonId));
                break;

            case 4:
                DownloadEpisodeInfo downloadItemRemoveTask = (DownloadEpisodeInfo) intent.getParcelableExtra(
                    "detail_episode_info");
                if (downloadItemRemoveTask == null) return START_STICKY;
                // Removal hands the parcel itself to removeDownload, with no DownloadStore lookup.
                comicDownloader.removeDownload(downloadItemRemoveTask);
                break;

            case 5:
                Bundle extras = intent.getExtras();
                // The unchecked cast treats the Bundle value under this key as a List of
                // DownloadDetailInfo.
                list = (List<DownloadDetailInfo>) extras.getSerializable(
                    "delete_all_download_list");
                if (list == null || list.isEmpty())
                    return START_STICKY;
                List<DownloadEpisodeInfo> taskSet = new ArrayList<>();
                for(int i = 0 ; i < list.size(); ++i) {
                    detailInfo = list.get(i);
                    if(detailInfo == null) continue;
                    // Each comicId expands to its sorted stored episodes, and everything is
                    // removed in one call; for example, titles with 4 and 6 episodes give 10.
                    taskSet.addAll(DownloadStore.getSortedEpisodes(detailInfo.comicId));
                }

                comicDownloader.removeDownloads(taskSet);

                break;
            case 6:
                downloadItem = (DownloadEpisodeInfo) intent.getParcelableExtra(
                    "detail_episode_info");
                if (downloadItem == null) return START_STICKY;
                comicDownloader.addDownload(DownloadStore.findEpisode(downloadItem.episodeId,
                    downloadItem.cartoonId));
                break;
            case 9:

                if (comicDownloader != null) {
                    // The manager is non-null at this point because the top of this call created
                    // it if needed. Clearing it makes the next command build a new one.
                    comicDownloader.pauseAll();
                    comicDownloader = null;
                }

                // Only type 9 ends the foreground state started in onCreate.
                ForegroundServiceHelper.stopForegroundService(this);
                break;
            case 12:
                Bundle extras1 = intent.getExtras();
                List<DownloadEpisodeInfo> infoList = (List<DownloadEpisodeInfo>) extras1.getSerializable(
                    "detail_episode_info_list");
                if (infoList == null || infoList.isEmpty())
                    return START_STICKY;

                if (infoList.size() == 0) {
                    return START_STICKY;
                }
                // Type 12 toggles the listed episodes as given, with no DownloadStore lookup for
                // each item.
                comicDownloader.toggleDownloads(infoList);
                break;
            case 13:
                Bundle extras3 = intent.getExtras();
                List<DownloadEpisodeInfo> items = (List<DownloadEpisodeInfo>)
                    extras3.getSerializable("detail_episode_info_list");
                if (items == null || items.isEmpty())
                    return START_STICKY;

                if (items.size() == 0) {
                    return START_STICKY;
                }
                // Type 13 reads the same key as type 12 but adds the episodes instead of toggling
                // them.
                comicDownloader.addDownloads(items);
                break;
            case 14:
                // The list is read under the single-item key. Only null is rejected, so an empty
                // list still reaches removeDownloads.
                ArrayList<DownloadEpisodeInfo> infos = intent.getParcelableArrayListExtra(
                    "detail_episode_info");

                if (infos == null) return START_STICKY;

                // This shares removeDownloads with type 5, but the episodes are taken as listed
                // instead of being expanded from comic ids.
                comicDownloader.removeDownloads(infos);
                break;
        }
        // Every path returns START_STICKY, the early exits included.
        return START_STICKY;
    }
}
