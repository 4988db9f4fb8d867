/*
 * Deletes entries under the image cache directory, either everything or only those last modified
 * before a cutoff. cleanCacheAsync queues a CleanTask on "image_task" that wipes the whole
 * directory and then calls the callback on that worker; with no callback it wipes the directory on
 * the calling thread. Both paths reach cleanDir, which chooses a full recursive delete for a
 * cutoff of zero or less and deleteExpired otherwise.
 */
package image.loader;

import java.io.File;

import task.ManagedTask;
import task.TaskQueues;

public abstract class CacheCleaner {
    private static class CleanTask extends ManagedTask {
        CleanCallback callback;
        /**
         * Never changed from -1, so every queued clean wipes the entire cache.
         */
        long maxAge = -1;

        CleanTask(CleanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void runTask() {
            cleanCache(maxAge);
            if (callback != null) {
                callback.onCleaned();
            }
        }
    }

    public interface CleanCallback {
        void onCleaned();
    }

    /**
     * 修改时间早于期限的缓存会被清理，不大于0时清理全部
     *
     * @param dateBefore 时间起点，以前的都删掉
     */
    static void cleanCache(long dateBefore) {
        cleanCacheDir(dateBefore);
    }

    private static void cleanCacheDir(long dateBefore) {
        cleanDir(CachePaths.getCacheDir(), dateBefore);
    }

    public static void cleanCacheAsync(CleanCallback callback) {
        if (callback != null) {
            TaskQueues.executeTagged("image_task", new CleanTask(callback));
        } else {
            cleanCacheDir(-1);
        }
    }

    /**
     * A missing path is a no-op, and children go before their directory because File.delete fails
     * on a non-empty directory.
     */
    private static void deleteRecursively(File item) {
        if (!item.exists()) {
            return;
        }
        if (item.isDirectory()) {
            File[] children = item.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        item.delete();
    }

    private static void cleanDir(String dirPath, long dateBefore) {
        try {
            File dir = new File(dirPath);
            if (dateBefore <= 0) {
                deleteRecursively(dir);
            } else {
                deleteExpired(dir, dateBefore);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * @param dateBefore 保存时间长于此的将被删除，并不删除时间等于此的
     */
    private static boolean deleteExpired(File file, long dateBefore) {
        // Returns true when the entry is kept or its delete succeeds; the recursive results are
        // not used. Example with cutoff 1000: an entry modified at 1000 is kept and one at 999 is
        // deleted, and an old directory goes only once its children are gone.
        if (!file.exists()) {
            return true;
        }

        // Read before the children are deleted, since removing them updates a directory's
        // modification time.
        long lastModify = file.lastModified();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteExpired(child, dateBefore);
                }
            }
        }

        // 数据太老以至于应被删除，则尝试删除此文件
        return lastModify >= dateBefore || file.delete();
    }
}
