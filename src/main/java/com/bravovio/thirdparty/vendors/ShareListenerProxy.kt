/*
 * Wraps a ResultCallback so that each callback it forwards is first passed through
 * runActionOnMainThread; a null delegate turns every call into a no-op. onSuccess sends its data
 * through notifySuccess, which hands only the data to the delegate.
 */
package com.bravovio.thirdparty.vendors

import android.os.Bundle
import app.context.runActionOnMainThread
import callback.ResultCallback

// 将回调转发到主线程的代理
class ShareListenerProxy(private val delegate: ResultCallback?) : ResultCallback {

    private var pendingFiles: List<*>? = null

    override fun onStart() {
        runActionOnMainThread {
            delegate?.onStart()
        }
    }

    /**
     * The cast to String? throws ClassCastException when the data is a non-null value of any other
     * type.
     */
    override fun <T> onSuccess(data: T, bundle: Bundle) {
        notifySuccess(data as String?, bundle)
    }

    override fun onComplete() {
        runActionOnMainThread {
            delegate?.onComplete()
        }
    }

    override fun onError(code: Int, msg: String?, bundle: Bundle) {
        runActionOnMainThread {
            delegate?.onError(code, msg, bundle)
        }
    }

    fun setPendingFiles(files: List<*>) {
        pendingFiles = files
    }

    fun notifySuccess(data: String?, bundle: Bundle) {
        runActionOnMainThread {
            delegate?.onSuccess(data)
        }
    }
}
