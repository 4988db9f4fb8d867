/*
 * Turns process lifecycle events into queued tasks. Creation queues DatabaseInitTask, and each
 * move to the foreground queues ForegroundStateTask. Each move to the background queues a task
 * that tracks lastPageId and then switches the use-time tracker to page "2".
 */
package com.sysato.comic.page.lifecycle;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sysato.comic.usetime.UseTimeTracker;

import app.comic.util2.Logger;
import app.context.AppContext;
import app.track.PageTracker;
import task.ManagedTask;
import task.TaskQueues;

public class ProcessLifecycleObserver implements LifecycleObserver {

    public static final String TAG = Logger.getTag(ProcessLifecycleObserver.class);
    /**
     * Starts as -1, and no method of this class assigns it; the stop task reads it when the task
     * runs, so it records whatever value the public field holds at that moment.
     */
    public String lastPageId = "-1";

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onProcessCreate() {
        //程序启动时会执行一次
        TaskQueues.execute2(new DatabaseInitTask());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        //应用程序位于前台时执行
        Log.e(TAG, "onEnterForeground: ");
        TaskQueues.execute2(new ForegroundStateTask());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        //应用程序退至后台时执行
        Log.e(TAG, "onEnterBackground: ");
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                PageTracker.getInstance(AppContext.getApplication()).trackPage(lastPageId);
                UseTimeTracker.Tracker.getInstance(AppContext.getApplication()).switchPage("2");
            }
        });
    }
}
