/*
 * Runs a provider's sign-in through ThirdPartyRouter and passes the result on to the caller's
 * ResultCallback. On success the router's account becomes a ThirdPartyAccount; on error the code,
 * message and bundle are passed on unchanged.
 */
package lib.sdk.router

import android.app.Activity
import android.os.Bundle
import com.bravovio.thirdparty.ThirdPartyRouter
import lib.sdk.router.callback.ResultCallback
import com.bravovio.thirdparty.ThirdPartyAccount as SignedInAccount

/**
 * Starts the sign-in of a provider ("SERVICE_ROUTER_GP", "SERVICE_ROUTER_FB") through the
 * sign-in router and hands its account on.
 */
object ActivityResultForwarder {
    fun forward(serviceRouter: String, activity: Activity?, callback: ResultCallback<ThirdPartyAccount?>) {
        ThirdPartyRouter.login(serviceRouter, activity, object : callback.ResultCallback {
            override fun <T> onSuccess(result: T, args: Bundle) {
                // A result that is null or not a SignedInAccount reaches the callback as null
                // instead of failing the cast.
                val account = result as? SignedInAccount
                callback.onSuccess(account?.let {
                    // Fields map across by position: email becomes account, uid id, profileUrl
                    // avatar and expireAt expires.
                    ThirdPartyAccount(it.email, it.uid, it.token, it.name, it.profileUrl, it.expireAt)
                }, args)
            }

            override fun onError(error: Int, message: String?, errorData: Bundle) {
                callback.onError(error, message, errorData)
            }
        })
    }
}
