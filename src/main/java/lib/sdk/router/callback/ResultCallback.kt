package lib.sdk.router.callback

import android.os.Bundle

/**
 * The outcome of a third-party sign-in.
 */
interface ResultCallback<T> {
    fun onSuccess(data: T, extra: Bundle)

    fun onError(code: Int, message: String?, extra: Bundle)
}
