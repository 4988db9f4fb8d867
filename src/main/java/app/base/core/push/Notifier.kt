/*
 * Posts a push message as a system notification on one shared channel. show and showImage both go
 * to notify. They differ only in whether a bitmap is set as the large icon and as the expanded big
 * picture. Tapping the notification opens SplashActivity with the message link as the intent data
 * and the push bundle as extras.
 */
package app.base.core.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.main.R
import media.ake.showfun.splash.SplashActivity

/**
 * Shows a push message as a notification; tapping it starts the app and opens its link.
 */
object Notifier {
    private const val CHANNEL = "showfun_push"

    fun show(messageId: Int, clickUrl: String, title: String, description: String, bundle: Bundle) {
        notify(messageId, clickUrl, title, description, null, bundle)
    }

    fun showImage(messageId: Int, clickUrl: String, title: String, description: String, result: Bitmap?, bundle: Bundle) {
        notify(messageId, clickUrl, title, description, result, bundle)
    }

    private fun notify(id: Int, clickUrl: String, title: String, description: String, image: Bitmap?, bundle: Bundle) {
        val context = ShowFunApplication.instance
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 on; creating the same channel again with the same
        // values on each push changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(context, SplashActivity::class.java).setData(Uri.parse(clickUrl)).putExtras(bundle)
        // The message id is also the PendingIntent request code, so each message keeps its own
        // link and extras. FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_main_logo)
            .setContentTitle(title)
            .setContentText(description)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // A null bitmap leaves a plain text notification.
        if (image != null) {
            builder.setLargeIcon(image).setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
        }
        // Posting under an id that is already shown replaces that notification.
        manager.notify(id, builder.build())
    }
}
