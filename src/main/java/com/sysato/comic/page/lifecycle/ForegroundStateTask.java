package com.sysato.comic.page.lifecycle;

import com.bravovio.QxApplication;

import tasks.TaskRunnable;
import usetime.UseTimeTracker;

/**
 * Sets use-time state "1" on foreground; the background path sets "2".
 */
public final class ForegroundStateTask extends TaskRunnable {
    @Override
    public final void run() {
        UseTimeTracker.Companion.getInstance(QxApplication.instance).setState("1");
    }
}
