/*
 * Creates a Notification.Builder bound to the given channel id, a constructor available from API
 * 26.
 */
package app.comic.util2;

import android.app.Notification;
import android.content.Context;

public abstract class ChannelNotificationBuilders {
   public static Notification.Builder createChannelBuilder(Context context, String channelId) {
      return new Notification.Builder(context, channelId);
   }
}
