package danmu

import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import media.ake.base.player.R
import media.ake.base.player.danmu.DanMuAddDialogFragment
import media.ake.base.player.model.ApiPostResult

/**
 * Shows the danmu dialog's send answer once its loading dialog has been up 700 ms: the server's
 * message (or the plain sent / failed text), then closes the dialog, clearing the field when sent.
 */
class SendStateObserver(private val view: View, private val fragment: DanMuAddDialogFragment) : Observer<ApiPostResult> {
    override fun onChanged(value: ApiPostResult) {
        val elapsed = System.currentTimeMillis() - fragment.sendStartTime
        view.postDelayed({ show(value) }, if (elapsed < 700) 700 - elapsed else 0)
    }

    private fun show(answer: ApiPostResult) {
        if (!fragment.isAdded) return
        (fragment.parentFragmentManager.findFragmentByTag("LoadingDialogFragment") as? DialogFragment)?.dismissAllowingStateLoss()
        val message = answer.message?.takeIf { it.isNotEmpty() }
            ?: fragment.getString(if (answer.isSuccess) R.string.danmu_sent else R.string.danmu_send_failed)
        Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
        fragment.isSent = answer.isSuccess
        if (answer.isSuccess) {
            fragment.binding?.editText?.setText("")
        }
        fragment.dismissAllowingStateLoss()
    }
}
