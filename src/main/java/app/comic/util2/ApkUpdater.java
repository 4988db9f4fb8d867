/*
 * Checks whether an installed package is older than a target version, and fetches an APK either
 * through a market intent or a resumable HTTP download run on a tagged task queue. The download
 * task resolves relative URLs against the API base URL. It resumes a partial file with a Range
 * request when the server answers 206, and otherwise restarts from an empty file. Progress goes to
 * a keyed notification through AlertHelper, while a fixed status notification id is cancelled when
 * the task ends. Once the stream ends, the file is handed to DownloadNotifier to launch the
 * installer.
 */
package app.comic.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravovio.comic.base.res.R;

import api.RequestCodes;
import app.auth.AppEnvironment;
import push.store.AlertHelper;
import task.ManagedTask;
import task.TaskQueues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ApkUpdater {
   /**
    * Package-level bridge so the nested download task can reach the private connection factory.
    */
   static HttpURLConnection openConnection(final String url) throws IOException {
      return createConnection(url);
   }

   static boolean deleteFile(final String path) {
      return deleteFileIfExists(path);
   }

   /**
    * Returns true unless the package is installed with a versionCode at least equal to the target,
    * so a missing package counts as needing the update. Example: installed 120 with target 120
    * gives false, and target 121 gives true.
    */
   public static boolean isUpdateRequired(final Context context, final String packageName, final int targetVersionCode) {
      boolean required = true;
      try {
         PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
         if (info != null && targetVersionCode <= info.versionCode) {
            required = false;
         }
      } catch (PackageManager.NameNotFoundException e) {
      }

      return required;
   }

   /**
    * URLs with an http or https scheme are used as given; anything else is appended to
    * RequestCodes.getBaseUrl(), so "/app.apk" becomes the base URL followed by "/app.apk". Both
    * paths get 15 second connect and read timeouts.
    */
   private static HttpURLConnection createConnection(final String url) throws IOException {
      HttpURLConnection connection;
      if (url.startsWith("http://") || url.startsWith("https://")) {
         connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
      } else {
         StringBuilder fullUrl = new StringBuilder();
         connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(fullUrl.append(RequestCodes.getBaseUrl()).append(url).toString()).openConnection());
      }

      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      connection.setDoInput(true);
      return connection;
   }

   /**
    * Returns true when the file is absent or was deleted, and false only when it exists and
    * File.delete fails.
    */
   private static boolean deleteFileIfExists(final String path) {
      File file = new File(path);
      boolean deleted = true;
      if (file.exists() && !file.delete()) {
         deleted = false;
      }

      return deleted;
   }

   /**
    * The intent carries data but no action, and a missing handler is silently ignored.
    */
   public static void openInBrowser(final Context context, final String url) {
      try {
         Intent intent = new Intent();
         intent.setData(Uri.parse(url));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
      }
   }

   private static void startDownloadTask(final Context context, final String url, final String notificationId, final String fileName) {
      TaskQueues.executeTagged("intall_update", new ApkUpdater.ApkDownloadTask(context, url, notificationId, fileName));
   }

   /**
    * A URL starting with "market" is offered to a view activity first. When no activity handles
    * it, the call falls through and queues the same URL for direct download.
    */
   public static void openMarketOrDownload(final Context context, final String url, final String notificationId, final String fileName) {
      if (url.startsWith("market")) {
         try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
         } catch (ActivityNotFoundException e) {
         }
      }

      startDownloadTask(context, url, notificationId, fileName);
   }

   /**
    * Holds one download request. statusNotificationId stays -1 until runTask assigns 1002, and the
    * outer finally cancels only a positive id.
    */
   private static class ApkDownloadTask extends ManagedTask {
      private Context context;
      private String url;
      private String notificationId;
      private int statusNotificationId;
      private String fileName;

      public ApkDownloadTask(final Context context, final String url, final String notificationId, final String fileName) {
         super(context);
         this.context = context;
         this.url = url;
         this.statusNotificationId = -1;
         this.notificationId = notificationId;
         this.fileName = fileName;
      }

      @Override
      public void runTask() {
         if (this.url == null) {
            return;
         }

         String directory = AppEnvironment.INSTANCE.getDownloadDir();
         String url = this.url;
         // Set before the try, so every path past this point, including an IOException, cancels
         // notification 1002 in the outer finally.
         this.statusNotificationId = 1002;

         try {
            File cacheDir = new File(directory);
            // mkdir creates only the last directory level; if that fails, the task ends without
            // downloading.
            if (cacheDir.exists() || cacheDir.mkdir()) {
               int lastIndexOfSlash = url.lastIndexOf('/');
               // The saved name is the URL's last path segment, not the fileName field, which only
               // labels the progress notification.
               String fileName = url.substring(lastIndexOfSlash + 1);
               String fullPath = new File(directory, fileName).getPath();
               File outputFile = new File(fullPath);
               boolean fileExists = outputFile.exists();
               long totalBytes = 0L;
               HttpURLConnection connection = null;
               if (fileExists) {
                  totalBytes = outputFile.length();
                  // A zero-length leftover is treated like no file: it goes through the plain 200
                  // request and is overwritten.
                  if (totalBytes > 0L) {
                     // try to continue the partial file; otherwise start over
                     connection = ApkUpdater.openConnection(url);
                     connection.setRequestProperty("Range", "bytes=" + totalBytes + "-");
                     connection.connect();
                     // Only 206 shows that the server honoured the range. On any other answer the
                     // bytes on disk can't be extended, so they are deleted and the counter is
                     // reset before a fresh request.
                     if (connection.getResponseCode() != 206) {
                        connection.disconnect();
                        ApkUpdater.deleteFile(fullPath);
                        connection = null;
                        totalBytes = 0L;
                     }
                  }
               }

               if (connection == null) {
                  connection = ApkUpdater.openConnection(url);
                  connection.connect();
                  // A fresh download needs exactly 200; anything else ends the task with no file
                  // written.
                  if (connection.getResponseCode() != 200) {
                     connection.disconnect();
                     return;
                  }
               }

               // Content length covers only the bytes in this response, so the bytes already on
               // disk are added back. Example: 4 MB on disk plus a 6 MB response gives 10 MB, and
               // after 1 MB more is read, progress is 100 * 5 / 10 = 50.
               long totalDownloadSize = totalBytes + (long)connection.getContentLength();
               InputStream inputStream = null;
               FileOutputStream fileOutputStream = null;
               try {
               inputStream = connection.getInputStream();
               // Appends only when resuming; a fresh download truncates the file.
               fileOutputStream = new FileOutputStream(fullPath, totalBytes > 0L);
               byte[] buffer = new byte[8192];

               while (true) {
                  int bytesRead = inputStream.read(buffer);
                  if (bytesRead > 0) {
                     fileOutputStream.write(buffer, 0, bytesRead);
                     totalBytes += (long)bytesRead;
                     Context context = this.context;
                     int progress = (int)(100L * totalBytes / totalDownloadSize);
                     AlertHelper.showProgress(context, context.getString(R.string.update_downloading), this.notificationId, this.fileName, progress);
                  }

                  // End of stream hands the file to the installer, then closes both streams and
                  // leaves the loop. A read of 0 bytes just loops again.
                  if (bytesRead == -1) {
                     DownloadNotifier.startInstallIntent(this.context, fullPath);

                     inputStream.close();
                     fileOutputStream.close();
                     break;
                  }
               }
               } finally {
                  // Runs on normal and exceptional exits alike and always disconnects the
                  // connection.
                  if (fileOutputStream != null) {
                     fileOutputStream.close();
                  }
                  if (inputStream != null) {
                     inputStream.close();
                  }
                  connection.disconnect();
               }
            }
         } catch (IOException e) {
         } finally {
            // Only the fixed status id is cancelled here; the progress notification shown through
            // AlertHelper under notificationId is left as it is.
            if (this.statusNotificationId > 0) {
               AlertHelper.cancel(this.context, this.statusNotificationId);
            }
         }
      }
   }
}
