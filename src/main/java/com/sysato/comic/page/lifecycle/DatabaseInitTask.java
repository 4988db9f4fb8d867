package com.sysato.comic.page.lifecycle;

import com.sysato.comic.usetime.UseTimeTracker;

import app.context.AppContext;
import app.track.PageTracker;
import task.ManagedTask;

/**
 * Started from ProcessLifecycleObserver on ON_CREATE: starts a new page-track session and uploads
 * the finished ones, then starts a new use-time session.
 */
public final class DatabaseInitTask extends ManagedTask {

    @Override
    protected void runTask() {
        PageTracker manager = PageTracker.getInstance(AppContext.getApplication());
        manager.insertNewSession();
        // Sync is skipped while tracking is disabled; the local insert above happens either way.
        manager.uploadTrackData();

        UseTimeTracker.Tracker.getInstance(AppContext.getApplication()).clearCounter();
    }

}
