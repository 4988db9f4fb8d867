/*
 * A single shared instance gets the Firebase registration token and uploads it. fetchToken
 * attaches TokenListener to the token task, and on success that listener calls apiSendToServer.
 * The upload runs on the IO dispatcher in GlobalScope, so it is not tied to any lifecycle.
 */
package media.ake.showfun.push

import com.google.firebase.messaging.FirebaseMessaging

import core.network.request.ApiProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.base.core.push.TokenApi

class PushManager private constructor() {
    companion object {
        @JvmField
        val shared = PushManager()
    }

    fun apiSendToServer(token: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val tokenApi = ApiProvider.getInstance().create(TokenApi::class.java)
            // Any exception from the request is caught here, so the coroutine ends without
            // crashing.
            try {
                tokenApi.sendToken(token)
            } catch (e: Exception) {
                // a failed upload is ignored
            }
        }
    }


    fun fetchToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenListener)
    }

}
