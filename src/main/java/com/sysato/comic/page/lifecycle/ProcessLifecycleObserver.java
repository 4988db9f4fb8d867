package com.sysato.comic.page.lifecycle;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bravovio.QxApplication;
import com.bravovio.task.TaskUtils;

import tasks.TaskRunnable;
import pagerecord.PageRecordManager;
import logging.LogTagUtils;
import usetime.UseTimeTracker;

public class ProcessLifecycleObserver implements LifecycleObserver {

    public static final String TAG = LogTagUtils.getTag(ProcessLifecycleObserver.class);
    /**
     * This class never assigns lastPageId, so unless other code sets it, "-1" is the page id saved
     * on background.
     */
    public String lastPageId = "-1";

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onProcessCreate() {
        //程序启动时会执行一次
        TaskUtils.execute(new DatabaseInitTask());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        //应用程序位于前台时执行
        Log.e(TAG, "onEnterForeground: ");
        TaskUtils.execute(new ForegroundStateTask());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        //应用程序退至后台时执行
        Log.e(TAG, "onEnterBackground: ");
        TaskUtils.execute(new TaskRunnable() {
            @Override
            public final void run() {
                PageRecordManager.getInstance(QxApplication.instance).saveTrack(lastPageId);
                // State "2" marks background; ForegroundStateTask sets "1" when the app comes back
                // to the foreground.
                UseTimeTracker.Companion.getInstance(QxApplication.instance).setState("2");
            }
        });
    }
}
