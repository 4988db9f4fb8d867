/*
 * Runs one background thread that moves audio-episode download tasks from a pending queue into a
 * running list, at most five at once. It also reacts to each task's callbacks by saving the
 * episode record and broadcasting its new status. startDownload and resumeDownloads create tasks
 * and enqueue them, and the first enqueue starts the thread, whose loop polls the queue and hands
 * each task to TaskExecutor. The listener built in createTask routes every task callback back into
 * the synchronized record-update methods here, which also keep runningTasks current. Batch
 * operations pause the queue, do their work on a background task, then resume it.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;

import app.download3.DownloadStore;
import app.download3.StorageInfo;
import push.store.AlertHelper;
import task.ManagedTask;
import task.TaskExecutor;
import task.TaskQueues;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioDownloadManager extends Thread {
    /**
     * Tasks handed to TaskExecutor and not yet removed. run adds to it under the lock, and
     * onTaskSuccess, onTaskFailed, removeTask and restartTask remove from it; its size is the
     * five-slot limit checked in takeNextTask.
     */
    private List runningTasks;
    private TaskQueue taskQueue;
    private Context context;
    /**
     * Loop flag for run: begin sets it and pause clears it; takeNextTask also returns null once it
     * is cleared.
     */
    private Boolean running = false;
    public static final String TAG = DownloadManager2.class.getCanonicalName();

    public AudioDownloadManager(Context context) {
        this.context = context;
        this.taskQueue = new TaskQueue();
        this.runningTasks = new ArrayList();
    }

    /**
     * The thread is started by the first enqueue. While the queue is paused, offerTask still holds
     * the task, and it is taken after resume.
     */
    private void enqueueTask(AudioDownloadTask task) {
        this.taskQueue.offerTask(task);
        // begin is only called while the flag is clear, so further enqueues during a run cost just
        // the offer.
        if (!this.running) {
            begin();
        }
    }

    /**
     * Called after each terminal callback. When nothing is queued or running, it asks the store to
     * send an audio-list refresh; the thread itself keeps running.
     */
    private void stopIfIdle() {
        if (getTotalCount() == 0) {
            DownloadStore.notifyAudioRefresh(this.context);
        }
    }

    private AudioDownloadTask createTask(DownloadAudioBookInfo bookInfo) {
        // Each listener method forwards to a manager method, so the task's lifecycle drives the
        // record. onStart saves the start status, onProgress copies progress, and onSuccess,
        // onError and onCancel take the task out of runningTasks. onPaused only marks the record
        // waiting.
        return new AudioDownloadTask(bookInfo, new DownloadTaskListener() {
            @Override
            public void onError(AudioDownloadTask task, Throwable error) {
                onTaskFailed(task);
                // The error may be null, for example when the task returned -1 before any error
                // was set.
                DownloadStore.notifyNetworkError(AudioDownloadManager.this.context, error);
                stopIfIdle();
            }

            @Override
            public void onCancel(AudioDownloadTask task) {
                removeTask(task);
                stopIfIdle();
            }

            @Override
            public void onProgress(AudioDownloadTask task) {
                syncTaskProgress(task);
            }

            @Override
            public void onPaused(AudioDownloadTask task) {
                requeueTask(task);
                stopIfIdle();
            }

            @Override
            public void onSuccess(AudioDownloadTask task) {
                onTaskSuccess(task);
                stopIfIdle();
            }

            @Override
            public void onStart(AudioDownloadTask task) {
                onTaskStarted(task);
            }
        });
    }

    /**
     * A null or empty list does nothing. The queue is paused so nothing is taken while
     * refreshTask runs off the caller's thread, and resumed only after every entry is handled.
     */
    public synchronized void downloadAll(List infos) {
        if (infos != null && infos.size() != 0) {
            this.taskQueue.pause();
            TaskQueues.execute2(new ManagedTask() {
                @Override
                protected void runTask() {
                    // For each entry, refreshTask restarts a running match, pulls a queued match
                    // out, or just marks the record waiting; none of these offers a new task to
                    // the queue.
                    for (DownloadAudioBookInfo bookInfo : (List<DownloadAudioBookInfo>) infos) {
                        AudioDownloadManager.this.refreshTask(bookInfo);
                    }
                    AudioDownloadManager.this.taskQueue.resume();
                }
            });
        }
    }

    public void begin() {
        this.running = true;
        // A Thread can be started only once, and a second start throws
        // IllegalThreadStateException, so start is called only from NEW; otherwise begin just sets
        // the flag.
        if (getState() == Thread.State.NEW) {
            start();
        }
    }

    /**
     * Copies progress onto the shared record object in memory only. Nothing is saved or broadcast
     * here, so the store sees the percent only when a later save writes this same object.
     */
    public synchronized void syncTaskProgress(AudioDownloadTask task) {
        DownloadAudioBookInfo bookInfo = task.getBookInfo();
        bookInfo.downloadSize = task.getDownloadedBytes();
        bookInfo.downloadPercent = task.getProgress();
    }

    public synchronized void onTaskSuccess(AudioDownloadTask task) {
        // Removing first lets the idle check below count this task as gone. The last download to
        // finish, with nothing queued, raises the completion alert with its title; with one still
        // queued, no alert is shown.
        this.runningTasks.remove(task);
        DownloadAudioBookInfo _task = task.getBookInfo();
        if (_task == null) {
            return;
        }
        DownloadAudioBookInfo _audioBook = _task;
        _audioBook.downloadStatus = 2;
        DownloadStore.saveAudioBook(_audioBook);
        Intent intent = new Intent("download_update_audio_book_broadcast");
        intent.putExtra("download_detail_info", _audioBook.audioBookId);
        intent.putExtra("download_episode_id", _audioBook.episodeId);
        intent.putExtra("download_episode_index", _audioBook.episodeIndex);
        intent.putExtra("download_episode_status", _audioBook.downloadStatus);
        this.context.sendBroadcast(intent);
        if (this.taskQueue.getQueueSize() == 0 && this.runningTasks.size() == 0) {
            Context context2 = this.context;
            AlertHelper.show(context2, context2.getString(R.string.download_notify_title),  context2.getString(R.string.download_notify_title), this.context.getString(com.sysato.comic.download.R.string.audio_download_complete, _audioBook.title), 3);
        }
    }

    public synchronized void deleteTask(DownloadAudioBookInfo _entry) {
        // The stored copy is looked up for its filePath, which the task wrote; the caller's object
        // may not carry it. The record is removed and the chapter marked even when no stored copy
        // exists.
        DownloadAudioBookInfo _entry2 = DownloadStore.findAudioBook(_entry.audioBookId, _entry.episodeId);
        if (_entry2 != null) {
            DownloadStore.deleteFileInBackground(this.context, _entry2.filePath);
        }
        DownloadStore.removeAudioBook(this.context, _entry);
        DownloadStore.markAudioChapterUnavailable(this.context, _entry);
        Intent intent = new Intent("download_delete_audio_book_broadcast");
        // This putExtra overload takes the whole entry object, so the entry type must be
        // Parcelable or Serializable.
        intent.putExtra("detail_chapter_info", _entry);
        this.context.sendBroadcast(intent);
    }

    public synchronized void removeTask(AudioDownloadTask task) {
        // Reached from the task's onCancel, which fires when cancelTask cancels a running task.
        // The record and its file are removed either way.
        this.runningTasks.remove(task);
        DownloadAudioBookInfo _taskEntry = task.getBookInfo();
        if (_taskEntry != null) {
            deleteTask(_taskEntry);
        }
    }

    public synchronized void onTaskFailed(AudioDownloadTask task) {
        this.runningTasks.remove(task);
        DownloadAudioBookInfo bookInfo = task.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        // Progress fields are zeroed along with the failure status, so the saved record shows no
        // partial progress.
        bookInfo.downloadStatus = 4;
        bookInfo.downloadPercent = 0.0f;
        bookInfo.downloadSize = 0;
        DownloadStore.saveAudioBook(bookInfo);
        Intent intent = new Intent("download_update_audio_book_broadcast");
        intent.putExtra("download_detail_info", bookInfo.audioBookId);
        intent.putExtra("download_episode_id", bookInfo.episodeId);
        intent.putExtra("download_episode_index", bookInfo.episodeIndex);
        intent.putExtra("download_episode_status", bookInfo.downloadStatus);
        this.context.sendBroadcast(intent);
    }

    /**
     * Called from onPaused. It only resets the saved status and broadcasts; the task stays in
     * runningTasks and nothing is offered to the queue.
     */
    public synchronized void requeueTask(AudioDownloadTask task) {
        DownloadAudioBookInfo bookInfo = task.getBookInfo();
        if (bookInfo == null) {
            return;
        }
        markWaiting(bookInfo);
    }

    public synchronized void markWaiting(DownloadAudioBookInfo entryInfo) {
        if (entryInfo != null) {
            entryInfo.downloadStatus = 0;
            DownloadStore.saveAudioBook(entryInfo);
        }
        Intent intent = new Intent("download_update_audio_book_broadcast");
        intent.putExtra("download_detail_info", entryInfo.audioBookId);
        intent.putExtra("download_episode_id", entryInfo.episodeId);
        intent.putExtra("download_episode_index", entryInfo.episodeIndex);
        intent.putExtra("download_episode_status", entryInfo.downloadStatus);
        this.context.sendBroadcast(intent);
    }

    public synchronized void onTaskStarted(AudioDownloadTask task) {
        DownloadAudioBookInfo bookInfo = task.getBookInfo();
        bookInfo.downloadStatus = 1;
        DownloadStore.saveAudioBook(bookInfo);
        Intent intent = new Intent("download_update_audio_book_broadcast");
        intent.putExtra("download_detail_info", bookInfo.audioBookId);
        intent.putExtra("download_episode_id", bookInfo.episodeId);
        intent.putExtra("download_episode_index", bookInfo.episodeIndex);
        intent.putExtra("download_episode_status", bookInfo.downloadStatus);
        this.context.sendBroadcast(intent);
    }

    public void startDownload(DownloadAudioBookInfo target) {
        AudioDownloadTask task;
        // A null target does nothing. With no mounted external storage, the record is left
        // unchanged and only a toast is shown.
        if (target != null) {
            if (!StorageInfo.isExternalStorageMounted()) {
                ToastUtils.showShort(this.context.getString(com.sysato.comic.download.R.string.sdcard_unavailable));
                return;
            }
            // The status is saved before the task exists, so the record changes state as soon as
            // it is queued, not when a slot frees.
            target.downloadStatus = 6;
            DownloadStore.saveAudioBook(target);
            task = createTask(target);
            enqueueTask(task);
        }
    }

    public void resumeDownloads(List bookChapterInfoList) {
        // Runs off the caller's thread. Each entry is re-read from the store by book and episode
        // id, entries no longer stored are skipped, and the stored copy is downloaded, not the
        // passed object. Unlike downloadAll, the queue is not paused.
        task.TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                for (DownloadAudioBookInfo bookInfo : (List<DownloadAudioBookInfo>) bookChapterInfoList) {
                    DownloadAudioBookInfo target = DownloadStore.findAudioBook(bookInfo.audioBookId, bookInfo.episodeId);
                    if (target != null) {
                        AudioDownloadManager.this.startDownload(target);
                    }
                }
            }
        });
    }

    public void pause() {
        // Clearing the flag lets run's loop end; stopAll then empties the queue and restarts each
        // running task.
        this.running = false;
        stopAll();
    }

    public synchronized void cancelTask(DownloadAudioBookInfo bookInfo) {
        // Walked backwards because cancelByUser calls onCancel synchronously, which reaches
        // removeTask and shrinks this list; the return right after keeps the loop off the changed
        // list. These nested synchronized calls work because Java monitors are reentrant.
        for (int i = this.runningTasks.size() - 1; i >= 0; i--) {
            AudioDownloadTask task = (AudioDownloadTask) this.runningTasks.get(i);
            DownloadAudioBookInfo runningInfo = task.getBookInfo();
            if (runningInfo != null && runningInfo.audioBookId == bookInfo.audioBookId && runningInfo.episodeId == bookInfo.episodeId) {
                task.cancelByUser();
                return;
            }
        }
        // Iterating the concurrent queue while run polls it does not throw
        // ConcurrentModificationException, since its iterator is weakly consistent.
        for (AudioDownloadTask task : (ConcurrentLinkedQueue<AudioDownloadTask>) this.taskQueue.queue) {
            DownloadAudioBookInfo queuedInfo = task.getBookInfo();
            if (queuedInfo != null && queuedInfo.audioBookId == bookInfo.audioBookId && queuedInfo.episodeId == bookInfo.episodeId) {
                this.taskQueue.removeFromQueue(task);
                deleteTask(queuedInfo);
                return;
            }
        }
        // Neither running nor queued: only the stored record and its file are removed.
        DownloadAudioBookInfo storedInfo = DownloadStore.findAudioBook(bookInfo.audioBookId, bookInfo.episodeId);
        if (storedInfo != null) {
            deleteTask(storedInfo);
        }
    }

    public synchronized void cancelTasks(List list) {
        if (list == null) {
            return;
        }
        if (!list.isEmpty()) {
            // Pausing keeps takeNextTask from handing out tasks that are about to be cancelled;
            // the background task resumes the queue after the last cancel.
            this.taskQueue.pause();
            task.ManagedTask managedTask = new task.ManagedTask() {
                @Override
                protected void runTask() {
                    for (int i = 0; i < list.size(); i++) {
                        AudioDownloadManager.this.cancelTask((DownloadAudioBookInfo) list.get(i));
                    }
                    AudioDownloadManager.this.taskQueue.resume();
                }
            };
            task.TaskQueues.execute2(managedTask);
        }
    }

    @Override
    public void run() {
        // This thread has no Runnable target, so Thread.run does nothing here.
        super.run();
        // When the queue is empty, this loops straight back. When items exist, takeNextTask may
        // wait in one-second steps until a slot frees.
        while (this.running) {
            if (this.taskQueue.getQueueSize() > 0) {
                AudioDownloadTask task = this.taskQueue.takeNextTask();
                if (task != null) {
                    // Added under the lock before execution, so the five-slot check and the
                    // callbacks that remove the task both see it.
                    synchronized (this) {
                        this.runningTasks.add(task);
                    }
                    TaskExecutor.execute(task, new Void[0]);
                }
            }
        }
    }

    public int getRunningCount() {
        return this.runningTasks.size();
    }

    public int getWaitingCount() {
        return this.taskQueue.getQueueSize();
    }

    public int getTotalCount() {
        return getWaitingCount() + getRunningCount();
    }

    public boolean isRunning() {
        return this.running;
    }

    public synchronized void stopAll() {
        // peekTask returns the head while the index is below the queue size, so counting down empties the queue
        for (int i2 = this.taskQueue.getQueueSize() - 1; i2 >= 0; i2--) {
            AudioDownloadTask task = (AudioDownloadTask) this.taskQueue.peekTask(i2);
            this.taskQueue.removeFromQueue(task);
        }
        // restartTask removes the task from the running list, so walk it backwards
        for (int i3 = this.runningTasks.size() - 1; i3 >= 0; i3--) {
            AudioDownloadTask task2 = (AudioDownloadTask) this.runningTasks.get(i3);
            if (task2 != null) {
                restartTask(task2);
            }
        }
    }

    /**
     * onCancelled sets the task's cancel flag, so its copy loop stops at the next chunk, and calls
     * onPaused at once, which marks the record waiting. The task then leaves runningTasks. A new
     * task for the same record is only used to mark it waiting again; it is not queued.
     */
    public synchronized void restartTask(AudioDownloadTask task) {
        if (task != null) {
            task.onCancelled();
            DownloadAudioBookInfo entryInfo = task.getBookInfo();
            if (entryInfo == null) {
                return;
            }
            this.runningTasks.remove(task);
            requeueTask(createTask(entryInfo));
        }
    }

    public synchronized void refreshTask(DownloadAudioBookInfo bookInfo) {
        // Same matching rule as cancelTask, by book id and episode id. A running match is
        // restarted, a queued match is pulled out and marked waiting, and an unmatched entry is
        // still marked waiting.
        for (int i = 0; i < this.runningTasks.size(); i++) {
            AudioDownloadTask task = (AudioDownloadTask) this.runningTasks.get(i);
            if (task != null && task.getBookInfo().audioBookId == bookInfo.audioBookId && task.getBookInfo().episodeId == bookInfo.episodeId) {
                restartTask(task);
                return;
            }
        }
        for (AudioDownloadTask task : (ConcurrentLinkedQueue<AudioDownloadTask>) this.taskQueue.queue) {
            DownloadAudioBookInfo queuedInfo = task.getBookInfo();
            if (queuedInfo != null && queuedInfo.audioBookId == bookInfo.audioBookId && queuedInfo.episodeId == bookInfo.episodeId) {
                this.taskQueue.removeFromQueue(task);
                markWaiting(queuedInfo);
                return;
            }
        }
        markWaiting(bookInfo);
    }

    /**
     * While paused, takeNextTask returns null.
     */
    private class TaskQueue {
        /**
         * Read directly by cancelTask and refreshTask, which cast this raw queue to
         * ConcurrentLinkedQueue<AudioDownloadTask> to search it.
         */
        private ConcurrentLinkedQueue queue;
        private boolean paused = false;

        public TaskQueue() {
            this.queue = new ConcurrentLinkedQueue();
        }

        public void pause() {
            this.paused = true;
        }

        public void resume() {
            this.paused = false;
        }

        public AudioDownloadTask peekTask(int position) {
            if (position >= getQueueSize()) {
                return null;
            }
            return (AudioDownloadTask) this.queue.peek();
        }

        public void offerTask(AudioDownloadTask task) {
            this.queue.offer(task);
        }

        /**
         * The paused check runs once on entry. After that, this sleeps 1000 ms between checks
         * until a slot is free and a task can be polled, or running is cleared.
         */
        public AudioDownloadTask takeNextTask() {
            if (this.paused) {
                return null;
            }
            // at most 5 downloads run at the same time
            while (true) {
                if (!AudioDownloadManager.this.running) {
                    return null;
                }
                // Example: with five tasks running, this sleeps and rechecks every second until a
                // callback removes one. With four running, it polls, and if the queue was emptied
                // meanwhile it sleeps again.
                if (AudioDownloadManager.this.runningTasks.size() < 5) {
                    AudioDownloadTask task = (AudioDownloadTask) this.queue.poll();
                    if (task != null) {
                        return task;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns false when run has already polled the task.
         */
        public boolean removeFromQueue(AudioDownloadTask task) {
            return this.queue.remove(task);
        }

        public int getQueueSize() {
            return this.queue.size();
        }
    }
}
