/*
 * Downloads ad media into an admedia folder on internal or external storage, naming each file by
 * the MD5 of the URL's path part, and reports where a cached copy is. cacheMediaFile and cacheUrl
 * add the URL to a shared set and queue a download task under the "other" tag. The task reuses a
 * file whose MD5 matches; otherwise it trims the folder, downloads with retries, and finally
 * removes the URL from the set. The set therefore tracks pending downloads, and isCached reports
 * membership in it, not a file on disk.
 */
package com.bravovio.ad.video;

import android.text.TextUtils;

import com.bravovio.ad.AdManager;
import com.bravovio.ad.modules.ApiVastAdResult;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;

import app.auth.AppEnvironment;
import app.storage.HashUtils;
import task.ManagedTask;
import task.TaskQueues;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public abstract class AdMediaCache {
    /**
     * URLs whose download task is queued or running. It is accessed through synchronized methods,
     * or through addPath, which is called only from synchronized methods.
     */
    private static HashSet cachedPaths = new HashSet();

    static String getCacheDir() {
        return getCacheDirectory();
    }

    static String buildFilePath(String dir, String url) {
        return buildLocalPath(dir, url);
    }

    static boolean ensureDirectory(String dir) {
        return makeDirectoryIfMissing(dir);
    }

    static void trimCache(String dir) {
        deleteOldFiles(dir);
    }

    static void forgetPath(String url) {
        removePath(url);
    }

    private static void addPath(String url) {
        cachedPaths.add(url);
    }

    /**
     * Holds a URL and an optional MD5. A null or empty MD5 accepts any downloaded file.
     */
    private static class MediaDownloadTask extends ManagedTask {
        private String url;
        private String expectedMd5;

        public MediaDownloadTask(String url) {
            this.url = url;
        }

        public MediaDownloadTask(String url, String expectedMd5) {
            this.url = url;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        protected void runTask() {
            String cacheDir = AdMediaCache.getCacheDir();
            if (AdMediaCache.ensureDirectory(cacheDir)) {
                String filePath = AdMediaCache.buildFilePath(cacheDir, this.url);
                File file = new File(filePath);
                // An existing valid file is only touched, so deleteOldFiles sees it as newest and
                // keeps it.
                if (file.exists() && file.isFile() && (TextUtils.isEmpty(this.expectedMd5) || this.expectedMd5.equalsIgnoreCase(HashUtils.md5File(file)))) {
                    file.setLastModified(System.currentTimeMillis());
                } else {
                    // The trim runs before the download, so afterwards the folder can hold one
                    // more file than the trim keeps.
                    AdMediaCache.trimCache(cacheDir);
                    String tempPath = filePath + "_tmp";
                    File tempFile = new File(tempPath);
                    HttpRequest httpRequest = new HttpRequest(this.url);
                    int attempt = 0;
                    // Makes up to two attempts. A download whose MD5 does not match is deleted and
                    // counts as a failed attempt, so attempt reaches 2 only when neither attempt
                    // succeeded.
                    while (true) {
                        if (attempt >= 2) {
                            break;
                        } else if (HttpConnectUtils.download(httpRequest, file, tempFile)) {
                            if (TextUtils.isEmpty(this.expectedMd5) || this.expectedMd5.equalsIgnoreCase(HashUtils.md5File(file))) {
                                break;
                            }
                            file.delete();
                        }
                        attempt++;
                    }
                    // After two failed attempts, drop any leftover temp file and retry twice more.
                    if (attempt == 2 && tempFile.exists() && tempFile.isFile() && tempFile.delete()) {
                        // At most four downloads run per task. The last two run only if a temp
                        // file was left behind and could be deleted.
                        int retry = 0;
                        while (true) {
                            if (retry >= 2) {
                                break;
                            } else if (HttpConnectUtils.download(httpRequest, file, tempFile)) {
                                if (TextUtils.isEmpty(this.expectedMd5) || this.expectedMd5.equalsIgnoreCase(HashUtils.md5File(file))) {
                                    break;
                                }
                                file.delete();
                            }
                            retry++;
                        }
                    }
                }
            }
            // Runs whether or not a download succeeded, so a later call may queue the same URL
            // again. It is also reached when the cache directory could not be created.
            AdMediaCache.forgetPath(this.url);
        }
    }

    /**
     * mediaType serves as both the set key and the download URL. A second call with the same value
     * while its task is pending queues nothing.
     */
    public static synchronized void cacheMediaFile(ApiVastAdResult.MediaFile mediaFile) {
        if (mediaFile != null && mediaFile.mediaType != null && !isCached(mediaFile)) {
            addPath(mediaFile.mediaType);
            TaskQueues.executeTagged("other", new MediaDownloadTask(mediaFile.mediaType));
        }
    }

    /**
     * Same guard as cacheMediaFile, keyed by the URL itself, with the expected MD5 passed to the
     * task.
     */
    public static synchronized void cacheUrl(String url, String expectedMd5) {
        if (url != null && !isPathCached(url)) {
            addPath(url);
            TaskQueues.executeTagged("other", new MediaDownloadTask(url, expectedMd5));
        }
    }

    private static String getCacheDirectory() {
        AppEnvironment instance = AppEnvironment.INSTANCE;
        return instance.useExternalStorage() ? instance.getExternalStorageDir() + File.separator + "admedia/" : instance.getInternalStorageDir() + File.separator + "admedia/";
    }

    private static String buildLocalPath(String dir, String url) {
        StringBuilder sb = new StringBuilder(dir);
        // Skip past the scheme and host so only the path part is hashed.
        int indexOf = url.indexOf(47, 8);
        if (indexOf >= 0) {
            url = url.substring(indexOf + 1);
        }
        return sb.append(HashUtils.md5(url)).toString();
    }

    /**
     * Creates the folder if it is missing. Returns the path only when a regular file exists there,
     * and null for a null media file or a folder that cannot be made.
     */
    public static String getLocalPath(ApiVastAdResult.MediaFile mediaFile) {
        if (mediaFile == null) {
            return null;
        }
        String cacheDirectory = getCacheDirectory();
        File file = new File(cacheDirectory);
        if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
            return null;
        }
        String localPath = buildLocalPath(cacheDirectory, mediaFile.mediaType);
        File localFile = new File(localPath);
        if (!localFile.exists() || !localFile.isFile()) {
            return null;
        }
        return localPath;
    }

    public static String getUrl(ApiVastAdResult.MediaFile mediaFile) {
        if (mediaFile == null) {
            return null;
        }
        return mediaFile.mediaType;
    }

    /**
     * Example: with a preferred bitrate of 800 and three qualifying files at 500, 1000 and 700,
     * the differences are 300, 200 and 100, so index 2 wins. An exact match stops the scan at
     * once.
     */
    public static ApiVastAdResult.MediaFile selectMediaFile(ApiVastAdResult.Creative creative) {
        if (creative == null || creative.mediaFiles == null || creative.mediaFiles.length <= 0) {
            return null;
        }
        int bestIndex = 0;
        // A single file is returned without the type or bitrate checks.
        if (creative.mediaFiles.length <= 1) {
            return creative.mediaFiles[0];
        }
        int priorBitrate = AdManager.getPriorBitrate();
        int minDiff = Integer.MAX_VALUE;
        int index = 0;
        // Pick the mp4 (or untyped) file whose bitrate is closest to the preferred one.
        while (true) {
            if (index >= creative.mediaFiles.length) {
                break;
            }
            ApiVastAdResult.MediaFile mediaFile = creative.mediaFiles[index];
            // Null entries and entries whose mediaUrl lacks "mp4" are skipped. If none qualifies,
            // index 0 is returned.
            if (mediaFile != null && (mediaFile.mediaUrl == null || mediaFile.mediaUrl.contains("mp4"))) {
                int abs = Math.abs(mediaFile.bitrate - priorBitrate);
                // The strict comparison means that on a tie the earlier file is kept.
                if (abs < minDiff) {
                    bestIndex = index;
                    if (abs == 0) {
                        break;
                    }
                    minDiff = abs;
                }
            }
            index++;
        }
        return creative.mediaFiles[bestIndex];
    }

    public static synchronized boolean isCached(ApiVastAdResult.MediaFile mediaFile) {
        return mediaFile != null && mediaFile.mediaType != null && cachedPaths.contains(mediaFile.mediaType);
    }

    private static boolean isPathCached(String url) {
        return url != null && cachedPaths.contains(url);
    }

    private static boolean makeDirectoryIfMissing(String dir) {
        File file = new File(dir);
        return (file.exists() && file.isDirectory()) || file.mkdirs();
    }

    /**
     * Counts every entry, including _tmp files. With 12 entries, the three with the oldest
     * modification times are deleted, leaving nine.
     */
    private static void deleteOldFiles(String dir) {
        File[] listFiles = new File(dir).listFiles();
        int length = listFiles.length;
        if (length > 10) {
            // Oldest first, then keep only the newest nine files.
            Arrays.sort(listFiles, new Comparator() {
                public int compareByModified(File file, File file2) {
                    return Long.compare(file.lastModified(), file2.lastModified());
                }

                @Override
                public int compare(Object obj, Object obj2) {
                    return compareByModified((File) obj, (File) obj2);
                }
            });
            for (int i = 0; i < length - 9; i++) {
                listFiles[i].delete();
            }
        }
    }

    private static synchronized void removePath(String url) {
        cachedPaths.remove(url);
    }
}
