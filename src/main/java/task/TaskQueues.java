/*
 * Keeps one lazily created queue per string tag and runs ManagedTasks from it on a shared cached
 * thread pool. executeTagged pushes a task onto the front of its queue. It starts a Worker when
 * the queue's running count is under its limit: 2 by default, unlimited when negative. Each Worker
 * runs tasks one by one until the queue is empty or its task was cancelled, then gives its slot
 * back. enqueueTagged cancels a task through complete, which removes it if it is queued or hands
 * its slot to a new Worker if it is running.
 */
package task;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TaskQueues {
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Maps each tag to its TagQueue; only queueFor and setMaxConcurrent insert entries.
     */
    private static ConcurrentHashMap queues = new ConcurrentHashMap();

    static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean enqueue(ManagedTask task) {
        return enqueueTagged("default_tag", task);
    }
    public static boolean enqueueTagged(String tag, ManagedTask task) {
        // Returns false for a null or already cancelled task, and true otherwise.
        return queueFor(tag).complete(task);
    }

    public static void execute2(ManagedTask task) {
        executeTagged("default_tag", task);
    }

    public static void executeTagged(String tag, ManagedTask task) {
        queueFor(tag).offer(task);
    }

    /**
     * Looking up first avoids allocating on every call. If two threads race, putIfAbsent keeps one
     * queue and the loser adopts it, so all callers of a tag share it.
     */
    private static TagQueue queueFor(String tag) {
        TagQueue q = (TagQueue) queues.get(tag);
        if (q == null) {
            q = new TagQueue();
            TagQueue prev = (TagQueue) queues.putIfAbsent(tag, q);
            if (prev != null) {
                q = prev;
            }
        }
        return q;
    }

    /**
     * runningCount counts the Workers started and not yet finished. Every change to it and to the
     * list happens under this queue's lock.
     */
    private static class TagQueue extends LinkedList {
        // negative means no limit
        private int maxConcurrent;
        private int runningCount;

        /**
         * A queued task is just removed. A running task's Worker will stop at its next takeNext
         * because the task is now cancelled, so its slot passes to a new Worker if tasks wait, or
         * is released here.
         */
        synchronized boolean complete(ManagedTask task) {
            if (task == null || task.isCancelled()) {
                return false;
            }
            task.cancel2();
            if (!task.isRunning()) {
                remove(task);
            } else if (size() > 0) {
                getExecutor().execute(new Worker(this));
            } else {
                runningCount--;
            }
            return true;
        }

        /**
         * Clears the finished task's running flag. Returning null for a cancelled task leaves the
         * slot accounting to complete, which already adjusted it. An empty queue releases the
         * slot.
         */
        synchronized ManagedTask takeNext(ManagedTask current) {
            if (current != null) {
                current.setRunning(false);
                if (current.isCancelled()) {
                    return null;
                }
            }
            ManagedTask next = (ManagedTask) poll();
            if (next != null) {
                next.setRunning(true);
            } else {
                runningCount--;
            }
            return next;
        }

        synchronized void offer(ManagedTask task) {
            if (task != null) {
                // Adding at the head while poll takes from the head means the most recently
                // offered waiting task runs next.
                addFirst(task);
                if (maxConcurrent < 0 || runningCount < maxConcurrent) {
                    runningCount++;
                    getExecutor().execute(new Worker(this));
                }
            }
        }

        TagQueue() {
            this.maxConcurrent = 2;
            this.runningCount = 0;
        }

        TagQueue(int max) {
            this.maxConcurrent = max;
            this.runningCount = 0;
        }

        /**
         * Starts at most one Worker per queued task until the new limit is reached. Lowering the
         * limit does not stop Workers already running.
         */
        synchronized void setMaxConcurrent(int max) {
            this.maxConcurrent = max;
            int canStart = size();
            while (canStart > 0) {
                if (max < 0 || this.runningCount < max) {
                    canStart--;
                    this.runningCount++;
                    getExecutor().execute(new Worker(this));
                } else {
                    return;
                }
            }
        }
    }

    private static class Worker implements Runnable {
        private TagQueue queue;

        Worker(TagQueue queue) {
            this.queue = queue;
        }

        public void run() {
            if (queue == null) {
                return;
            }
            // Passes the previous task back so takeNext can clear its running flag. The loop ends
            // when takeNext returns null.
            for (ManagedTask nextTask = null; (nextTask = (ManagedTask) queue.takeNext(nextTask)) != null;) {
                nextTask.run();
            }
        }
    }

    public static void setMaxConcurrent(String tag, int max) {
        TagQueue q = (TagQueue) queues.get(tag);
        if (q != null) {
            q.setMaxConcurrent(max);
        } else {
            // If another thread created the queue first, the limit is applied to that winner
            // instead.
            TagQueue prev = (TagQueue) queues.putIfAbsent(tag, new TagQueue(max));
            if (prev != null) {
                prev.setMaxConcurrent(max);
            }
        }
    }

   
}
