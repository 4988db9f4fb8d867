/*
 * Turns incoming Firebase push messages that carry a data payload into system notifications.
 * Missing data fields become empty strings, the message id is parsed into an integer, and a Bundle
 * carries the type, id and source tag. Without an image URL the notification is shown at once.
 * Otherwise Fresco's Phoenix loads the image and ImageResult shows the notification when loading
 * finishes. A refreshed token makes PushManager fetch and upload the current token.
 */
package media.ake.showfun.push

import android.os.Bundle

import com.facebook.fresco.helper.Phoenix
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import lib.log.core.Logger

import app.base.core.push.Notifier

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.tag("PushManager").log("onMessageReceived Thread: ${Thread.currentThread().name}")
        // A message with an empty data map shows no notification.
        if (remoteMessage.data.isNotEmpty()) {
            val message = remoteMessage.data
            Logger.tag("PushManager").log("onMessageReceived ${remoteMessage.data}")
            val type = message["type"]

            val title = message["title"].orEmpty()
            val description = message["description"].orEmpty()
            val messageId = message["message_id"].orEmpty()
            val clickUrl = message["click_url"].orEmpty()
            val imageUrl = message["image_url"].orEmpty()
            // A missing or non-numeric id, such as "" or "abc", becomes -1.
            val mid = try {
                Integer.parseInt(messageId)
            } catch (e: NumberFormatException) {
                -1
            }
            val bundle = Bundle().apply {
                putString("from_spmid", "notification.message.0")
                putString("type", type)
                putInt("message_id", mid)
            }
            if (imageUrl.isEmpty()) {
                Notifier.show(
                    messageId = mid,
                    clickUrl = clickUrl,
                    title = title,
                    description = description,
                    bundle = bundle
                )
            } else {
                Phoenix.with(applicationContext)
                    .setUrl(imageUrl)
                    .setResult(ImageResult(mid, clickUrl, title, description, bundle))
                    .load()
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.log("PushManager", "Refreshed token: $token")
        // Instead of uploading the token it was given, this asks Firebase again for the current
        // token, which then reaches the server through TokenListener.
        PushManager.shared.fetchToken()
    }


}
