/*
 * Shows the one-click login dialog fragment supplied by the router's fast-login service, adding it
 * under a fixed tag so that a request is ignored while a dialog with that tag is present.
 */
package app.comic.util2

import androidx.fragment.app.FragmentManager
import app.dialog4.ValueListener
import fastlogin.FastLoginService
import app.router.RouterFacade

/**
 * 一键登录对话框帮助类
 * 统一一键登录对话框的显示逻辑
 */
object FastLoginDialogHelper {

    /**
     * 显示一键登录对话框
     */
    @JvmStatic
    fun showFastLoginDialog(
        fragmentManager: FragmentManager,
        valueListener: ValueListener?
    ) {
        // Uses the default type 1000.
        showFastLoginDialogAt(fragmentManager, valueListener)
    }

    /**
     * 显示一键登录对话框，已显示时不再重复添加
     */
    @JvmStatic
    fun showFastLoginDialogAt(
        fragmentManager: FragmentManager,
        valueListener: ValueListener? = null,
        type: Int = 1000,
    ) {
        if (fragmentManager.findFragmentByTag("FAST_LOGIN_DIALOG_TAG") == null) {
            val fastLoginService = RouterFacade
                .getService(FastLoginService::class.java, "service_fast_login")

            // Without a service the request is dropped silently; the same happens when the service
            // returns no dialog.
            fastLoginService ?: return

            val dialog = fastLoginService.getFastLoginDialogFragment(valueListener, type)

            dialog?.let {
                fragmentManager.beginTransaction()
                    .add(it, "FAST_LOGIN_DIALOG_TAG")
                    .commit()
            }
        }
    }
}
