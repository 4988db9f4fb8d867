/*
 * Registers the low-importance "sysato" channel and caches the system NotificationManager in a
 * static field after the first lookup.
 */
package app.comic.util2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationChannels {
   private static NotificationManager notificationManager;

   public static void createChannel(final Context context) {
      String channelId = "sysato";

      String channelName = "comic_channel";
      // Low importance with no sound keeps progress updates silent; registering the same id again
      // does not add a second channel.
      NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
      channel.setSound(null, null);
      getNotificationManager(context).createNotificationChannel(channel);
   }

   public static NotificationManager getNotificationManager(Context context) {
      if (notificationManager == null) {
         notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      }

      return notificationManager;
   }
}
