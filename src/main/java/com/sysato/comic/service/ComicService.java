/*
 * Runs a foreground service that performs a data refresh and stays alive until the work it started
 * reports back. startRefresh sends an explicit intent carrying the refresh action, and
 * onStartCommand raises a task counter and starts the refreshes. The service listens on the
 * default EventBus for favorite-update results and unauthorized request errors, and each of these
 * lowers the counter. When the counter reaches zero the service stops itself. The counter and its
 * lock are static, so every instance of the service in the process shares them.
 */
package com.sysato.comic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.comic.util2.Logger;
import com.sysato.comic.constants.ErrorCode2;
import com.sysato.comic.logics.DataRefresher;
import com.sysato.comic.logics.FavoriteHandler;
import com.sysato.comic.models.FavoriteUpdateResult;
import app.context.AppContext;
import app.storage.ForegroundServiceHelper;
import com.bravovio.web.ServiceError;

import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicService extends Service {
    private static final String TAG = Logger.getTag(ComicService.class);
    /**
     * Held around each change to taskNum, because the start command and the event callbacks may
     * run on different threads.
     */
    private static ReentrantLock taskLock = new ReentrantLock();
    /**
     * Number of refreshes still waiting for a result. Example: two refresh intents before any
     * result give 2. The first favorite result drops it to 1 and the service keeps running; the
     * second drops it to 0 and calls stopSelf.
     */
    private static int taskNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate: ");
        ForegroundServiceHelper.startForeground(this);
        final EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            // Without this registration the two @Subscribe methods below never receive events.
            // onDestroy undoes it.
            eventBus.register(this);
        }
        AppContext.attachApplication(getApplication());
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy: ");
        super.onDestroy();
        final EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    public static void startRefresh(final Context context) {
        final Intent intent = new Intent(context, ComicService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setPackage(context.getPackageName());
        }
        intent.setAction("com.sysato.comic.intent_refresh_data");
        ForegroundServiceHelper.startForegroundCompat(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action does nothing, but the method still returns the
        // redeliver flag.
        if (intent != null && "com.sysato.comic.intent_refresh_data".equals(intent.getAction())) {
            startTask(1);
            DataRefresher.refreshAll();
            // A false result releases the task counted above straight away. On true, the count is
            // released later by onFavoriteUpdateEvent or by an unauthorized error.
            if (!FavoriteHandler.handleRefresh(getApplicationContext(), EventBus.getDefault())) {
                stopTask();
            }
            // This runs even when the counter was just released and stopSelf was called.
            DataRefresher.refresh(getApplicationContext());
        }
        // If the process is killed after this returns, the system restarts the service and
        // delivers the last intent again.
        return Service.START_REDELIVER_INTENT;
    }

    private void startTask(int num) {
        taskLock.lock();
        taskNum += num;
        taskLock.unlock();
        Logger.debug(TAG, "startTask: mTaskNum = " + taskNum);
    }

    private void stopTask() {
        taskLock.lock();
        taskNum--;
        // Only reaching exactly zero stops the service. The check and stopSelf run inside the
        // lock, so no other counter change can fall between them.
        if (taskNum == 0) {
            stopSelf();
        }
        taskLock.unlock();
        Logger.debug(TAG, "stopTask: mTaskNum = " + taskNum);
    }

    /**
     * POSTING delivers the event on the thread that posted it, so stopTask may run off the main
     * thread. The lock covers this case.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFavoriteUpdateEvent(FavoriteUpdateResult result) {
        Logger.debug(TAG, "onFavoriteUpdateEvent: ");
        FavoriteHandler.handleFavoriteUpdate(result);
        stopTask();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRequestError(ServiceError error) {
        // Other error codes leave the counter unchanged, so an unauthorized error is the only
        // failure that ends a pending refresh here.
        if (ErrorCode2.UNAUTHORIZED == error.code) {
            Logger.debug(TAG, "onRequestError: ");
            stopTask();
        }
    }
}
