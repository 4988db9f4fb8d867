/*
 * When invoked, passes a possibly null message to ToastUtils.showShort as a short toast.
 */
package com.sysato.comic.home.homerecommend

import com.blankj.utilcode.util.ToastUtils

internal object ToastMessageHandler : (String?) -> Unit {

    private fun showToast(message: String?) {
        ToastUtils.showShort(message)
    }

    override fun invoke(message: String?) {
        showToast(message)
    }
}
