/*
 * Downloads a file, normally an APK, on a background task, shows its progress in a notification,
 * checks an optional MD5 and opens the package installer on the result. activeDownloads records
 * per URL whether a download is running: download sets it to true and the exits of
 * DownloadTask.run set it back to false, so isDownloading blocks a second start for the same URL.
 * The task writes to a "_tmp" file that it can resume with an HTTP Range request. It follows 301
 * and 302 by hand, starts over after a 416 and then renames the temp file to the final name.
 * Notifications use a channel-based builder on Android O and later and NotificationCompat below
 * that, with ids taken from a static counter.
 */
package com.bravovio.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.auth.AppConfig;
import com.bravovio.action.R;
import com.bravovio.task.BackgroundTask;
import com.bravovio.task.TaskExecutor;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {

    /**
     * Key is the URL, value is true while its task runs; entries are only ever set to false, never
     * removed.
     */
    private static ConcurrentHashMap<String, Boolean> activeDownloads = new ConcurrentHashMap<>();
    /**
     * Next notification id, starting at 15000; showProgressNotification takes one id per download
     * and increments the counter.
     */
    private static int notificationId = 15000;

    /**
     * An empty or null URL, or one already marked as downloading, is ignored.
     */
    public static void download(Context context, String url, String md5, String title) {
        if (!TextUtils.isEmpty(url) && !isDownloading(url)) {
            activeDownloads.put(url, true);
            TaskExecutor.execute(new DownloadTask(context, url, md5, title));
        }
    }

    /**
     * Returns false for an empty path or when no activity handles the install intent.
     */
    private static boolean openApk(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        } else {
            apkUri = Uri.fromFile(file);
        }

        // NEW_TASK allows starting from a non-Activity context; the read grant lets the installer
        // open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationUtils.getManager(context).cancel(id);
    }

    /**
     * Builds on channel id "sysato"; the callers here invoke NotificationUtils.createChannel
     * before using it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context, String title, long when) {
        return new Notification.Builder(context, "sysato")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notify_icon)
                .setAutoCancel(true)
                .setWhen(when);
    }

    /**
     * Builder without a channel, used below Android O.
     */
    public static NotificationCompat.Builder createCompatBuilder(Context context, String title, long when) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notify_icon)
                .setAutoCancel(true)
                .setWhen(when);
    }

    /**
     * Posts an ongoing notification at 0% with a determinate bar of maximum 100, and returns the
     * allocated id that the progress updates and the failure notice reuse.
     */
    private static int showProgressNotification(Context context, String title, long when) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(context);
            Notification.Builder builder = createBuilder(context, title, when);
            builder.setOngoing(true)
                    .setContentText(String.format("%d%%", 0))
                    .setProgress(100, 0, false);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = createCompatBuilder(context, title, when);
            builder.setOngoing(true)
                    .setContentText(String.format("%d%%", 0))
                    .setProgress(100, 0, false);
            notification = builder.build();
        }

        int id = notificationId++;
        NotificationUtils.getManager(context).notify(id, notification);
        return id;
    }

    /**
     * Rebuilds the whole notification and posts it under the same id, which replaces the earlier
     * one; progress is a percentage from 0 to 100.
     */
    private static void updateProgress(Context context, int id, int progress, long when, String title) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(context);
            Notification.Builder builder = createBuilder(context, title, when);
            builder.setContentText(String.format("%d%%", progress))
                    .setProgress(100, progress, false);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = createCompatBuilder(context, title, when);
            builder.setContentText(String.format("%d%%", progress))
                    .setProgress(100, progress, false);
            notification = builder.build();
        }
        NotificationUtils.getManager(context).notify(id, notification);
    }

    /**
     * Replaces the notification under id with a "download failed" title; tapping it sends the URL
     * to any ACTION_VIEW handler, such as a browser.
     */
    private static void showFailedNotification(Context context, int id, String url, long when) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(context);
            Notification.Builder builder = createBuilder(context, context.getString(R.string.download_failed), when);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = createCompatBuilder(context, context.getString(R.string.download_failed), when);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        NotificationUtils.getManager(context).notify(id, notification);
    }

    /**
     * A URL never seen before counts as not downloading.
     */
    public static boolean isDownloading(String url) {
        return activeDownloads.containsKey(url) ? activeDownloads.get(url) : false;
    }

    /**
     * One task per started download, run by TaskExecutor; it owns the notification for its URL.
     */
    private static class DownloadTask extends BackgroundTask {

        private String url;
        private String md5;
        /**
         * -1 until run posts the progress notification.
         */
        private int notificationId;
        private String title;
        private Context context;

        public DownloadTask(Context context, String url, String md5, String title) {
            super(context);
            this.url = url;
            this.md5 = md5;
            notificationId = -1;
            this.title = title;
            this.context = context;
        }

        @Override
        public void run() {
            if (url == null) return;

            String cacheDir;
            boolean changefileMode = false;
            // The external directory is used as given, so it must end with a separator, because
            // the file name is appended directly. The internal files dir gets a separator added
            // and marks the file for chmod 644, which makes it world-readable.
            if (AppConfig.useExternalDir) {
                cacheDir = AppConfig.externalDir;
            } else {
                cacheDir = context.getFilesDir().getAbsolutePath() + File.separator;
                changefileMode = true;
            }

            File dir = new File(cacheDir);
            if (!dir.exists()) {
                // mkdir creates only the last directory level; if it fails the task ends with no
                // notification.
                if (!dir.mkdir()) {
                    activeDownloads.put(url, false);
                    return;
                }
            }

            long when = System.currentTimeMillis();
            notificationId = showProgressNotification(context, title, when);

            final String tmpFileSuffix = "_tmp";

            int paramStartIndex = url.lastIndexOf("?");
            if (paramStartIndex <= 0) {
                paramStartIndex = url.length();
            }

            String filePath = cacheDir + url.substring(url.lastIndexOf('/', paramStartIndex) + 1, paramStartIndex);
            File f = new File(filePath);
            // An existing file is reused only when no MD5 is given or its MD5 matches. Md5Utils
            // returns uppercase hex, hence equalsIgnoreCase. On reuse the code goes straight to
            // installation.
            if (!f.exists() || (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Utils.fileMd5(f)))) {
                if (f.exists()) {
                    f.delete();
                }

                // The temp file is kept across failed runs, so a later run can resume from its
                // length.
                File tmpFile = new File(filePath + tmpFileSuffix);

                int responseCode;
                // Repeats only when responseCode is -1, which is set after a 416.
                do {
                    responseCode = 0;
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestProperty("Connection", "keep-alive");
                        urlConnection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");

                        // Example: a temp file of 3000000 bytes sends "Range: bytes=3000000-".
                        long start = tmpFile.length();
                        if (start > 0) {
                            urlConnection.setRequestProperty("Range", "bytes=" + start + "-");
                        }

                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(20000);
                        urlConnection.setInstanceFollowRedirects(true);
                        // This static setter changes the default for every HttpURLConnection in
                        // the process.
                        HttpURLConnection.setFollowRedirects(true);

                        responseCode = urlConnection.getResponseCode();
                        // Follows 301 and 302 by hand, which also covers redirects between http
                        // and https that HttpURLConnection does not follow itself. Redirected
                        // requests carry no Range header, so they normally answer 200 and the temp
                        // file is rewritten from the start.
                        while (true) {
                            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String location = urlConnection.getHeaderField("Location");
                                urlConnection.disconnect();
                                urlConnection = (HttpURLConnection) new URL(location).openConnection();
                                urlConnection.addRequestProperty("Connection", "keep-alive");
                                urlConnection.addRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
                                responseCode = urlConnection.getResponseCode();
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // Nothing to do...
                    }

                    // An IOException above leaves responseCode at 0, which falls to the default
                    // branch and fails.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_PARTIAL: {
                            InputStream is = null;
                            FileOutputStream fos = null;
                            try {
                                is = urlConnection.getInputStream();
                                byte[] buffer = new byte[65536];
                                // Appends only for 206; a 200 carries the whole body, so the temp
                                // file is truncated.
                                fos = new FileOutputStream(tmpFile, responseCode == HttpURLConnection.HTTP_PARTIAL);

                                int total = 0;
                                int progress = 0;
                                // One hundredth of the body length, so total / totalSize is a
                                // percentage. Example: length 5000000 gives 50000, and after
                                // 2500000 bytes progress is 50. An unknown length of -1, or a body
                                // under 100 bytes, gives 0 or less and no updates.
                                int totalSize = urlConnection.getContentLength() / 100;
                                int lastUpdateTime = (int) (System.currentTimeMillis() / 1000);
                                int readedCount;
                                do {
                                    readedCount = is.read(buffer);
                                    if (readedCount > 0) {
                                        total += readedCount;
                                        if (totalSize > 0) {
                                            int curTime = (int) (System.currentTimeMillis() / 1000);
                                            // At most one notification update per whole second.
                                            if (curTime > lastUpdateTime) {
                                                lastUpdateTime = curTime;
                                                progress = total / totalSize;
                                                updateProgress(context, notificationId, progress, when, title);
                                            }
                                        }

                                        fos.write(buffer, 0, readedCount);
                                    }
                                } while (readedCount != -1);

                                fos.close();
                                is.close();

                                // The rename is tried only after the checksum passes or is
                                // skipped; either failure shows the failure notice.
                                boolean isOk = (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(Md5Utils.fileMd5(tmpFile))) && tmpFile.renameTo(f);
                                if (!isOk) {
                                    showFailedNotification(context, notificationId, url, when);
                                    activeDownloads.put(url, false);
                                    return;
                                }
                                // 0 ends the retry loop.
                                responseCode = 0;
                            } catch (IOException e) {
                                // fos or is can still be null here, which closeQuietly tolerates.
                                closeQuietly(fos);
                                closeQuietly(is);
                                urlConnection.disconnect();
                                showFailedNotification(context, notificationId, url, when);
                                activeDownloads.put(url, false);
                                return;
                            }
                            break;
                        }
                        case 416: {
                            // Range not satisfiable: drop the partial file and start over
                            tmpFile.delete();
                            // -1 repeats the request; the temp file is now gone, so no Range
                            // header is sent.
                            responseCode = -1;
                            break;
                        }
                        default: {
                            showFailedNotification(context, notificationId, url, when);
                            activeDownloads.put(url, false);
                            return;
                        }
                    }
                } while (responseCode == -1);
            }

            // Only files in internal storage are made world-readable.
            if (changefileMode) {
                try {
                    String[] cmd = {"chmod", "644", filePath};
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    // Nothing to do...
                }
            }
            // Reached after a fresh download and also when the existing file was already valid;
            // the progress notification is removed after the installer is started.
            openApk(context, filePath);
            cancelNotification(context, notificationId);
            activeDownloads.put(url, false);
        }

        private static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // Nothing to do...
                }
            }
        }
    }
}
