package com.sysato.comic.page.lifecycle;

import com.sysato.comic.page.data.PageTackDatabase;
import com.sysato.comic.usetime.UseTimeDatabase;
import com.bravovio.QxApplication;
import com.bravovio.task.TaskUtils;

import pagedata.PageTrackRecord;

import tasks.TaskRunnable;

import pagerecord.PageRecordManager;
import usetimedata.UseTimeRecord;
import config.AppConfig;
import usetime.UseTimeTracker;

/**
 * Started from ProcessLifecycleObserver on ON_CREATE: inserts a new page-track record and a new
 * use-time record, then saves the current time through the session DAO.
 */
public final class DatabaseInitTask extends TaskRunnable {

    @Override
    public final void run() {
        PageTrackRecord record = new PageTrackRecord();
        PageTackDatabase.getInstance(QxApplication.instance).pageTrackDao().insert(record);
        PageRecordManager manager = PageRecordManager.getInstance(QxApplication.instance);
        // Sync is skipped when AppConfig.isDisabled(); the local insert above happens either way.
        if (!AppConfig.isDisabled()) {
            TaskUtils.execute(manager.new SyncTask(manager.context));
        }

        UseTimeRecord useTimeRecord = new UseTimeRecord();
        UseTimeDatabase.Companion companion = UseTimeDatabase.Companion;
        companion.getInstance(QxApplication.instance).recordDao().insert(useTimeRecord);
        UseTimeTracker tracker = UseTimeTracker.Companion.getInstance(QxApplication.instance);
        long time = UseTimeTracker.TimeSource.now();
        companion.getInstance(tracker.context).sessionDao().saveTime(time);
    }

}
