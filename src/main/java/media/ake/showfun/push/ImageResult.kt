/*
 * Callback for the bitmap loaded for a push notification. It passes the nullable bitmap, together
 * with the message details stored at construction, to Notifier.showImage.
 */
package media.ake.showfun.push

import android.graphics.Bitmap
import android.os.Bundle

import com.facebook.fresco.helper.listener.IResult

import app.base.core.push.Notifier

class ImageResult(private val messageId: Int, private val clickUrl: String, private val title: String, private val description: String, private val bundle: Bundle): IResult<Bitmap> {
    override fun onResult(result: Bitmap?) {
        Notifier.showImage(
            messageId = messageId,
            clickUrl = clickUrl,
            title = title,
            description = description,
            result = result,
            bundle = bundle
        )
    }
}
