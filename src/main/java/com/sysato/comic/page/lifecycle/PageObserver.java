/*
 * Records a page view each time an observed lifecycle resumes, by queueing a task that asks the
 * PageTracker for the given context to track the stored session key.
 */
package com.sysato.comic.page.lifecycle;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.comic.util2.Logger;
import app.track.PageTracker;
import task.ManagedTask;
import task.TaskQueues;

public class PageObserver implements LifecycleObserver {

    private static final String TAG = Logger.getTag(PageObserver.class);
    public Context context;
    public String sessionKey;

    public PageObserver(Context context, String sessionKey) {
        this.sessionKey = sessionKey;
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onStartRecord() {
        // The task is handed this page's context: its own context field would hide the observer's.
        TaskQueues.execute2(new ManagedTask(context) {
            @Override
            protected void runTask() {
                // sessionKey is read when the task runs, not when it is queued, so a change to the
                // public field in between is what gets tracked.
                PageTracker.getInstance(context).trackPage(sessionKey);
            }
        });
    }
}
