/*
 * Installs or updates an APK. installOrUpdate opens "market" URIs in a matching activity, and
 * otherwise, or when no activity handles them, queues an ApkDownloadTask. The task downloads into
 * the configured external directory or the app files directory, resuming a partial file with an
 * HTTP Range request. It updates a progress notification per buffer and, after the last byte,
 * hands the file to DownloadNotifier for installation. isUpdateNeeded separately compares a
 * required version with the installed versionCode.
 */
package com.sysato.comic.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sysato.comic.R;
import com.sysato.comic.logics.NotificationHelper;
import app.auth.AppConfig;
import app.comic.util2.DownloadNotifier;
import com.bravovio.task.BackgroundTask;
import com.bravovio.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {

    private static class ApkDownloadTask extends BackgroundTask {

        /**
         * Holds -1 until a download attempt begins, then 1002; the outer finally cancels
         * notification 1002 on every exit after that point, including success.
         */
        private int errorMessageRes;
        private String url;
        private Context context;
        private String content;
        private String title;

        public ApkDownloadTask(Context context, String url, String title, String content) {
            super(context);

            this.context = context;
            this.url = url;
            this.errorMessageRes = -1;
            this.title = title;
            this.content = content;
        }

        @Override
        public void doInBackground() {
            // A null URL returns before errorMessageRes is set, so no notification is cancelled.
            if(this.url == null) {
                return ;
            }

            String dir = null;
            if(AppConfig.useExternalDir) {
                dir = AppConfig.externalDir;
            } else {
                dir = this.context.getFilesDir().getAbsolutePath();
            }

            this.errorMessageRes = 1002;

            long offset = 0;

            long totalLength = 0;

            try {
                String url = this.url;

                File folder = new File(dir);
                if (folder.exists() || folder.mkdir()) {
                    // The local file name is everything after the last '/', query string included;
                    // for ".../files/app.apk" the file is dir/app.apk.
                    String fullFilePath = new File(dir, url.substring(url.lastIndexOf('/') + 1)).getPath();

                    File file = new File(fullFilePath);

                    HttpURLConnection urlConnection = null;

                    if(file.exists()) {
                        // The size of an existing file is the number of bytes already downloaded
                        // and becomes the resume offset.
                        offset = file.length();

                        // Resume a partial download
                        if (offset > 0){
                            urlConnection = openHttpConnection(url);
                            // With 4096 bytes on disk the header is "bytes=4096-", asking only for
                            // the rest.
                            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
                            urlConnection.connect();

                            // Any reply but 206 Partial Content means the range was not honoured,
                            // so the partial file is deleted and the download restarts from zero.
                            if(urlConnection.getResponseCode() != 206) {
                                urlConnection.disconnect();
                                urlConnection = null;
                                deleteFile(fullFilePath);
                                offset = 0;
                            }
                        }
                    }

                    if(urlConnection == null) {
                        urlConnection = openHttpConnection(url);
                        urlConnection.connect();

                        // A fresh download needs 200; any other status returns without writing,
                        // and the finally block still cancels the notification.
                        if(urlConnection.getResponseCode() != 200) {
                            urlConnection.disconnect();
                            return ;
                        }
                    }

                    // For a ranged reply the content length covers only the remaining bytes, so
                    // the offset is added back: 6000 remaining after 4000 on disk gives 10000.
                    totalLength = urlConnection.getContentLength() + offset;


                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                    inputStream = urlConnection.getInputStream();
                    // Appends when resuming so the new bytes follow the existing ones; otherwise
                    // the file is overwritten.
                    fileOutputStream = new FileOutputStream(fullFilePath, offset > 0);

                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    while (true) {
                        bytesRead = inputStream.read(buffer);
                        // A read of 0 bytes just loops again; only -1 ends the stream.
                        if (bytesRead > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);

                            offset += bytesRead;

                            // offset now counts all bytes on disk, so 5000 of 10000 posts 50
                            // percent.
                            NotificationHelper.showDownloadNotification(this.context, this.context.getString(R.string.manga_app_name), title, content, (int) (100 * offset / totalLength));
                        } else if (bytesRead == -1) {
                            break;
                        }
                    }

                    // Installation is reached only after the stream ends without an IOException.
                    DownloadNotifier.startInstallIntent(this.context, fullFilePath);

                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        urlConnection.disconnect();
                    }
                }
            } catch (IOException e) {
            } finally {
                if(this.errorMessageRes > 0) {
                    NotificationHelper.cancelNotification(this.context, this.errorMessageRes);
                }
            }
        }
    }

    /**
     * Reports true when the file was already absent, false only when an existing file could not be
     * deleted.
     */
    private static boolean deleteFile(String fullFilePath) {
        File file = new File(fullFilePath);
        if(file.exists()) {
            return file.delete();
        }
        return true;
    }

    private static HttpURLConnection openHttpConnection(String url) throws IOException {
        // URLs without an http or https scheme are treated as paths under the fixed API base.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://api.comicapp.example/api/" + url;
        }
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        urlConnection.setDoInput(true);

        return urlConnection;
    }

    public static boolean isUpdateNeeded(Context context, String packageName, int version) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // An update is needed when the package is not installed or its installed versionCode
            // is lower than the required version.
            if(packageInfo == null || version > packageInfo.versionCode) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = true;
        }
        return result;
    }

    public static void installOrUpdate(Context context, String uri, String title, String content) {
        // A "market" URI with no activity to handle it falls through to the direct download below.
        if(uri.startsWith("market")) {
            // try to show market
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return ;
            } catch (ActivityNotFoundException e) {
            }
        }
        downloadAndInstall(context, uri, title, content);
    }

    private static void downloadAndInstall(Context context, String url, String title, String content) {
        TaskExecutor.execute("intall_update", new ApkDownloadTask(context, url, title, content));
    }

}
