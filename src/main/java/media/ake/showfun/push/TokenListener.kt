/*
 * Completion callback for the token request. It drops failed tasks and null or empty tokens, and
 * logs any other token and sends it to the server through PushManager.
 */
package media.ake.showfun.push

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import lib.log.core.Logger

object TokenListener : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            return
        }
        val token = task.result
        Logger.tag("PushManager").log("getInstanceId token: $token")
        if (token.isNullOrEmpty()) {
            return
        }
        PushManager.shared.apiSendToServer(token)
    }
}
