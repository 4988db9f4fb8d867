/*
 * Wraps an optional ThirdPartyListener and passes each loading, success and error callback through
 * MainThreadRunner.post before forwarding it, so none reaches the wrapped listener directly from
 * the calling thread; with a null listener every callback does nothing.
 */
package com.bravovio.thirdparty.vendors

import android.os.Bundle
import callback.ThirdPartyListener
import java.io.File
import thread.MainThreadRunner

class InnerThirdPartyListener(private val listener: ThirdPartyListener<String>?) : ThirdPartyListener<String> {
    private var files: List<File>? = null
    fun bindData(files: List<File>) {
        this.files = files
    }

    /**
     * The bundle is not forwarded on success; only the result string is.
     */
    override fun onSuccess(result: String?, bundle: Bundle) {
        MainThreadRunner.post {
            listener?.onSuccess(result)
        }
    }

    override fun onLoadingEnd() {
        MainThreadRunner.post {
            listener?.onLoadingEnd()
        }
    }

    override fun onError(ret: Int, msg: String?, bundle: Bundle) {
        MainThreadRunner.post {
            listener?.onError(ret, msg, bundle)
        }
    }

    override fun onLoadingStart() {
        MainThreadRunner.post {
            listener?.onLoadingStart()
        }
    }
}
