/*
 * Starts and stops a service in the foreground on API 26 and up, where a notification channel is
 * required. On lower levels, startForeground does nothing. createChannel and startForeground must
 * use the same channel id string, or the notification would name a channel that was never created.
 */
package app.storage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public abstract class ForegroundServiceHelper {

    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String id = "DEFAULT_SERVICE_CHANNEL_ID";
            final NotificationChannel channel = new NotificationChannel(id, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel_description");
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            // This importance replaces the DEFAULT passed to the constructor, so the channel is
            // registered at MIN.
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a duplicate, so running this
            // on every start is harmless.
            manager.createNotificationChannel(channel);
        }
    }

    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(service);
            Notification notification = new NotificationCompat.Builder(service, "DEFAULT_SERVICE_CHANNEL_ID")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .build();
            // Notification id 1 is fixed, so repeated calls reuse the same notification slot.
            service.startForeground(1, notification);
        }
    }

    public static void startForegroundCompat(Context context, Intent service) {
        // ContextCompat calls startForegroundService on API 26 and up and startService below that.
        // Once started, the service itself must call startForeground.
        ContextCompat.startForegroundService(context, service);
    }

    public static void stopForegroundService(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The true argument also removes the foreground notification before the service stops.
            service.stopForeground(true);
            service.stopSelf();
        } else {
            service.stopSelf();
        }
    }

}
