package app.shared.core.share

import android.content.Context
import android.content.Intent

object ShareUtils {
    /**
     * Offers the text to the apps that share plain text.
     */
    fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null))
    }
}
