package com.sysato.comic.page.lifecycle;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bravovio.task.TaskUtils;

import tasks.TaskRunnable;
import pagerecord.PageRecordManager;
import logging.LogTagUtils;

public class PageObserver implements LifecycleObserver {

    private static final String TAG = LogTagUtils.getTag(PageObserver.class);
    public Context context;
    public String sessionKey;

    public PageObserver(Context context, String sessionKey) {
        this.sessionKey = sessionKey;
        this.context = context;
    }

    /**
     * Saves a track on every ON_RESUME, so returning to a page records it again; the save is
     * handed to TaskUtils rather than done inside the callback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onStartRecord() {
        TaskUtils.execute(new TaskRunnable() {
            @Override
            public final void run() {
                PageRecordManager.getInstance(context).saveTrack(sessionKey);
            }
        });
    }
}
