/*
 * Queues episode download tasks, runs up to five of them at once, records each episode's status in
 * DownloadStore and broadcasts every change. addDownload wraps a DownloadEpisodeInfo in an
 * EpisodeDownloadTask whose listener sends start, progress, success, error, abort and cancel
 * events back into this manager. The worker loop in run takes tasks from waitQueue, puts them in
 * activeTasks under the manager's lock and hands them to TaskExecutor. Batch toggles and removals
 * pause waitQueue's dequeue, do their work on TaskQueues, then resume it. The status numbers
 * written are 0 by onDownloadWaiting, 1 by startDownload, 2 by finishDownload, 4 by errorDownload,
 * 5 by onDownloadCancelled and 6 by addDownload.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.download.models.DownloadEpisodeInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.comic.util2.Logger;
import app.download3.DownloadStore;
import app.download3.StorageInfo;
import push.store.AlertHelper;
import task.ManagedTask;
import task.TaskExecutor;
import task.TaskQueues;

/**
 * This runs a single worker thread, a new one at each start, that moves tasks from waitQueue into
 * activeTasks and hands them to TaskExecutor. The listener callbacks then take them back out of
 * activeTasks.
 */
public class DownloadManager2 extends Thread {

    public static final String TAG = Logger.getTag(DownloadManager2.class);
    /**
     * Tasks already handed to TaskExecutor. Listener callbacks or cancelTask take them back out.
     * Most changes happen under the manager's monitor, but dequeue reads its size without the
     * lock.
     */
    private List activeTasks;
    private Context context;
    /**
     * Volatile because the worker loop reads it while pauseAll and startDownloadThread write it
     * from other threads.
     */
    private volatile Boolean running = false;
    /**
     * Touched only by the worker thread. It stays true until the first dispatch, or until a paused
     * dequeue returns null.
     */
    private Boolean firstRun = true;
    private TaskQueue waitQueue;

    public DownloadManager2(Context context) {
        this.context = context;
        waitQueue = new TaskQueue();
        activeTasks = new ArrayList<>();
    }

    /**
     * running is set to true in startDownloadThread before the thread starts, so a second add
     * right after this one reuses the same loop instead of spawning another.
     */
    private void enqueueAndStart(EpisodeDownloadTask episodeDownloadTask) {
        waitQueue.enqueue(episodeDownloadTask);
        // start thread if not yet running
        if (running == false) {
            startDownloadThread();
        }
    }

    /**
     * Runs after each terminal callback. The listener methods have already dropped the finished
     * task from activeTasks, so the last task brings the total to 0 and triggers the refresh.
     */
    private void checkHasDownloadTask() {
        Logger.debug(TAG, "checkHasDownloadTask: task count = " + getTotalCount());
        if (getTotalCount() == 0) {
            DownloadStore.notifyEpisodeRefresh(context);
        }
    }

    /**
     * onProgress and onStart leave the task active, so only the four terminal callbacks re-check
     * the counts. onError updates the status before it reports the network error.
     */
    private EpisodeDownloadTask createDownloadTask(DownloadEpisodeInfo downloadEpisodeInfo) throws MalformedURLException {
        DownloadListener2 downloadListener = new DownloadListener2() {

            @Override
            public void onAborted(EpisodeDownloadTask episodeDownloadTask) {
                Logger.debug(TAG, "deleteDownload: ");
                deleteDownload(episodeDownloadTask);
                checkHasDownloadTask();
            }

            @Override
            public void onCancelled(EpisodeDownloadTask episodeDownloadTask) {
                Logger.debug(TAG, "pauseDownload: ");
                pauseDownload(episodeDownloadTask);
                checkHasDownloadTask();
            }

            @Override
            public void onError(EpisodeDownloadTask episodeDownloadTask, Throwable th) {
                Logger.debug(TAG, "errorDownload: ");
                errorDownload(episodeDownloadTask);
                checkHasDownloadTask();
                DownloadStore.notifyNetworkError(context, th);
            }

            @Override
            public void onProgress(EpisodeDownloadTask episodeDownloadTask) {
                saveProgress(episodeDownloadTask);
            }

            @Override
            public void onStart(EpisodeDownloadTask episodeDownloadTask) {
                startDownload(episodeDownloadTask);
            }

            @Override
            public void onSuccess(EpisodeDownloadTask episodeDownloadTask) {
                Logger.debug(TAG, "finishDownload: ");
                finishDownload(episodeDownloadTask);
                checkHasDownloadTask();

            }
        };
        EpisodeDownloadTask episodeDownloadTask = new EpisodeDownloadTask(context, downloadEpisodeInfo, downloadListener);
        return episodeDownloadTask;
    }

    /**
     * Matches on both episodeId and cartoonId, searching active tasks first and then the wait
     * queue. Every path writes status 0: an active task through cancelTask, a queued task through
     * pauseDownload, and an unknown episode through onDownloadWaiting. This method never enqueues
     * anything.
     */
    public synchronized void toggleDownload(DownloadEpisodeInfo downloadEpisodeInfo) {
        for (int i = 0; i < activeTasks.size(); i++) {
            EpisodeDownloadTask episodeDownloadTask = (EpisodeDownloadTask) activeTasks.get(i);
            if (episodeDownloadTask != null &&
                    episodeDownloadTask.getEpisodeInfo().episodeId == downloadEpisodeInfo.episodeId &&
                    episodeDownloadTask.getEpisodeInfo().cartoonId == downloadEpisodeInfo.cartoonId) {
                cancelTask(episodeDownloadTask);//从运行队列移出
                return;
            }
        }
        // The iterator of ConcurrentLinkedQueue is weakly consistent, so removing the match during
        // iteration does not throw. The method returns right after the first match anyway.
        Iterator iterator = waitQueue.queue.iterator();
        while (iterator.hasNext()) {
            EpisodeDownloadTask episodeDownloadTask2 = (EpisodeDownloadTask) iterator.next();
            if (episodeDownloadTask2 != null &&
                    episodeDownloadTask2.getEpisodeInfo().episodeId == downloadEpisodeInfo.episodeId &&
                    episodeDownloadTask2.getEpisodeInfo().cartoonId == downloadEpisodeInfo.cartoonId) {
                waitQueue.removeTask(episodeDownloadTask2);
                pauseDownload(episodeDownloadTask2);
                return;
            }
        }
        onDownloadWaiting(downloadEpisodeInfo);

    }

    public synchronized void toggleDownloads(final List list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Makes dequeue return null so the worker takes no new task while the batch runs. The flag
        // is checked only when dequeue is entered, so a worker already inside its wait loop keeps
        // polling.
        waitQueue.pause();

        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                for (int i = 0; i < list.size(); i++) {
                    // toggleDownload is synchronized, so each element takes the manager's lock on
                    // its own rather than holding it for the whole batch.
                    toggleDownload((DownloadEpisodeInfo) list.get(i));
                }
                waitQueue.resume();
            }
        });
    }

    /**
     * Wraps this Runnable in a fresh Thread on each call. The manager's own Thread object is never
     * started here.
     */
    public void startDownloadThread() {
        running = true;
        new Thread(this).start();
    }

    /**
     * Updates only the in-memory info: downloadTime receives the downloaded byte count. Nothing is
     * written to DownloadStore and nothing is broadcast.
     */
    public synchronized void saveProgress(EpisodeDownloadTask episodeDownloadTask) {
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        downloadEpisodeInfo.downloadTime = episodeDownloadTask.getDownloadedBytes();
        downloadEpisodeInfo.progress = episodeDownloadTask.getPercent();
    }

    /**
     * The extra key "download_detail_info" carries episodeId and "download_episode_id" carries
     * cartoonId, so receivers must read them in that pairing.
     */
    public synchronized void finishDownload(EpisodeDownloadTask episodeDownloadTask) {
        if (activeTasks.contains(episodeDownloadTask)) {
            activeTasks.remove(episodeDownloadTask);
        }
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        if (downloadEpisodeInfo == null) {
            return;
        }
        downloadEpisodeInfo.status = 2;
        DownloadStore.updateEpisodeRecordFull(context, downloadEpisodeInfo);
        Intent intent = new Intent("download_update_comic_broadcast");
        intent.putExtra("download_detail_info", downloadEpisodeInfo.episodeId);
        intent.putExtra("download_episode_id", downloadEpisodeInfo.cartoonId);
        intent.putExtra("download_episode_index", downloadEpisodeInfo.sortIndex);
        intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
        intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
        context.sendBroadcast(intent);
        // Counted after this task is removed. For example, with 0 waiting and 1 active, removal
        // leaves 0, so the alert shows with this episode's title.
        if (waitQueue.size3() + activeTasks.size() == 0) {
            AlertHelper.show(context, context.getString(R.string.download_notification_title), context.getString(R.string.download_notification_title),
                    context.getString(com.sysato.comic.download.R.string.download_finished_message, downloadEpisodeInfo.title), 0);
        }
    }

    /**
     * File deletion is started in the background before the record is removed and marked
     * unavailable. The broadcast carries the whole info object.
     */
    public synchronized void deleteDownloadData(DownloadEpisodeInfo downloadEpisodeInfo) {
        DownloadStore.deleteFileInBackground(context, downloadEpisodeInfo.path);
        DownloadStore.removeEpisode(context, downloadEpisodeInfo);
        DownloadStore.markEpisodeUnavailable(context, downloadEpisodeInfo);
        Intent intent = new Intent("download_delete_comic_broadcast");
        intent.putExtra("detail_episode_info", downloadEpisodeInfo);
        context.sendBroadcast(intent);
    }

    public synchronized void deleteDownload(EpisodeDownloadTask episodeDownloadTask) {
        if (activeTasks.contains(episodeDownloadTask)) {
            activeTasks.remove(episodeDownloadTask);
        }
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        if (downloadEpisodeInfo == null) {
            return;
        }

        // The stored record, not the task's in-memory copy, supplies the path that gets deleted.
        // If the store has no record, the files are left alone.
        DownloadEpisodeInfo downloadEpisodeInfo2 = DownloadStore.findEpisode(downloadEpisodeInfo.episodeId, downloadEpisodeInfo.cartoonId);

        if (downloadEpisodeInfo2 == null) {
            return;
        }
        deleteDownloadData(downloadEpisodeInfo2);
    }

    public synchronized void errorDownload(EpisodeDownloadTask episodeDownloadTask) {
        if (activeTasks.contains(episodeDownloadTask)) {
            activeTasks.remove(episodeDownloadTask);
        }
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        if (downloadEpisodeInfo == null) {
            return;
        }
        downloadEpisodeInfo.status = 4;
        DownloadStore.updateEpisodeRecordFull(context, downloadEpisodeInfo);
        // The picture status for the whole cartoonId is set to 4 as well as the episode record.
        DownloadStore.updatePictureStatus(context, 4, downloadEpisodeInfo.cartoonId);
        Intent intent = new Intent("download_update_comic_broadcast");
        intent.putExtra("download_detail_info", downloadEpisodeInfo.episodeId);
        intent.putExtra("download_episode_id", downloadEpisodeInfo.cartoonId);
        intent.putExtra("download_episode_index", downloadEpisodeInfo.sortIndex);
        intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
        context.sendBroadcast(intent);
    }

    /**
     * Only rewrites the status through onDownloadWaiting. It neither touches the queues nor stops
     * the task.
     */
    public synchronized void pauseDownload(EpisodeDownloadTask episodeDownloadTask) {
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        if (downloadEpisodeInfo == null) {
            return;
        }
        onDownloadWaiting(downloadEpisodeInfo);
    }

    public synchronized void onDownloadWaiting(DownloadEpisodeInfo downloadEpisodeInfo) {
        if (downloadEpisodeInfo != null) {
            downloadEpisodeInfo.status = 0;
            DownloadStore.updateEpisodeRecordFull(context, downloadEpisodeInfo);
            Intent intent = new Intent("download_update_comic_broadcast");
            intent.putExtra("download_detail_info", downloadEpisodeInfo.episodeId);
            intent.putExtra("download_episode_id", downloadEpisodeInfo.cartoonId);
            intent.putExtra("download_episode_index", downloadEpisodeInfo.sortIndex);
            intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
            context.sendBroadcast(intent);
        }
    }

    public synchronized void startDownload(EpisodeDownloadTask episodeDownloadTask) {
        DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
        if (downloadEpisodeInfo != null) {
            downloadEpisodeInfo.status = 1;
            DownloadStore.updateEpisodeRecordFull(context, downloadEpisodeInfo);
            Intent intent = new Intent("download_update_comic_broadcast");
            intent.putExtra("download_detail_info", downloadEpisodeInfo.episodeId);
            intent.putExtra("download_episode_id", downloadEpisodeInfo.cartoonId);
            intent.putExtra("download_episode_index", downloadEpisodeInfo.sortIndex);
            intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
            context.sendBroadcast(intent);
        }
    }

    public synchronized void onDownloadCancelled(DownloadEpisodeInfo downloadEpisodeInfo) {
        if (downloadEpisodeInfo != null) {
            downloadEpisodeInfo.status = 5;
            DownloadStore.updateEpisodeRecordFull(context, downloadEpisodeInfo);
            Intent intent = new Intent("download_update_comic_broadcast");
            intent.putExtra("download_detail_info", downloadEpisodeInfo.episodeId);
            intent.putExtra("download_episode_id", downloadEpisodeInfo.cartoonId);
            intent.putExtra("download_episode_index", downloadEpisodeInfo.sortIndex);
            intent.putExtra("download_episode_status", downloadEpisodeInfo.status);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Not synchronized; addDownloads calls it from a TaskQueues thread.
     */
    public void addDownload(DownloadEpisodeInfo downloadEpisodeInfo) {

        if (downloadEpisodeInfo == null) {
            return;
        }
        // The cap counts waiting plus active tasks. For example, 95 waiting and 5 active make 100,
        // so the episode is marked 5 and not queued.
        if (getTotalCount() >= 100) {
            onDownloadCancelled(downloadEpisodeInfo);
        } else if (!StorageInfo.isExternalStorageMounted()) {
            // With no external storage only a toast is shown, and the status is left unchanged.
            ToastUtils.showShort(context.getString(com.sysato.comic.download.R.string.download_storage_unavailable));
        } else {
            try {
                EpisodeDownloadTask episodeDownloadTask;
                // The status is set before the task is built, so if the constructor throws
                // MalformedURLException the in-memory info keeps 6 but nothing is queued.
                downloadEpisodeInfo.status = 6;
                episodeDownloadTask = createDownloadTask(downloadEpisodeInfo);
                enqueueAndStart(episodeDownloadTask);

                // A total of 1 means this task is the only one queued or running, so DownloadStore
                // is asked to resume waiting downloads.
                if (getTotalCount() == 1) {
                    DownloadStore.resumeWaitingDownloads(context, 1);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                //wrong url;
            }

        }
    }

    /**
     * Each entry serves only as a key; the stored record from findEpisode is what gets queued.
     * Entries not found reach addDownload as null, which returns at once.
     */
    public void addDownloads(final List list) {
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                for (DownloadEpisodeInfo downloadEpisodeInfo : (List<DownloadEpisodeInfo>) list) {
                    addDownload(DownloadStore.findEpisode(downloadEpisodeInfo.episodeId, downloadEpisodeInfo.cartoonId));
                }
            }
        });
    }

    /**
     * Clearing running ends the worker loop at its next check. A later enqueueAndStart then sees
     * false and starts a new thread.
     */
    public void pauseAll() {
        running = false;
        cancelAllTasks();
    }

    /**
     * Runs on a TaskQueues thread during removeDownloads, while waitQueue is paused.
     */
    public synchronized void removeDownload(DownloadEpisodeInfo downloadEpisodeInfo) {

        //从运行队列移出
        for (int i = activeTasks.size() - 1; i >= 0; i--) {
            EpisodeDownloadTask episodeDownloadTask2 = (EpisodeDownloadTask) activeTasks.get(i);
            DownloadEpisodeInfo downloadEpisodeInfo2 = episodeDownloadTask2.getEpisodeInfo();
            if (downloadEpisodeInfo2 != null && downloadEpisodeInfo2.episodeId == downloadEpisodeInfo.episodeId && downloadEpisodeInfo2.cartoonId == downloadEpisodeInfo.cartoonId) {
                // For an active task this only calls cancelDownload. The entry stays in
                // activeTasks until a listener callback or cancelTask removes it.
                episodeDownloadTask2.cancelDownload();
                return;
            }
        }

        //从等待队列移出
        Iterator iterator = waitQueue.queue.iterator();
        while (iterator.hasNext()) {
            EpisodeDownloadTask episodeDownloadTask2 = (EpisodeDownloadTask) iterator.next();
            DownloadEpisodeInfo downloadEpisodeInfo2 = episodeDownloadTask2.getEpisodeInfo();
            if (downloadEpisodeInfo2 != null && downloadEpisodeInfo2.episodeId == downloadEpisodeInfo.episodeId && downloadEpisodeInfo2.cartoonId == downloadEpisodeInfo.cartoonId) {
                waitQueue.removeTask(episodeDownloadTask2);
                // A queued task never ran, so its data is deleted directly instead of through the
                // listener.
                deleteDownloadData(episodeDownloadTask2.getEpisodeInfo());
                return;
            }
        }

        //既不在运行队列，也不在等待队列
        DownloadEpisodeInfo downloadEpisodeInfo3 = DownloadStore.findEpisode(downloadEpisodeInfo.episodeId, downloadEpisodeInfo.cartoonId);
        if (downloadEpisodeInfo3 == null) {
            return;
        }
        deleteDownloadData(downloadEpisodeInfo3);

    }

    @Override
    public void run() {
        // The manager was built with no Runnable target, so Thread.run does nothing here.
        super.run();
        EpisodeDownloadTask episodeDownloadTask;
        while (running) {
            // With an empty queue the loop re-checks at once. dequeue is entered only when a task
            // is present, and its one-second sleeps happen only while five tasks are active.
            if (waitQueue.size3() <= 0) {
                continue;
            }
            episodeDownloadTask = waitQueue.dequeue();
            // dequeue returns null only when it was paused on entry.
            if (episodeDownloadTask == null) {
                firstRun = false;
                continue;
            }
            // Locked so this add does not interleave with the synchronized listener methods that
            // remove tasks.
            synchronized (this) {
                activeTasks.add(episodeDownloadTask);
            }
            TaskExecutor.execute(episodeDownloadTask, new Void[0]);

            //如果不是第一次启动，而且waitqueue只有5个任务或更少，那么
            if (false == firstRun && waitQueue.size3() <= 5)
                DownloadStore.resumeWaitingDownloads(context, 1);

            // firstRun is cleared after the first dispatch, so resumeWaitingDownloads above is skipped for
            // that task only.
            if (firstRun) firstRun = false;
        }
    }

    /**
     * The lock covers only scheduling. The list is read later on another thread, so callers must
     * not change it afterwards.
     */
    public synchronized void removeDownloads(final List list) {
        {
            waitQueue.pause();

            TaskQueues.execute2(new ManagedTask() {
                @Override
                protected void runTask() {
                    for (int i = 0; i < list.size(); i++) {
                        removeDownload((DownloadEpisodeInfo) list.get(i));
                    }
                    waitQueue.resume();
                }
            });

        }
    }

    /**
     * Unsynchronized read; callers from other threads may see a stale size.
     */
    public int getActiveCount() {
        return activeTasks.size();
    }

    public int getWaitingCount() {
        return waitQueue.size3();
    }

    /**
     * Reads the two sizes separately, so the sum is not an atomic snapshot.
     */
    public int getTotalCount() {
        return getWaitingCount() + getActiveCount();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Queued tasks are dropped without any status change or callback. Only active tasks go through
     * cancelTask, which writes status 0.
     */
    public synchronized void cancelAllTasks() {
        //cancel queued items
        while (waitQueue.size3() > 0) {
            // peekTask(0) returns the head, so the loop removes the head until the queue is empty.
            EpisodeDownloadTask episodeDownloadTask = waitQueue.peekTask(0);
            waitQueue.removeTask(episodeDownloadTask);
        }
        // walk backwards, cancelTask removes the task from the list
        for (int i = activeTasks.size() - 1; i >= 0; i--) {
            EpisodeDownloadTask episodeDownloadTask2 = (EpisodeDownloadTask) activeTasks.get(i);
            if (episodeDownloadTask2 != null) {
                cancelTask(episodeDownloadTask2);
            }
        }
    }


    /**
     * onCancelled is called on the task itself before it is removed from activeTasks.
     */
    public synchronized void cancelTask(EpisodeDownloadTask episodeDownloadTask) {

        if (episodeDownloadTask != null) {
            episodeDownloadTask.onCancelled();
            activeTasks.remove(episodeDownloadTask);

            DownloadEpisodeInfo downloadEpisodeInfo = episodeDownloadTask.getEpisodeInfo();
            if (downloadEpisodeInfo == null) {
                return;
            }
            try {
                // The fresh task is never queued; it only carries the same info into
                // pauseDownload, which writes status 0. If construction throws, no status is
                // written.
                EpisodeDownloadTask episodeDownloadTask2 = createDownloadTask(downloadEpisodeInfo);

                pauseDownload(episodeDownloadTask2);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                //wrong url;
            }

        }
    }

    /**
     * An inner, non-static class, so dequeue can read the enclosing manager's activeTasks to cap
     * concurrency.
     */
    private class TaskQueue {
        private boolean paused = false;
        //同步化的队列，不会抛出 ConcurrentModificationException异常
        private ConcurrentLinkedQueue queue;

        public TaskQueue() {
            queue = new ConcurrentLinkedQueue();
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        /**
         * index is only compared against the size; the head is always returned. For example,
         * peekTask(2) with three tasks queued returns the first task.
         */
        public EpisodeDownloadTask peekTask(int index) {

            if (index >= size3())
                return null;

            return (EpisodeDownloadTask) queue.peek();

        }

        public void enqueue(EpisodeDownloadTask episodeDownloadTask) {
            queue.offer(episodeDownloadTask);
        }

        /**
         * Blocks in one-second steps until fewer than five tasks are active and poll yields a
         * task. An interrupt is printed and the loop continues waiting.
         */
        public EpisodeDownloadTask dequeue() {
            if (paused) {
                return null;
            }
            // wait until a slot is free and a task is queued
            while (true) {
                if (activeTasks.size() < 5) {
                    EpisodeDownloadTask episodeDownloadTask = (EpisodeDownloadTask) queue.poll();
                    if (episodeDownloadTask != null) {
                        return episodeDownloadTask;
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
         * Removes by equality and returns true only if the task was present.
         */
        public boolean removeTask(EpisodeDownloadTask episodeDownloadTask) {
            return queue.remove(episodeDownloadTask);
        }

        /**
         * ConcurrentLinkedQueue.size walks the whole queue, so each call costs time proportional
         * to its length.
         */
        public int size3() {
            return queue.size();
        }


    }
}
