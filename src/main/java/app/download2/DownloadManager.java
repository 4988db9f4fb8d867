/*
 * Runs book downloads from one dispatcher thread that moves queued DownloadTasks into an active
 * list and hands them to TaskExecutor, at most five at a time. It keeps each book's stored record
 * and the app's broadcasts in step with each task's lifecycle. Callers add work through
 * startDownload or startDownloads, and pause, delete or stop it through pauseBook, downloadAll,
 * removeBook, deleteBooks, stopAll and cancelAll. The listener built in createTask sends each task
 * callback back into a matching synchronized handler here. The pending TaskQueue and the active
 * list are shared across threads and guarded by this object's monitor, except for reads in the run
 * loop, TaskQueue.take and the count getters.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.download.fiction.DownloadBookInfo;

import app.download3.DownloadStore;
import app.download3.StorageInfo;
import push.store.AlertHelper;
import task.ManagedTask;
import task.TaskExecutor;
import task.TaskQueues;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Extends Thread so that run() can be the dispatcher loop; enqueue starts the thread the first
 * time a task is queued.
 */
public class DownloadManager extends Thread {
    public static final String TAG = DownloadManager2.class.getCanonicalName();
    private Context context;
    /**
     * Tasks waiting for a free slot; run() moves them into active one at a time.
     */
    private DownloadManager.TaskQueue pending;
    /**
     * Tasks handed to TaskExecutor and not yet removed by completion, failure, deletion or
     * cancelTask; its size is what TaskQueue.take compares with five.
     */
    private List<DownloadTask> active;
    /**
     * Loop flag for run(). It is set just before start() and cleared by stopAll. After that the
     * thread ends and is no longer NEW, so enqueue never starts it again and later tasks only wait
     * in pending.
     */
    private volatile Boolean running = false;
    private Boolean idle = true;

    public DownloadManager(Context context) {
        this.context = context;
        this.pending = new DownloadManager.TaskQueue();
        this.active = new ArrayList();
    }

    /**
     * A task offered while the queue is paused is held until it resumes. Thread.start may be called only once
     * per instance; a second call throws IllegalThreadStateException.
     */
    private synchronized void enqueue(DownloadTask task) {
        this.pending.offer(task);
        // A thread that is already running or finished is left alone; the task just waits in
        // pending.
        if (this.getState() == Thread.State.NEW) {
            this.startRunning();
        }

    }

    private void notifyIdle() {
        // Zero means nothing is queued or running. If a callback fires while its task is still in
        // active, as the onPause that cancelTask triggers does, the count is still nonzero and no
        // refresh is sent.
        if (this.getTotalCount() == 0) {
            DownloadStore.notifyBookRefresh(this.context);
        }

    }

    private DownloadTask createTask(DownloadBookInfo bookInfo) throws MalformedURLException {
        // Each task gets its own listener that forwards to this manager; completion, failure,
        // deletion and pause also check notifyIdle afterwards.
        DownloadListener listener = new DownloadListener() {
            public void onStart(DownloadTask task) {
                DownloadManager.this.onTaskStarted(task);
            }

            public void onComplete(DownloadTask task) {
                DownloadManager.this.onTaskCompleted(task);
                DownloadManager.this.notifyIdle();
            }

            public void onFailed(DownloadTask task, Throwable e) {
                DownloadManager.this.onTaskFailed(task);
                // The error can be null: runDownload returns -1 without setting one when
                // DownloadStore.canDownload refuses.
                DownloadStore.notifyNetworkError(DownloadManager.this.context, e);
                DownloadManager.this.notifyIdle();
            }

            public void onProgress(DownloadTask task) {
                DownloadManager.this.updateProgress(task);
            }

            public void onDelete(DownloadTask task) {
                DownloadManager.this.deleteTask(task);
                DownloadManager.this.notifyIdle();
            }

            public void onPause(DownloadTask task) {
                // A pause only rewrites the stored status and does not remove the task from
                // active; cancelTask removes it itself.
                DownloadManager.this.onTaskCancelled(task);
                DownloadManager.this.notifyIdle();
            }
        };
        return new DownloadTask(this.context, bookInfo, listener);
    }

    /**
     * Pauses every listed book on a background queue. The pending queue is paused first, so no
     * queued task is started while the list is walked. It resumes after the last book.
     * A null or empty list does nothing.
     */
    public synchronized void downloadAll(final List<DownloadBookInfo> books) {
        if (books != null && books.size() != 0) {
            // The pause only affects take calls that start after it is set, so a take already
            // sleeping in its wait loop can still hand out a task during the walk.
            this.pending.pause();
            TaskQueues.execute2(new ManagedTask() {
                @Override
                protected void runTask() {
                    // Runs on a TaskQueues worker, so each pauseBook call takes this manager's
                    // monitor in turn, one book at a time.
                    Iterator iterator = books.iterator();

                    while(iterator.hasNext()) {
                        DownloadBookInfo bookInfo = (DownloadBookInfo)iterator.next();
                        DownloadManager.this.pauseBook(bookInfo);
                    }

                    DownloadManager.this.pending.resume();
                }
            });
        }
    }

    public void startRunning() {
        // running is set before start() so that the loop sees true on its first check.
        this.running = true;
        this.start();
    }

    /**
     * Called from the task's progress callback. It copies the task's running byte count into
     * timestamp and its percentage into progress on the shared DownloadBookInfo, and persists
     * neither.
     */
    public synchronized void updateProgress(DownloadTask task) {
        DownloadBookInfo selectedBookInfo = task.getBookInfo();
        selectedBookInfo.timestamp = task.getDownloadedBytes();
        selectedBookInfo.progress = task.getProgress();
    }

    public synchronized void onTaskCompleted(DownloadTask task) {
        // A task that cancelTask or deleteTask already removed is not in active, and nothing
        // changes here.
        if (this.active.contains(task)) {
            this.active.remove(task);
        }

        DownloadBookInfo bookInfo = task.getBookInfo();
        if (bookInfo == null) {
            return;
        }

        // Status 2 is also what runDownload writes on its own success path before this callback
        // runs.
        bookInfo.status = 2;
        DownloadStore.updateBookRecord(this.context, bookInfo);
        // Subscribers to this action get the book id, category, sort order and new status;
        // onTaskFailed, markWaiting and onTaskStarted send the same four extras.
        Intent intent = new Intent("download_update_book_broadcast");
        intent.putExtra("download_detail_info", bookInfo.bookId);
        intent.putExtra("download_episode_id", bookInfo.category);
        intent.putExtra("download_episode_index", bookInfo.sortOrder);
        intent.putExtra("download_episode_status", bookInfo.status);
        this.context.sendBroadcast(intent);
        // The notification appears only when this completion leaves both pending and active empty,
        // and it names the book that finished last.
        if (this.pending.size2() == 0 && this.active.size() == 0) {
            AlertHelper.showNotification(this.context, this.context.getString(R.string.download_notification_title),
                    this.context.getString(R.string.download_notification_title),
                    this.context.getString(com.sysato.comic.download.R.string.download_book_finished, new Object[]{bookInfo.title}), 1);
        }
    }

    public synchronized void deleteBook(DownloadBookInfo bookInfo) {
        // File paths come from the stored record found by bookId and category. If none exists, no
        // files are deleted, but the record removal, chapter marking and broadcast still run.
        DownloadBookInfo fBookInfo = DownloadStore.findBook(bookInfo.bookId, bookInfo.category);
        if (fBookInfo != null) {
            DownloadStore.deleteFilePathsInBackground(this.context, fBookInfo.author, fBookInfo.filePath);
        }

        DownloadStore.removeBook(this.context, bookInfo);
        DownloadStore.markBookChapterUnavailable(this.context, bookInfo);
        Intent intent = new Intent("download_delete_book_broadcast");
        // Unlike the update broadcasts, this one carries the whole DownloadBookInfo as a single
        // extra.
        intent.putExtra("detail_chapter_info", bookInfo);
        this.context.sendBroadcast(intent);
    }

    /**
     * Reached from a task's onDelete callback. The task leaves active first, so getTotalCount can
     * reach zero by the time notifyIdle runs.
     */
    public synchronized void deleteTask(DownloadTask task) {
        if (this.active.contains(task)) {
            this.active.remove(task);
        }
        DownloadBookInfo bookInfo = task.getBookInfo();
        if (bookInfo != null) {
            this.deleteBook(bookInfo);
        }
    }

    public synchronized void onTaskFailed(DownloadTask task) {
        if (this.active.contains(task)) {
            this.active.remove(task);
        }

        DownloadBookInfo bookInfo = task.getBookInfo();
        if (bookInfo == null) {
            return;
        }

        // Progress and byte count go back to zero, which matches runDownload: it deletes any old
        // temp file and starts each file from the beginning.
        bookInfo.status = 4;
        bookInfo.progress = 0.0F;
        bookInfo.timestamp = 0L;
        DownloadStore.updateBookRecord(this.context, bookInfo);
        Intent intent = new Intent("download_update_book_broadcast");
        intent.putExtra("download_detail_info", bookInfo.bookId);
        intent.putExtra("download_episode_id", bookInfo.category);
        intent.putExtra("download_episode_index", bookInfo.sortOrder);
        intent.putExtra("download_episode_status", bookInfo.status);
        this.context.sendBroadcast(intent);
    }

    /**
     * Called from a task's onPause. For one cancelTask it can run twice, once from
     * DownloadTask.onCancelled and again from handleResult; each run writes the same status.
     */
    public synchronized void onTaskCancelled(DownloadTask task) {
        DownloadBookInfo bookInfo = task.getBookInfo();
        if (bookInfo == null) {
            return;
        }

        this.markWaiting(bookInfo);
    }

    /**
     * Shared by the pause paths: it saves status 0 and broadcasts it with the usual four extras.
     */
    public synchronized void markWaiting(DownloadBookInfo book) {
        if (book != null) {
            book.status = 0;
            DownloadStore.updateBookRecord(this.context, book);
        }

        Intent intent = new Intent("download_update_book_broadcast");
        intent.putExtra("download_detail_info", book.bookId);
        intent.putExtra("download_episode_id", book.category);
        intent.putExtra("download_episode_index", book.sortOrder);
        intent.putExtra("download_episode_status", book.status);
        this.context.sendBroadcast(intent);
    }

    /**
     * Runs from the task's onPreExecute, so subscribers see status 1 before the first progress
     * update.
     */
    public synchronized void onTaskStarted(DownloadTask task) {
        DownloadBookInfo bookInfo = task.getBookInfo();
        bookInfo.status = 1;
        DownloadStore.updateBookRecord(this.context, bookInfo);
        Intent intent = new Intent("download_update_book_broadcast");
        intent.putExtra("download_detail_info", bookInfo.bookId);
        intent.putExtra("download_episode_id", bookInfo.category);
        intent.putExtra("download_episode_index", bookInfo.sortOrder);
        intent.putExtra("download_episode_status", bookInfo.status);
        this.context.sendBroadcast(intent);
    }

    public void startDownload(DownloadBookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        // Without mounted external storage the user sees a toast and the book's record is left
        // unchanged.
        if (!StorageInfo.isExternalStorageMounted()) {
            ToastUtils.showShort(context.getString(com.sysato.comic.download.R.string.download_storage_unavailable));
            return;
        }
        try {
            DownloadTask task = this.createTask(bookInfo);
            // Status 6 is saved while the task waits in pending; onTaskStarted replaces it with 1
            // when the task begins.
            bookInfo.status = 6;
            DownloadStore.updateBookRecord(this.context, bookInfo);
            this.enqueue(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up each book in DownloadStore on a TaskQueues worker and starts the stored record.
     * Books with no stored record are skipped, and downloads work on the store's objects rather
     * than the caller's.
     */
    public void startDownloads(final List<DownloadBookInfo> books) {
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                Iterator iterator = books.iterator();

                while(iterator.hasNext()) {
                    DownloadBookInfo book = (DownloadBookInfo)iterator.next();
                    DownloadBookInfo fBookInfo = DownloadStore.findBook(book.bookId, book.category);
                    if (fBookInfo != null) {
                        DownloadManager.this.startDownload(fBookInfo);
                    }
                }

            }
        });
    }

    public void stopAll() {
        // Clearing running ends run()'s loop at its next check; cancelAll then empties pending and
        // cancels each active task.
        this.running = false;
        this.cancelAll();
    }

    /**
     * Deletes one book wherever it is. A running task goes through cancelAndDelete, whose onDelete
     * callback reaches deleteTask on this same thread, which works because the monitor is
     * reentrant. A queued task is dropped and its record deleted. Otherwise the stored record, if
     * any, is deleted.
     */
    public synchronized void removeBook(DownloadBookInfo bookInfo) {
        Iterator tasks;
        for(int i = this.active.size() - 1; i >= 0; --i) {
            DownloadTask task = (DownloadTask)this.active.get(i);
            DownloadBookInfo info = task.getBookInfo();
            // Books match on bookId and category, the same pair DownloadStore.findBook uses.
            if (info != null && info.bookId == bookInfo.bookId && info.category == bookInfo.category) {
                task.cancelAndDelete();
                return;
            }
        }

        tasks = this.pending.tasks.iterator();

        DownloadTask queuedTask;
        DownloadBookInfo queuedInfo;
        // Scans the queue for a task with matching info; reaching the end falls back to the store
        // lookup above.
        do {
            if (!tasks.hasNext()) {
                queuedInfo = DownloadStore.findBook(bookInfo.bookId, bookInfo.category);
                if (queuedInfo != null) {
                    this.deleteBook(queuedInfo);
                }

                return;
            }

            queuedTask = (DownloadTask)tasks.next();
            queuedInfo = queuedTask.getBookInfo();
        } while(queuedInfo == null || queuedInfo.bookId != bookInfo.bookId || queuedInfo.category != bookInfo.category);

        // The queued task never started, so no listener callback fires; only its record and files
        // are removed.
        this.pending.remove(queuedTask);
        this.deleteBook(queuedInfo);
    }

    /**
     * Pauses the queue so the dispatcher starts no task for a book being deleted, removes each
     * book on a TaskQueues worker, then resumes. A null or empty list does nothing.
     */
    public synchronized void deleteBooks(final List<DownloadBookInfo> books) {
        if (books != null && !books.isEmpty()) {
            this.pending.pause();
            TaskQueues.execute2(new ManagedTask() {
                @Override
                protected void runTask() {
                    for(int i = 0; i < books.size(); ++i) {
                        DownloadBookInfo bookInfo = (DownloadBookInfo)books.get(i);
                        DownloadManager.this.removeBook(bookInfo);
                    }

                    DownloadManager.this.pending.resume();
                }
            });
        }

    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable passed to the constructor; none is passed, so this call
        // does nothing.
        super.run();

        while(this.running) {
            // The size check keeps take from being entered on an empty queue, where it would keep
            // sleeping until a task arrived. While paused, take returns null and nothing is added.
            if (this.pending.size2() > 0) {
                DownloadTask task = this.pending.take();
                if (task != null) {
                    synchronized (this) {
                        // Added under the monitor because callbacks and public methods change
                        // active from other threads.
                        this.active.add(task);
                    }
                    // From here the task reports back only through the listener built in
                    // createTask.
                    TaskExecutor.execute(task, new Void[0]);
                }

                this.idle = false;
            }
        }

    }

    /**
     * Read without the monitor, so the value can lag behind changes made on other threads.
     */
    public int getActiveCount() {
        return this.active.size();
    }

    public int getPendingCount() {
        return this.pending.size2();
    }

    public int getTotalCount() {
        return this.getPendingCount() + this.getActiveCount();
    }

    public boolean isRunning() {
        return this.running;
    }

    public synchronized void cancelAll() {
        int i;
        DownloadTask task;
        // Walk backwards so removing entries does not skip any
        for(i = this.pending.size2() - 1; i >= 0; --i) {
            // peekAt returns the head for every index below the size, so each pass removes the
            // head and the loop empties the queue. Removed tasks get no status change and no
            // callback.
            task = this.pending.peekAt(i);
            this.pending.remove(task);
        }

        // cancelTask removes each task from active, so the index walks down here as well.
        for(i = this.active.size() - 1; i >= 0; --i) {
            task = (DownloadTask)this.active.get(i);
            if (task != null) {
                this.cancelTask(task);
            }
        }

    }

    /**
     * task.onCancelled sets the task's flag, so copyStream stops before its next chunk, and it
     * fires onPause while the task is still in active.
     */
    public synchronized void cancelTask(DownloadTask task) {
        if (task != null) {
            task.onCancelled();
            DownloadBookInfo bookInfo = task.getBookInfo();
            if (bookInfo == null) {
                return;
            }
            try {
                this.active.remove(task);
                // The task leaves active, and its book is marked waiting through a new task
                // created only to carry the same bookInfo.
                this.onTaskCancelled(this.createTask(bookInfo));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A running match goes through cancelTask. A queued match is removed and marked waiting. With
     * no match the given book is still marked waiting, so its stored status becomes 0 in every
     * case.
     */
    public synchronized void pauseBook(DownloadBookInfo bookInfo) {
        DownloadTask task;
        int i;
        for(i = 0; i < this.active.size(); ++i) {
            task = (DownloadTask)this.active.get(i);
            if (task != null && task.getBookInfo().bookId == bookInfo.bookId && task.getBookInfo().category == bookInfo.category) {
                this.cancelTask(task);
                return;
            }
        }

        Iterator queued = this.pending.tasks.iterator();

        DownloadBookInfo info;
        do {
            if (!queued.hasNext()) {
                this.markWaiting(bookInfo);
                return;
            }

            task = (DownloadTask)queued.next();
            info = task.getBookInfo();
        } while(info == null || info.bookId != bookInfo.bookId || info.category != bookInfo.category);

        this.pending.remove(task);
        this.markWaiting(info);
    }

    /**
     * FIFO of tasks with a pause flag. While paused, take returns null.
     */
    private class TaskQueue {
        /**
         * Checked only on entry to take; downloadAll and deleteBooks set and clear it around their
         * background walks.
         */
        private boolean paused;
        /**
         * A concurrent queue, because the dispatcher polls it while callers offer and remove from
         * other threads; its size() walks the whole queue.
         */
        private ConcurrentLinkedQueue tasks;

        public TaskQueue() {
            this.paused = false;
            this.tasks = new ConcurrentLinkedQueue();
        }

        public void pause() {
            this.paused = true;
        }

        public void resume() {
            this.paused = false;
        }

        /**
         * Yields the head for every index below the current size and null otherwise.
         */
        public DownloadTask peekAt(int index) {
            return index >= this.size2() ? null : (DownloadTask)this.tasks.peek();
        }

        public void offer(DownloadTask task) {
            this.tasks.offer(task);
        }

        public DownloadTask take() {
            if (this.paused) {
                return null;
            }
            // Wait until fewer than five downloads are active and a task is queued
            while (true) {
                // Read without the monitor. Only the run thread adds to active, so this check
                // keeps at most five tasks running.
                if (DownloadManager.this.active.size() < 5) {
                    DownloadTask task = (DownloadTask)this.tasks.poll();
                    if (task != null) {
                        return task;
                    }
                }
                try {
                    // Polls once a second; an interrupt is printed and the wait goes on.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean remove(DownloadTask task) {
            return this.tasks.remove(task);
        }

        public int size2() {
            return this.tasks.size();
        }
    }
}
