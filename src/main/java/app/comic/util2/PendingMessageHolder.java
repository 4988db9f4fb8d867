/*
 * Keeps the latest message for a single listener. Setting a listener replays a stored non-empty
 * message, setMessage stores and forwards it, and clear drops both.
 */
package app.comic.util2;

import android.text.TextUtils;

public abstract class PendingMessageHolder {
   private static String message = "";
   private static CameraAlbumListener listener;

   public static void setListener(CameraAlbumListener newListener) {
      listener = newListener;
      if (!TextUtils.isEmpty(message) && listener != null) {
         listener.onMessage(message);
      }
   }

   public static void clear() {
      listener = null;
      message = "";
   }

   public static void setMessage(String newMessage) {
      message = newMessage;
      if (listener != null) {
         listener.onMessage(newMessage);
      }
   }
}
