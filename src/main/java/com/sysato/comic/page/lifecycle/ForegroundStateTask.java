/*
 * When run, tells the app's UseTimeTracker.Tracker to switch to page "1"; ProcessLifecycleObserver
 * queues it on each ON_START.
 */
package com.sysato.comic.page.lifecycle;

import com.sysato.comic.usetime.UseTimeTracker;

import app.context.AppContext;
import task.ManagedTask;

public final class ForegroundStateTask extends ManagedTask {
    @Override
    protected void runTask() {
        UseTimeTracker.Tracker.getInstance(AppContext.getApplication()).switchPage("1");
    }
}
