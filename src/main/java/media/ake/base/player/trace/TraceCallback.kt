package media.ake.base.player.trace

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Title: 上报回调
 */
class TraceCallback<T> : Callback<T> {
    // The upload result is ignored.
    override fun onFailure(call: Call<T>, throwable: Throwable) {
    }

    /**
     * Both outcomes are dropped, so an HTTP error status counts the same as success.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
    }
}
