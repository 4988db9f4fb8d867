package cover

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.context.AppContext
import com.bravovio.image.ImageLoader
import com.sysato.comic.audio.notification.MediaNotificationManager

/**
 * Puts the book's cover, once it has loaded, on the media notification that was built before it
 * and posts that notification (id 412) again.
 */
class CoverBitmapCallback(
    manager: MediaNotificationManager,
    private val url: String,
    private val builder: NotificationCompat.Builder
) : ImageLoader.ImageLoadCallback {
    override fun onLoaded(key: String?, bitmap: Bitmap?) {
        if (bitmap == null || key != url) return
        builder.setLargeIcon(bitmap)
        NotificationManagerCompat.from(AppContext.getApplication()).notify(412, builder.build())
    }
}
