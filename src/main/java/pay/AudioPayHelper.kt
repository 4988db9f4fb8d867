package pay

import android.content.Context
import android.content.Intent
import router.AudioRouter

/**
 * Sends the user who presses play on an episode that needs paying for to the audio book page,
 * where the episode is bought.
 */
class AudioPayHelper {
    private var context: Context? = null

    fun attach(context: Context) {
        this.context = context.applicationContext
    }

    fun onNeedPay() {
        val context = context ?: return
        context.startActivity(Intent(context, AudioRouter.getAudioActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
