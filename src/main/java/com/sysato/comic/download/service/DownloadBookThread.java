/*
 * A background thread that works through a queue of book download tasks and keeps at most five
 * running at once. enqueueBook marks a book as queued, builds a DownloadTask whose listener is
 * wired back to this class, and adds it to the queue, starting the thread on the first submission.
 * run() takes tasks, records them in activeTasks and hands them to AsyncExecutor. The listener
 * callbacks then write state codes through DownloadManager and broadcast each change. Cancel and
 * remove look for a book in activeTasks first, then in the queue, then in stored records. Every
 * change to activeTasks happens under this object's monitor, because the loop, the callbacks and
 * caller threads all touch it.
 */
package com.sysato.comic.download.service;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.R;
import com.sysato.comic.download.util.DownloadManager;
import com.sysato.comic.download.util.StorageUtil;
import com.sysato.comic.logics.NotificationHelper;
import com.sysato.comic.models.DownloadBookInfo;
import com.bravovio.task.AsyncExecutor;
import com.bravovio.task.BackgroundTask;
import com.bravovio.task.TaskExecutor;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadBookThread extends Thread {

    public static final String TAG = DownloadComicThread.class.getCanonicalName();

    /**
     * Tasks waiting to start; a task leaves it when run() takes it, or when a cancel or remove
     * pulls it out.
     */
    private DownloadQueue queue;
    /**
     * Tasks already handed to AsyncExecutor; each leaves on finish, failure, delete or stop, and
     * DownloadQueue.take reads its size to cap concurrency.
     */
    private List<DownloadTask> activeTasks;
    private Context context;

    private Boolean running = false;
    /**
     * Keeps the first task taken from triggering DownloadManager.resumeDownloads.
     */
    private Boolean firstRun = true;

    public DownloadBookThread(Context context) {

        this.context = context;
        this.queue = new DownloadQueue();
        this.activeTasks = new ArrayList<>();
    }

    /**
     * Thread.start throws IllegalThreadStateException on an already-started thread, so this
     * succeeds only once per instance.
     */
    public void startDownloading() {
        running = true;
        start();
    }

    /**
     * Clearing running ends the loop after its current pass; cancelAll then empties the queue and
     * stops active tasks.
     */
    public void stopDownloading() {
        running = false;
        cancelAll();
    }

    @Override
    public void run() {
        super.run();

        // Each pass takes at most one task; take() may block, sleeping in one-second steps, until
        // fewer than five tasks are active.
        while (running) {

            if (queue.size() > 0) {

                // take() returns null when the queue is paused, and the null check below skips the
                // pass.
                DownloadTask downloadTask = queue.take();

                if (downloadTask != null) {
                    synchronized (this) {
                        // Added under the monitor because listener callbacks remove from
                        // activeTasks on other threads.
                        activeTasks.add(downloadTask);
                    }
                    AsyncExecutor.execute(downloadTask, new Void[]{});

                    // From the second task on, a queue of five or fewer triggers resumeDownloads
                    // with 3; for example, 6 queued becomes 5 after this take, so it fires.
                    if (!firstRun && queue.size() <= 5) {
                        DownloadManager.resumeDownloads(context, 3);
                    }
                }

                // Cleared after the first non-empty pass, even if take() returned null.
                firstRun = false;
            }
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Total capacity is 100, so 95 queued plus 5 active marks the book paused (state 5) instead of
     * queuing it. Without mounted storage it shows a toast and returns with the state unchanged.
     */
    public void enqueueBook(final DownloadBookInfo info) {

        int count = getTotalCount();

        if (count >= 100) {

            markPaused(info);
            return;
        }

        if (!StorageUtil.isMounted()) {

            ToastUtils.showShort(R.string.no_sdcard_found);
            return;
        }

        DownloadTask task;

        try {

            // queued
            info.state = 6;
            // State 6 is persisted on a background executor, so the write may land after the task
            // is already queued. If buildTask throws, the book stays at state 6 with no task.
            TaskExecutor.execute(new BackgroundTask() {
                @Override
                protected void doWork() {
                    DownloadManager.updateBook(context, info);
                }
            });

            task = buildTask(info);
            submitTask(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * DownloadQueue.enqueue drops the task while the queue is paused.
     */
    private void submitTask(DownloadTask task) {
        queue.enqueue(task);

        // Starts the loop when a task is first submitted to a thread that isn't yet running.
        if (!this.isAlive()) {

            this.startDownloading();
        }
    }

    /**
     * Re-reads each book from DownloadManager by cartoonId and chapterId, so the stored record is
     * what gets queued, and runs the loop off the caller's thread.
     */
    public void enqueueBooks(final List<DownloadBookInfo> infos) {

        TaskExecutor.execute(new BackgroundTask() {
            @Override
            protected void doWork() {

                for (DownloadBookInfo info : infos) {
                    DownloadBookInfo bookInfo = DownloadManager.findBook(info.cartoonId,
                            info.chapterId);
                    enqueueBook(bookInfo);
                }
            }
        });
    }

    /**
     * Pausing first makes take() return null and enqueue drop tasks while the removals run. The
     * lock covers only the scheduling step, because each removeBook call takes the monitor on its
     * own.
     */
    public synchronized void removeBooks(final List<DownloadBookInfo> infos) {

        if (infos == null || infos.isEmpty()) return;

        queue.pause();

        TaskExecutor.execute(new BackgroundTask() {
            @Override
            protected void doWork() {

                for (int i = 0; i < infos.size(); i++) {

                    DownloadBookInfo info = infos.get(i);
                    removeBook(info);
                }

                queue.resume();
            }
        });
    }

    /**
     * Matches by cartoonId and chapterId. An active task is told to delete itself, and its
     * onDeleted callback is wired to removeTask. A queued task is pulled out and deleted here, and
     * otherwise the stored record is deleted if one exists.
     */
    public synchronized void removeBook(DownloadBookInfo info) {

        boolean isActiveTaskFound = false;

        // Stops at the first match.
        for (int i = activeTasks.size() - 1; i >= 0; i--) {

            DownloadTask task = activeTasks.get(i);

            DownloadBookInfo downloadInfo = task.getDownloadInfo();

            if (downloadInfo != null && downloadInfo.cartoonId == info.cartoonId
                    && downloadInfo.chapterId == info.chapterId) {

                isActiveTaskFound = true;
                task.delete();
                break;
            }
        }

        if (!isActiveTaskFound) {

            //暂停的任务，直接删除文件
            boolean isQueueFound = false;

            // ConcurrentLinkedQueue iterators are weakly consistent, so removing during the loop
            // throws no ConcurrentModificationException.
            for (DownloadTask task : queue.items) {

                DownloadBookInfo downloadInfo = task.getDownloadInfo();

                if (downloadInfo != null && downloadInfo.cartoonId == info.cartoonId
                        && downloadInfo.chapterId == info.chapterId) {

                    isQueueFound = true;
                    queue.remove(task);

                    deleteBook(downloadInfo);
                    break;
                }
            }

            if (!isQueueFound) {

                DownloadBookInfo dbInfo = DownloadManager.findBook(info.cartoonId,
                        info.chapterId);

                if (dbInfo != null) {
                    deleteBook(dbInfo);
                }
            }
        }
    }

    /**
     * The file path comes from the stored record. The file is deleted asynchronously, then the
     * record is removed, the book is marked free and a delete broadcast carries the info.
     */
    public synchronized void deleteBook(DownloadBookInfo info) {

        DownloadBookInfo dbInfo = DownloadManager.findBook(info.cartoonId, info.chapterId);

        if (dbInfo != null) {
            DownloadManager.deleteFileAsync(context, dbInfo.filePath);
        }

        DownloadManager.removeBook(context, info);
        DownloadManager.markBookFree(context, info);

        Intent intent = new Intent("download_delete_book_broadcast");
        intent.putExtra("detail_chapter_info", info);
        context.sendBroadcast(intent);
    }

    /**
     * Queued tasks are dropped without any state change, while active tasks go through stopTask
     * and end idle.
     */
    public synchronized void cancelAll() {

        // peekAt ignores its index and returns the head, so each pass removes the current head;
        // with 3 queued, three passes drain all three.
        for (int i = queue.size() - 1; i >= 0; i--) {

            DownloadTask task = queue.peekAt(i);
            queue.remove(task);
        }

        // stopTask removes from activeTasks, and iterating backwards keeps the remaining indices
        // valid.
        for (int i = activeTasks.size() - 1; i >= 0; i--) {

            DownloadTask task = activeTasks.get(i);

            if (task != null) {
                stopTask(task);
            }
        }
    }

    /**
     * Every path ends with the book marked idle (state 0). An active task does so through
     * stopTask, a queued one is removed first, and otherwise the given info is marked directly.
     */
    public synchronized void cancelBook(DownloadBookInfo info) {

        boolean isActiveTask = false;

        for (int i = 0; i < activeTasks.size(); i++) {

            DownloadTask task = activeTasks.get(i);

            if (task != null && task.getDownloadInfo().cartoonId == info.cartoonId
                    && task.getDownloadInfo().chapterId == info.chapterId) {

                isActiveTask = true;
                stopTask(task);
                break;
            }
        }

        if (!isActiveTask) {

            boolean isQueueFound = false;

            for (DownloadTask task : queue.items) {

                DownloadBookInfo downloadInfo = task.getDownloadInfo();

                if (downloadInfo != null && downloadInfo.cartoonId == info.cartoonId
                        && downloadInfo.chapterId == info.chapterId) {

                    isQueueFound = true;
                    queue.remove(task);

                    markIdle(downloadInfo);

                    break;
                }
            }

            if (!isQueueFound) {
                markIdle(info);
            }
        }
    }

    /**
     * Uses the same pause, background loop and resume pattern as removeBooks.
     */
    public synchronized void cancelBooks(final List<DownloadBookInfo> infos) {

        if (infos == null || infos.size() == 0) return;

        queue.pause();

        TaskExecutor.execute(new BackgroundTask() {
            @Override
            protected void doWork() {

                for (DownloadBookInfo downloadInfo : infos) {
                    cancelBook(downloadInfo);
                }

                queue.resume();
            }
        });
    }

    /**
     * Removes the task from activeTasks and then builds a fresh task from the same info only to
     * pass it to resetTask, which marks the book idle; the new task is never queued. If buildTask
     * throws, the task is removed but the book is not marked idle.
     */
    public synchronized void stopTask(DownloadTask task) {

        if (task == null) return;

        task.onCancelled();
        DownloadBookInfo info = task.getDownloadInfo();

        if (info == null) return;

        try {

            activeTasks.remove(task);
            task = buildTask(info);
            resetTask(task);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the in-memory info only, with no persistence and no broadcast.
     */
    public synchronized void saveProgress(DownloadTask task) {

        DownloadBookInfo downloadTaskInfo = task.getDownloadInfo();

        downloadTaskInfo.downloadedSize = task.getDownloadedBytes();
        downloadTaskInfo.progress = task.getProgress();

    }

    /**
     * Sets state 5, persists it on the caller's thread and broadcasts the ids, chapter index and
     * state; null is ignored.
     */
    public synchronized void markPaused(DownloadBookInfo bookInfo) {

        if (bookInfo != null) {

            bookInfo.state = 5;

            DownloadManager.updateBook(context, bookInfo);

            Intent intent = new Intent(
                    "download_update_book_broadcast");
            intent.putExtra(
                    "download_detail_info",
                    bookInfo.cartoonId);
            intent.putExtra(
                    "download_episode_id",
                    bookInfo.chapterId);
            intent.putExtra(
                    "download_episode_index",
                    bookInfo.chapterIndex);
            intent.putExtra(
                    "download_episode_status",
                    bookInfo.state);

            context.sendBroadcast(intent);
        }
    }

    /**
     * Sets state 1, persists it and broadcasts it when a task starts. Unlike the other mark
     * methods, it has no null check on the info.
     */
    public synchronized void markDownloading(DownloadTask task) {

        DownloadBookInfo bookInfo = task.getDownloadInfo();
        bookInfo.state = 1;

        DownloadManager.updateBook(context, bookInfo);

        Intent intent = new Intent("download_update_book_broadcast");
        intent.putExtra(
                "download_detail_info",
                bookInfo.cartoonId);
        intent.putExtra("download_episode_id",
                bookInfo.chapterId);
        intent.putExtra(
                "download_episode_index",
                bookInfo.chapterIndex);
        intent.putExtra("download_episode_status",
                bookInfo.state);

        context.sendBroadcast(intent);
    }

    /**
     * Drops the task from activeTasks and deletes both its file and its record.
     */
    public synchronized void removeTask(DownloadTask task) {

        if (activeTasks.contains(task)) {
            activeTasks.remove(task);
        }

        DownloadBookInfo downloadTaskInfo = task.getDownloadInfo();

        if (downloadTaskInfo != null) {
            deleteBook(downloadTaskInfo);
        }
    }

    /**
     * Sets state 0, persists it and broadcasts it; null is ignored.
     */
    public synchronized void markIdle(DownloadBookInfo bookInfo) {

        if (bookInfo != null) {
            bookInfo.state = 0;
            DownloadManager.updateBook(context, bookInfo);

            Intent intent = new Intent("download_update_book_broadcast");
            intent.putExtra("download_detail_info",
                    bookInfo.cartoonId);
            intent.putExtra("download_episode_id",
                    bookInfo.chapterId);
            intent.putExtra(
                    "download_episode_index",
                    bookInfo.chapterIndex);
            intent.putExtra("download_episode_status",
                    bookInfo.state);

            context.sendBroadcast(intent);
        }
    }

    public synchronized void resetTask(DownloadTask task) {

        DownloadBookInfo downloadTaskInfo = task.getDownloadInfo();

        if (downloadTaskInfo != null) {
            markIdle(downloadTaskInfo);
        }
    }

    /**
     * Sets state 4 and zeroes progress and downloaded size, so the stored record shows no partial
     * progress.
     */
    public synchronized void markFailed(DownloadTask task) {

        if (activeTasks.contains(task)) {
            activeTasks.remove(task);
        }

        DownloadBookInfo downloadTaskInfo = task.getDownloadInfo();

        if (downloadTaskInfo != null) {

            downloadTaskInfo.state = 4;
            downloadTaskInfo.progress = 0;
            downloadTaskInfo.downloadedSize = 0;

            DownloadManager.updateBook(context, downloadTaskInfo);
            Intent intent = new Intent(
                    "download_update_book_broadcast");

            intent.putExtra(
                    "download_detail_info",
                    downloadTaskInfo.cartoonId);
            intent.putExtra(
                    "download_episode_id",
                    downloadTaskInfo.chapterId);
            intent.putExtra(
                    "download_episode_index",
                    downloadTaskInfo.chapterIndex);
            intent.putExtra(
                    "download_episode_status",
                    downloadTaskInfo.state);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sets state 2, persists and broadcasts it, then shows a notification that includes the book
     * title.
     */
    public synchronized void markFinished(DownloadTask task) {

        if (activeTasks.contains(task)) {
            activeTasks.remove(task);
        }

        DownloadBookInfo downloadTaskInfo = task.getDownloadInfo();

        if (downloadTaskInfo != null) {

            downloadTaskInfo.state = 2;

            DownloadManager.updateBook(context, downloadTaskInfo);
            Intent intent = new Intent(
                    "download_update_book_broadcast");

            intent.putExtra(
                    "download_detail_info",
                    downloadTaskInfo.cartoonId);
            intent.putExtra(
                    "download_episode_id",
                    downloadTaskInfo.chapterId);
            intent.putExtra(
                    "download_episode_index",
                    downloadTaskInfo.chapterIndex);
            intent.putExtra(
                    "download_episode_status",
                    downloadTaskInfo.state);
            context.sendBroadcast(intent);

            NotificationHelper
                    .showDownloadNotification(
                            context,
                            context.getString(R.string.manga_app_name),
                            context.getString(R.string.manga_app_name),
                            context.getString(R.string.download_finish_notification,
                                    downloadTaskInfo.bookTitle),
                            3);
        }
    }

    /**
     * The listener sends every task event back into this class's synchronized methods, so state
     * changes go through one monitor.
     */
    private DownloadTask buildTask(
            DownloadBookInfo info) throws MalformedURLException {

        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onProgress(DownloadTask task) {
                saveProgress(task);
            }

            @Override
            public void onStart(DownloadTask task) {
                markDownloading(task);
            }

            @Override
            public void onComplete(DownloadTask task) {
                markFinished(task);
            }

            @Override
            public void onFailure(DownloadTask task, Throwable e) {
                markFailed(task);
                DownloadManager.onDownloadError(context, e);
            }

            @Override
            public void onCancelled(DownloadTask task) {
                resetTask(task);
            }

            @Override
            public void onDeleted(DownloadTask task) {
                removeTask(task);
            }
        };

        return new DownloadTask(context, info, downloadListener);
    }

    /**
     * These counts are read without the monitor, so they may lag concurrent changes.
     */
    public int getTotalCount() {
        return getQueuedCount() + getActiveCount();
    }

    public int getQueuedCount() {
        return queue.size();
    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    /**
     * Holds pending tasks, and the paused flag blocks both enqueue and take. It reads the outer
     * activeTasks to keep at most five downloads running.
     */
    private class DownloadQueue {

        private boolean paused = false;
        private ConcurrentLinkedQueue<DownloadTask> items = new ConcurrentLinkedQueue();

        public DownloadQueue() {
        }

        public void enqueue(DownloadTask downloadTask) {
            if (!paused) {
                items.offer(downloadTask);
            }
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        /**
         * The paused flag is checked only on entry, so pausing later does not end a wait already
         * in progress. The method polls only while fewer than five tasks are active: with 5 active
         * it sleeps, and once one finishes it polls. If the queue empties, it keeps sleeping until
         * a task arrives, and an interrupt is printed and the loop goes on.
         */
        public DownloadTask take() {

            if (paused) return null;

            while (true) {

                int activeSize = activeTasks.size();

                //当前同时下载的数量小于最大正在下载的数量
                if (activeSize < 5) {

                    DownloadTask downloadTask = items.poll();

                    if (downloadTask != null) {
                        return downloadTask;
                    }
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the head no matter what position is given, and null when the position is at or
         * past the size.
         */
        public DownloadTask peekAt(int position) {

            if (position >= size()) return null;

            return items.peek();
        }

        public int size() {
            return items.size();
        }

        public boolean remove(DownloadTask task) {
            return items.remove(task);
        }
    }
}
