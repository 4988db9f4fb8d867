/*
 * A started service that turns command intents into calls on one DownloadController, created
 * lazily on the first start command and kept in a field across commands. onStartCommand accepts
 * only intents with the expected action and switches on the integer "type" extra to add, run the
 * queue, delete, delete all, pause, start, or release and stop. For add, pause and start, the
 * parcelled episode info is reloaded through DownloadDataLoader by comic id and episode id before
 * reaching the controller, while delete hands the parcelled info over directly. onDestroy releases
 * the controller and then ends the whole process.
 */
package com.sysato.comic.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sysato.comic.download.data.DownloadDataLoader;
import com.sysato.comic.models.DownloadEpisodeInfo;

import java.util.List;

public class DownloadService extends Service {

    public static final String TAG = DownloadService.class.getCanonicalName();
    /**
     * Null until the first start command and again after type 9 or onDestroy release it, so a
     * later command builds a fresh controller.
     */
    private DownloadController downloadController;

    public DownloadService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; commands arrive only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadController != null) {
            downloadController.release();
            downloadController = null;
        }
        // Runs after the controller is released and ends the entire process hosting this service,
        // not just the service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // assignment the downloadController
        if (downloadController == null) {
            downloadController = new DownloadController(this);
        }
        // A null intent, as a sticky restart delivers, or any other action only creates the
        // controller and does nothing else.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.sysato.comic.download.services.IDownloadService")) {
            // A missing "type" extra reads as -1 and falls to the default branch, which ignores
            // the intent.
            int downloadContext = intent.getIntExtra("type", -1);
            switch (downloadContext) {
                case 3:

                    DownloadEpisodeInfo infoTemp = intent.getParcelableExtra("detail_episode_info");

                    if (infoTemp != null) {
                        downloadController.addDownload(DownloadDataLoader.getDetailEpisode(infoTemp.comicId, infoTemp.episodeId));
                    }
                    break;
                case 2:
                    // Checks isRunning so that a repeated type 2 command does not start the work
                    // queue a second time.
                    if (!downloadController.isRunning()) {
                        downloadController.runWorkQueue();
                    }
                    break;
                case 4:
                    DownloadEpisodeInfo infoTemp2 = intent.getParcelableExtra("detail_episode_info");
                    if (infoTemp2 != null) {
                        downloadController.deleteDownload(infoTemp2);
                    }
                    break;
                case 5:
                    List downloadEpisodeInfos = (List) intent.getExtras().getSerializable("delete_all_download_list");
                    // A null or empty list is ignored, so the controller only sees non-empty
                    // batches.
                    if (downloadEpisodeInfos != null && !downloadEpisodeInfos.isEmpty()) {
                        downloadController.deleteAllDownloads(downloadEpisodeInfos);
                    }
                    break;
                case 6:
                    DownloadEpisodeInfo infoTemp3 = intent.getParcelableExtra("detail_episode_info");
                    if (infoTemp3 != null) {
                        downloadController.pauseDownload(DownloadDataLoader.getDetailEpisode(infoTemp3.comicId, infoTemp3.episodeId));
                    }
                    break;
                case 7:
                    DownloadEpisodeInfo infoTemp4 = intent.getParcelableExtra("detail_episode_info");
                    if (infoTemp4 != null) {
                        downloadController.startDownload(DownloadDataLoader.getDetailEpisode(infoTemp4.comicId, infoTemp4.episodeId));
                    }
                    break;
                // Releases and nulls the controller before stopSelf, so when onDestroy runs it
                // finds null, skips a second release and goes straight to killing the process.
                case 9:
                    if (downloadController != null) {
                        downloadController.release();
                        downloadController = null;
                    }
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY lets the system recreate the service after it is killed; the restart call
        // then carries a null intent.
        return Service.START_STICKY;
    }
}
