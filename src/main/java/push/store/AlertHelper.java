/*
 * Builds and posts system notifications along one shared path. manager creates the channel on
 * Android 8 and later, builder sets the icon, title and expanding text, and openUrl wraps a view
 * intent that stays inside this app. Push messages and url notifications take their ids from a
 * string hash, so a repeat replaces the earlier notification, while progress always reuses id
 * 1002.
 */
package push.store;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * Posts the app's system notifications: push messages and favorite updates (opening their link
 * when tapped), finished downloads and download progress.
 */
public abstract class AlertHelper {
    private static final String CHANNEL_GENERAL = "general";

    private static NotificationManager manager(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The channel is created once, named by its own id, and
        // later calls find it and skip creating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    private static NotificationCompat.Builder builder(Context context, String channelId, String title, String text) {
        // An app without an icon reads 0 here, and a notification must have a small icon, so a
        // system icon is used instead.
        int icon = context.getApplicationInfo().icon;
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
    }

    private static PendingIntent openUrl(Context context, int requestCode, String url) {
        // setPackage limits the link to this app, so only its own activities can handle the tap.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the notification id, so separate notifications get separate pending
        // intents. UPDATE_CURRENT refreshes the intent of an earlier one that has the same code.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** A push message: its id keys the notification; a tap opens clickUrl. */
    public static void showNotification(Context context, String messageId, String channelId, String title,
                                        String description, String imageUrl, String clickUrl) {
        // Hashing the message id means the same message posted twice replaces its notification
        // instead of adding a second one.
        int id = messageId.hashCode();
        NotificationCompat.Builder builder = builder(context, channelId, title, description)
                .setContentIntent(openUrl(context, id, clickUrl));
        manager(context, channelId).notify(id, builder.build());
    }

    /** A notification whose tap opens url. */
    public static void showNotification(Context context, String title, String message, String url) {
        // Example: the same title and url posted twice hash to one id, so the second replaces the
        // first. An empty url still posts, but with no tap action.
        int id = (title + url).hashCode();
        NotificationCompat.Builder builder = builder(context, CHANNEL_GENERAL, title, message);
        if (!TextUtils.isEmpty(url)) {
            builder.setContentIntent(openUrl(context, id, url));
        }
        manager(context, CHANNEL_GENERAL).notify(id, builder.build());
    }

    public static void showNotification(Context context, String ticker, String title, String text, int id) {
        show(context, ticker, title, text, id);
    }

    public static void show(Context context, String ticker, String title, String text, int id) {
        NotificationCompat.Builder builder = builder(context, CHANNEL_GENERAL, title, text).setTicker(ticker);
        manager(context, CHANNEL_GENERAL).notify(id, builder.build());
    }

    /** Download progress, under the status id (1002) that the downloader cancels when it ends. */
    public static void showProgress(Context context, String ticker, String title, String text, int progress) {
        // While progress is below 100 the notification is ongoing and can't be swiped away.
        // Auto-cancel is off so a tap doesn't remove it mid-download.
        NotificationCompat.Builder builder = builder(context, CHANNEL_GENERAL, title, text)
                .setTicker(ticker)
                .setProgress(100, progress, false)
                .setOngoing(progress < 100)
                .setAutoCancel(false);
        manager(context, CHANNEL_GENERAL).notify(1002, builder.build());
    }

    /**
     * Cancels by id alone, such as the 1002 used for progress, and needs no channel.
     */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
