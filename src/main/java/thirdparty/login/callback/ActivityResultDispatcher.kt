package thirdparty.login.callback

import android.content.Intent
import com.bravovio.thirdparty.ThirdPartyRouter

/**
 * Hands an activity's results to the sign-in providers, which wait for their own request codes.
 */
object ActivityResultDispatcher {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ThirdPartyRouter.onActivityResult(requestCode, resultCode, data)
    }
}
