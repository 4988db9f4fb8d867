/*
 * Downloads a file in a queued task, shows its progress as a system notification, and hands the
 * result to the package installer. A static map from URL to a running flag blocks a second start
 * for a URL while it is marked true, and each task writes false on every exit after setup. Data
 * lands in a "_tmp" file that resumes with a Range request, is checked against an optional MD5,
 * and is then renamed to the final name. Notifications use ids counted up from 15000 and, from API
 * 26, the "sysato" channel. A failure replaces the progress notification with one that opens the
 * URL when tapped.
 */
package app.comic.util2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sysato.comic.R;

import app.auth.AppEnvironment;
import app.storage.HashUtils;
import task.ManagedTask;
import task.TaskQueues;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadNotifier {
   /**
    * Maps a URL to a Boolean: true while a task for it is queued or running, and false once it has
    * ended. Entries are never removed, so isDownloading reads false for finished and unknown URLs
    * alike.
    */
   private static ConcurrentHashMap runningTasks = new ConcurrentHashMap();
   /**
    * Next id handed out by postStartNotification: the first download gets 15000, the next 15001,
    * and so on.
    */
   private static int nextNotificationId = 15000;

   /**
    * This and the next three methods are package-level bridges that let the nested task call the
    * private helpers.
    */
   static ConcurrentHashMap getRunningTasks() {
      return runningTasks;
   }

   static boolean installApk(final Context context, final String path) {
      return startInstallIntent(context, path);
   }

   static int showProgressNotification(final Context context, final String title, final long whenTimestamp) {
      return postStartNotification(context, title, whenTimestamp);
   }

   static void updateProgressNotification(final Context context, final int notificationId, final int progress, final long whenTimestamp, final String title) {
      postProgressNotification(context, notificationId, progress, whenTimestamp, title);
   }

   /**
    * Used by the task on each failure. The notification reuses the progress id, carries the
    * download_failed title and opens filePath, which the task passes as the download URL.
    */
   static void postCompletedNotification(final Context context, final int notificationId, final String filePath, final long whenTimestamp) {
      postLinkNotification(context, notificationId, filePath, whenTimestamp);
   }

   /**
    * An empty or null path returns false without starting anything. From API 24 the file is
    * exposed through the app's FileProvider, whose authority is the package name plus
    * ".fileprovider", because file URIs may not be passed to other apps there; earlier versions
    * use a file URI. Returns false when no activity handles the install intent.
    */
   public static boolean startInstallIntent(final Context context, final String path) {
      if (TextUtils.isEmpty(path)) {
         return false;
      }

      File apkFile = new File(path);
      Intent installIntent = new Intent("android.intent.action.VIEW");
      Uri apkUri;
      if (Build.VERSION.SDK_INT >= 24) {
         apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
      } else {
         apkUri = Uri.fromFile(apkFile);
      }

      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The installer needs read access to the content URI.
      installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

      boolean started = true;
      try {
         context.startActivity(installIntent);
      } catch (ActivityNotFoundException e) {
         started = false;
      }

      return started;
   }

   public static void cancelNotification(final Context context, final int notificationId) {
      NotificationChannels.getNotificationManager(context).cancel(notificationId);
   }

   public static Notification.Builder createProgressBuilder(final Context context, final String title, final long whenTimestamp) {
      // The channel id must match the one registered in NotificationChannels.createChannel;
      // autoCancel removes the notification when it is tapped.
      Notification.Builder builder = ChannelNotificationBuilders.createChannelBuilder(context, "sysato").setContentTitle(title);
      return builder.setSmallIcon(com.bravovio.comic.base.res.R.drawable.ic_notification).setAutoCancel(true).setWhen(whenTimestamp);
   }

   public static NotificationCompat.Builder createProgressCompat(final Context context, final String title, final long whenTimestamp) {
      // Path for versions below API 26, using a builder without a channel.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title);
      return builder.setSmallIcon(com.bravovio.comic.base.res.R.drawable.ic_notification).setAutoCancel(true).setWhen(whenTimestamp);
   }

   /**
    * Empty URLs and URLs already marked running are ignored. The flag is set before queueing, so a
    * repeat call while the task still waits in the queue is also rejected.
    */
   public static void startDownload(final Context context, final String url, final String expectedMd5, final String title) {
      if (!TextUtils.isEmpty(url)) {
         if (!isDownloading(url)) {
            runningTasks.put(url, true);
            TaskQueues.execute2(new DownloadNotifier.FileDownloadTask(context, url, expectedMd5, title));
         }
      }
   }

   public static boolean isDownloading(final String url) {
      // URLs never seen read as false.
      return runningTasks.containsKey(url) ? (Boolean)runningTasks.get(url) : false;
   }

   private static int postStartNotification(final Context context, final String title, final long whenTimestamp) {
      Notification notification;
      int progress = 0;
      // The channel is created before notifying, because notifications on API 26+ need a
      // registered channel.
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationChannels.createChannel(context);
         Notification.Builder builder = createProgressBuilder(context, title, whenTimestamp);
         // Ongoing keeps the user from swiping it away during the download; the bar starts at 0 of
         // 100 and the text reads "0%".
         builder.setOngoing(true).setContentText(String.format("%d%%", progress)).setProgress(100, 0, false);
         notification = builder.build();
      } else {
         NotificationCompat.Builder builder = createProgressCompat(context, title, whenTimestamp);
         builder.setOngoing(true).setContentText(String.format("%d%%", progress)).setProgress(100, 0, false);
         notification = builder.build();
      }

      // Returns this id so later updates and cancellation target the same notification.
      int id = nextNotificationId++;
      NotificationChannels.getNotificationManager(context).notify(id, notification);
      return id;
   }

   /**
    * Rebuilds the whole notification under the same id, replacing the previous one, and does not
    * mark it ongoing. A progress of 42 shows "42%" and a bar at 42 of 100.
    */
   private static void postProgressNotification(final Context context, final int notificationId, final int progress, final long whenTimestamp, final String title) {
      Notification notification;
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationChannels.createChannel(context);
         Notification.Builder builder = createProgressBuilder(context, title, whenTimestamp);
         builder.setContentText(String.format("%d%%", progress)).setProgress(100, progress, false);
         notification = builder.build();
      } else {
         NotificationCompat.Builder builder = createProgressCompat(context, title, whenTimestamp);
         builder.setContentText(String.format("%d%%", progress)).setProgress(100, progress, false);
         notification = builder.build();
      }

      NotificationChannels.getNotificationManager(context).notify(notificationId, notification);
   }

   /**
    * Tapping this notification fires a view intent on the given link.
    */
   private static void postLinkNotification(final Context context, final int notificationId, final String link, final long timestamp) {
      Notification notification;
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(link));
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 201326592);
      if (Build.VERSION.SDK_INT >= 26) {
         NotificationChannels.createChannel(context);
         Notification.Builder builder = createProgressBuilder(context, context.getString(R.string.download_failed), timestamp);
         builder.setContentIntent(pendingIntent);
         notification = builder.build();
      } else {
         NotificationCompat.Builder builder = createProgressCompat(context, context.getString(R.string.download_failed), timestamp);
         builder.setContentIntent(pendingIntent);
         notification = builder.build();
      }

      NotificationChannels.getNotificationManager(context).notify(notificationId, notification);
   }

   private static class FileDownloadTask extends ManagedTask {
      private String url;
      private String expectedMd5;
      private int notificationId;
      private String notificationTitle;
      private Context context;

      public FileDownloadTask(final Context context, final String url, final String expectedMd5, final String title) {
         super(context);
         this.url = url;
         this.expectedMd5 = expectedMd5;
         this.notificationId = -1;
         this.notificationTitle = title;
         this.context = context;
      }

      @Override
      public void runTask() {
         if (this.url == null) {
            return;
         }

         String downloadDirectory = AppEnvironment.INSTANCE.getDownloadDir();
         File directory = new File(downloadDirectory);
         // If the download directory is missing and mkdir can't create it, the URL is unmarked and
         // no notification is shown.
         if (!directory.exists() && !directory.mkdir()) {
            DownloadNotifier.getRunningTasks().put(this.url, false);
            return;
         }

         long downloadTimestamp = System.currentTimeMillis();
         this.notificationId = DownloadNotifier.showProgressNotification(this.context, this.notificationTitle, downloadTimestamp);
         int queryIndex = this.url.lastIndexOf("?");
         if (queryIndex <= 0) {
            queryIndex = this.url.length();
         }

         int fileNameStart = this.url.lastIndexOf('/', queryIndex);
         String fileName = this.url.substring(fileNameStart + 1, queryIndex);
         String targetPath = downloadDirectory + File.separator + fileName;
         File targetFile = new File(targetPath);

         // An existing target is reused when no MD5 is expected, or when its MD5 matches ignoring
         // case; otherwise it is deleted and downloaded again.
         boolean shouldSkipDownload = false;
         if (targetFile.exists()) {
            if (TextUtils.isEmpty(this.expectedMd5)) {
               shouldSkipDownload = true;
            } else {
               String actualMd5 = HashUtils.md5File(targetFile);
               if (this.expectedMd5.equalsIgnoreCase(actualMd5)) {
                  shouldSkipDownload = true;
               }
            }
         }

         if (shouldSkipDownload) {
            try {
               // chmod 644 makes the file readable by other users before the installer is
               // launched.
               Runtime.getRuntime().exec("chmod 644 " + targetPath);
            } catch (IOException e) {
            }

            DownloadNotifier.installApk(this.context, targetPath);
            DownloadNotifier.cancelNotification(this.context, this.notificationId);
            DownloadNotifier.getRunningTasks().put(this.url, false);
            return;
         }

         if (targetFile.exists()) {
            targetFile.delete();
         }

         // Partial data is kept in a sibling "_tmp" file, so the final name appears only after a
         // download finishes and passes the MD5 check when one is given.
         File tempFile = new File(targetPath + "_tmp");
         HttpURLConnection connection = null;
         int responseCode;

         // Repeats only after a 416: the temp file is deleted, so the next pass sends no Range
         // header and asks for the whole file.
         while (true) {
            try {
               connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(this.url).openConnection());
               connection.setRequestProperty("Connection", "keep-alive");
               connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
               long tempFileSize = tempFile.length();
               // A non-empty temp file holds data from an earlier attempt, so only the remaining
               // bytes are requested.
               if (tempFileSize > 0L) {
                  connection.setRequestProperty("Range", "bytes=" + tempFileSize + "-");
               }

               connection.setConnectTimeout(5000);
               connection.setReadTimeout(20000);
               connection.setInstanceFollowRedirects(true);
               HttpURLConnection.setFollowRedirects(true);

               responseCode = connection.getResponseCode();

               // 301 and 302 are followed by hand through the Location header. The new request
               // carries no Range header, so a 200 there truncates the temp file below instead of
               // appending.
               while (responseCode == 301 || responseCode == 302) {
                  String redirectUrl = connection.getHeaderField("Location");
                  connection.disconnect();
                  connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(redirectUrl).openConnection());
                  connection.addRequestProperty("Connection", "keep-alive");
                  connection.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                  responseCode = connection.getResponseCode();
               }
            } catch (IOException e) {
               // Any I/O failure while connecting becomes response code 0, which takes the failure
               // path below.
               responseCode = 0;
            }

            if (responseCode == 200 || responseCode == 206) {
               break;
            }

            // Any code other than 200, 206 or 416 ends the task with the failure notification.
            if (responseCode != 416) {
               DownloadNotifier.postCompletedNotification(this.context, this.notificationId, this.url, downloadTimestamp);
               DownloadNotifier.getRunningTasks().put(this.url, false);
               return;
            }

            // the requested range is not satisfiable, so drop the partial file and request it again
            tempFile.delete();
         }

         InputStream inputStream = null;
         FileOutputStream fileOutputStream = null;
         try {
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[65536];
            // Appends only on 206; a 200 response holds the whole file, so the temp file is
            // truncated.
            fileOutputStream = new FileOutputStream(tempFile, responseCode == 206);
            int totalSize = connection.getContentLength();
            // Percent is the bytes read in this response divided by one hundredth of its content
            // length. Example: a length of 5,000,000 gives a unit of 50,000, and 1,250,000 bytes
            // read shows 25%. With a length below 100 or unknown (-1), the unit is 0 or less and
            // no updates are posted. On a resumed download the percentage covers only the
            // remaining part.
            int progressUnit = totalSize / 100;
            int progress = 0;
            int lastUpdateSecond = (int)(System.currentTimeMillis() / 1000L);
            int bytesRead;

            do {
               bytesRead = inputStream.read(buffer);
               if (bytesRead > 0) {
                  progress += bytesRead;
                  if (progressUnit > 0) {
                     int currentSecond = (int)(System.currentTimeMillis() / 1000L);
                     // Limits progress updates to at most one per wall-clock second.
                     if (currentSecond > lastUpdateSecond) {
                        int percent = progress / progressUnit;
                        DownloadNotifier.updateProgressNotification(this.context, this.notificationId, percent, downloadTimestamp, this.notificationTitle);
                        lastUpdateSecond = currentSecond;
                     }
                  }

                  fileOutputStream.write(buffer, 0, bytesRead);
               }
            } while (bytesRead != -1);

            fileOutputStream.close();
            inputStream.close();

            boolean shouldRetry;
            // With an expected MD5, the temp file must match before it is renamed. A mismatch or a
            // failed rename ends in the failure notification.
            if (!TextUtils.isEmpty(this.expectedMd5)) {
               boolean md5Matches = this.expectedMd5.equalsIgnoreCase(HashUtils.md5File(tempFile));
               if (md5Matches) {
                  shouldRetry = !tempFile.renameTo(targetFile);
               } else {
                  shouldRetry = true;
               }
            } else {
               shouldRetry = !tempFile.renameTo(targetFile);
            }

            if (shouldRetry) {
               DownloadNotifier.postCompletedNotification(this.context, this.notificationId, this.url, downloadTimestamp);
               DownloadNotifier.getRunningTasks().put(this.url, false);
               return;
            }
         } catch (IOException e) {
            // Closes whatever was opened, then reports the failure and unmarks the URL.
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            connection.disconnect();
            DownloadNotifier.postCompletedNotification(this.context, this.notificationId, this.url, downloadTimestamp);
            DownloadNotifier.getRunningTasks().put(this.url, false);
            return;
         }

         try {
            Runtime.getRuntime().exec("chmod 644 " + targetPath);
         } catch (IOException e) {
         }

         // Success path: launch the installer, remove the progress notification, unmark the URL.
         DownloadNotifier.installApk(this.context, targetPath);
         DownloadNotifier.cancelNotification(this.context, this.notificationId);
         DownloadNotifier.getRunningTasks().put(this.url, false);
      }

      /**
       * Ignores close errors so the failure cleanup can finish.
       */
      private static void closeQuietly(final Closeable closeable) {
         if (closeable != null) {
            try {
               closeable.close();
            } catch (IOException e) {
            }
         }
      }
   }
}
