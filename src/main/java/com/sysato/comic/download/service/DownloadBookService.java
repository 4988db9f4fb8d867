/*
 * Receives book download commands as started-service intents and forwards each one to a single
 * DownloadManager, which is created on demand and kept until type 9 or onDestroy. onCreate enters
 * the foreground. Each onStartCommand then creates the manager if it is missing, skips any intent
 * whose action is not DownloadActions.BOOK, starts the manager if it is idle, and dispatches on
 * the int "type" extra. Single-item commands read a DownloadBookInfo parcel, and most of them
 * resolve the stored record through DownloadStore.findBook by bookId and category. Bulk lists are
 * read with getSerializable and an unchecked cast.
 */
package com.sysato.comic.download.service;

import app.download.DownloadActions;

import app.download2.DownloadManager;

import app.download3.DownloadStore;

import app.storage.ForegroundServiceHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sysato.comic.download.fiction.DownloadBookInfo;
import com.sysato.comic.download.models.DownloadDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that maps DownloadActions.BOOK intents to calls on one DownloadManager. The int
 * extra "type" selects the operation.
 */
public class DownloadBookService extends Service {

    public static final String className = DownloadBookService.class.getCanonicalName();
    /**
     * Null before the first start command and after type 9 or onDestroy; onStartCommand rebuilds
     * it whenever it finds it null.
     */
    private DownloadManager bookDownloader;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through startService, so binding returns null.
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
        if (bookDownloader != null) {
            // stopAll runs before the reference is dropped, so a later command starts from a new
            // manager and not from this one.
            bookDownloader.stopAll();
            bookDownloader = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)   {
        // The manager is created ahead of the action check, so a null intent from a sticky restart
        // still leaves one in place.
        if (bookDownloader == null)
            bookDownloader = new DownloadManager(this);
        // Intents that do not match are ignored, but the service still asks to be restarted if it
        // is killed.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(DownloadActions.BOOK))
            return START_STICKY;

        // The value is -1 when the extra is missing. No case handles -1, so the call only ensures
        // that the manager is running.
        int downloadTaskTypeIntent = intent.getIntExtra("type",
            -1);

        // The manager is started before dispatch, including for type 9, which stops and discards
        // it right afterwards.
        if (!bookDownloader.isRunning()) {
            bookDownloader.startRunning();
        }
        DownloadBookInfo downloadItem;
        List<DownloadDetailInfo> list;
        DownloadDetailInfo detailInfo;
        // The "type" extra selects the downloader operation
        switch (downloadTaskTypeIntent) {
            case 2:
            case 7:
                downloadItem = (DownloadBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (downloadItem == null) return START_STICKY;
                // Types 2, 7 and 6 all start the stored record found by bookId and category, not
                // the parcel that was received.
                bookDownloader.startDownload(DownloadStore.findBook(downloadItem.bookId, downloadItem.category));
                break;

            case 3:
                downloadItem = (DownloadBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (downloadItem == null) return START_STICKY;
                // Type 3 pauses the stored record that matches the parcel's bookId and category.
                bookDownloader.pauseBook(DownloadStore.findBook(downloadItem.bookId, downloadItem.category));
                break;

            case 4:
                DownloadBookInfo downloadItemRemoveTask = (DownloadBookInfo) intent.getParcelableExtra(
                    "detail_chapter_info");
                if (downloadItemRemoveTask == null) return START_STICKY;
                // Removal passes the parcel directly, without the DownloadStore lookup.
                bookDownloader.removeBook(downloadItemRemoveTask);
                break;

            case 5:
                Bundle extras = intent.getExtras();
                if (extras == null) return START_STICKY;
                // The unchecked cast assumes that the Bundle value under this key is a List of
                // DownloadDetailInfo.
                list = (List<DownloadDetailInfo>) extras.getSerializable(
                    "delete_all_download_list");
                if (list == null || list.isEmpty())
                    return START_STICKY;
                List<DownloadBookInfo> taskSet = new ArrayList<>();
                for(int i = 0 ; i < list.size(); ++i) {
                    detailInfo = list.get(i);
                    if(detailInfo == null) continue;
                    // Each comicId expands to its stored books, and they are all deleted in one
                    // deleteBooks call; for example, titles with 2 and 4 books give 6.
                    taskSet.addAll(DownloadStore.getSortedBooks(detailInfo.comicId));
                }

                bookDownloader.deleteBooks(taskSet);

                break;
            case 6:
                downloadItem = (DownloadBookInfo) intent.getParcelableExtra("detail_chapter_info");
                if (downloadItem == null) return START_STICKY;
                bookDownloader.startDownload(DownloadStore.findBook(downloadItem.bookId, downloadItem.category));
                break;
            case 9:

                if (bookDownloader != null) {
                    // The manager is non-null here because this call created it if it was missing.
                    // Clearing it forces a new manager on the next command.
                    bookDownloader.stopAll();
                    bookDownloader = null;
                }

                // Only type 9 ends the foreground state that onCreate began.
                ForegroundServiceHelper.stopForegroundService(this);
                break;
            case 12:
                Bundle extras1 = intent.getExtras();
                if (extras1 == null) return START_STICKY;
                // Type 12 passes the deserialized list straight to downloadAll, with no lookup for
                // each item.
                List<DownloadBookInfo> bookList = (List<DownloadBookInfo>)
                        extras1.getSerializable("detail_chapter_info_list");
                if (bookList == null || bookList.isEmpty())
                    return START_STICKY;

                if (bookList.size() == 0) {
                    return START_STICKY;
                }
                bookDownloader.downloadAll(bookList);
                break;
            case 13:
                Bundle extras3 = intent.getExtras();
                // Type 13 reads the same key as type 12 and hands the list to startDownloads.
                List<DownloadBookInfo> infos = (List<DownloadBookInfo>)
                    extras3.getSerializable("detail_chapter_info_list");
                if (infos == null || infos.isEmpty())
                    return START_STICKY;

                if (infos.size() == 0) {
                    return START_STICKY;
                }
                bookDownloader.startDownloads(infos);
                break;
            case 14:
                // The list is read under the single-item key. Only null is rejected, so an empty
                // list still reaches deleteBooks.
                ArrayList<DownloadBookInfo> infoList = intent.getParcelableArrayListExtra(
                    "detail_chapter_info");

                if (infoList == null) return START_STICKY;

                // This shares deleteBooks with type 5, but the listed books are taken as given
                // instead of being expanded from comic ids.
                bookDownloader.deleteBooks(infoList);
                break;
        }
        // Every path, handled or skipped, returns START_STICKY.
        return START_STICKY;
    }
}
