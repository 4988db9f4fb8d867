/*
 * Starts third-party shares of a comic's detail and follows up on their results. Both share
 * methods stop at a fast-login dialog when no user token is stored. Otherwise they hand the bundle
 * to ThirdPartyRouter with a callback that shows a progress dialog on start and dismisses it on
 * success, error or completion. A successful share notifies the server through requestCartoonShare
 * and sends a follow-up event, and every outcome is reported to ShareTrackerHub.
 */
package app.share

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import access.AccessChecker
import app.analytics.ShareTrackerHub
import app.comic.util2.FastLoginDialogHelper
import app.comic.util2.MessageSender
import app.context.AppContext
import app.dialog3.ProgressDialogs
import app.dialog4.ValueListener
import app.font.LanguageUtils
import app.home.model.SimpleResult
import app.user.UserPrefs
import api.ApiUrls
import api.RequestCodes
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.models.ComicDetailResult
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyRouter
import com.bravovio.web.HttpRequest
import com.bravovio.web.WebTasks

internal object ShareRouter {

    @JvmStatic
    fun shareDetailInfo(
        activity: Activity?,
        fragmentManager: FragmentManager?,
        detailInfo: ComicDetailResult.ComicDetail,
        bundle: ShareBundle?,
        extraBundle: Bundle?
    ) {
        // A null token ends the share; the login dialog appears only when a fragment manager
        // exists, and the listener is null when the activity is not a ValueListener.
        val token = UserPrefs.getUserToken(AppContext.getApplication())
        if (token == null) {
            if (fragmentManager != null) {
                val listener =
                    activity as? ValueListener
                FastLoginDialogHelper.showFastLoginDialogAt(fragmentManager, listener)
            }
            return
        }
        // Checked after the login step, so a logged-out user still sees the login dialog even when
        // no bundle is given.
        if (bundle == null) return

        val stickerUrl: CharSequence? = bundle.content.images.stickerUrl
        // The background URL is read only when the sticker URL is non-empty, so an empty sticker
        // URL always gives FallbackRoute.
        val backgroundUrl: CharSequence? = stickerUrl?.takeIf { it.isNotEmpty() }?.let {
            bundle.content.images.backgroundUrl
        }
        // DirectRoute needs both a sticker and a background. The route only changes which
        // tracking events fire.
        val flow = if (!stickerUrl.isNullOrEmpty() && !backgroundUrl.isNullOrEmpty()) {
            ShareRoute.DirectRoute
        } else {
            ShareRoute.FallbackRoute
        }
        ThirdPartyRouter.share("SERVICE_ROUTER_FB", activity, bundle, object : ResultCallback {
            // Holds the dismiss function returned by showProgressDialog; it is cleared after each
            // call so later callbacks do not dismiss the dialog twice.
            private var dismissProgress: (() -> Unit)? = null

            override fun onStart() {
                fragmentManager?.let {
                    dismissProgress = ProgressDialogs.showProgressDialog(it)
                }
            }

            override fun <T> onSuccess(msg: T, data: Bundle) {
                dismissProgress?.invoke()
                dismissProgress = null

                when (flow) {
                    ShareRoute.FallbackRoute -> {
                        // Both routes pass the nested spm_extras bundle, but only the fallback
                        // route also reports a generic share result with the whole extra bundle.
                        ShareTrackerHub.reportFbShareSuccess(extraBundle?.getBundle("spm_extras"))
                        ShareTrackerHub.reportShareResult(activity, extraBundle, "success")
                    }
                    ShareRoute.DirectRoute -> {
                        ShareTrackerHub.reportFbStoryShareSuccess(extraBundle?.getBundle("spm_extras"))
                    }
                }
                // Notifies the server of the share for either route, after tracking has been
                // reported.
                requestCartoonShare(detailInfo.id)

                // The branches are exclusive and tried in order: the large-density check comes
                // before every cartoon check, a cartoon matching several checks sends only the
                // first matching event, and one matching none sends nothing.
                if (LanguageUtils.helper.isLargeDensity) {
                    MessageSender.sendEvent259Or23()
                } else if (AccessChecker.isCouponCartoon(detailInfo)) {
                    MessageSender.sendEvent2()
                } else if (AccessChecker.isUrgeMoreCartoon(detailInfo)) {
                    MessageSender.sendEvent6()
                } else if (AccessChecker.isType3Cartoon(detailInfo)) {
                    MessageSender.sendEvent9()
                } else if (AccessChecker.isType2Cartoon(detailInfo)) {
                    MessageSender.sendEvent222()
                }
            }

            // A failure only closes the progress dialog and reports tracking; no server
            // notification or follow-up event is sent.
            override fun onError(code: Int, msg: String?, data: Bundle) {
                dismissProgress?.invoke()
                dismissProgress = null

                when (flow) {
                    ShareRoute.FallbackRoute -> {
                        ShareTrackerHub.reportFbShareError(extraBundle?.getBundle("spm_extras"), msg)
                        ShareTrackerHub.reportShareResult(
                            activity,
                            ShareTrackerHub.withErrorMessage(extraBundle, msg),
                            "error"
                        )
                    }
                    ShareRoute.DirectRoute -> {
                        ShareTrackerHub.reportFbStoryShareError(extraBundle?.getBundle("spm_extras"), msg)
                    }
                }
            }

            // Dismisses the dialog when neither onSuccess nor onError ran first; if one did,
            // dismissProgress is already null and this does nothing.
            override fun onComplete() {
                dismissProgress?.invoke()
                dismissProgress = null
            }
        })
    }

    /**
     * Uses the same login gate as shareDetailInfo and a single tracking path, with the bundle
     * handed on as given.
     */
    @JvmStatic
    fun shareViaTiktok(
        activity: Activity?,
        fragmentManager: FragmentManager?,
        detailInfo: ComicDetailResult.ComicDetail,
        bundle: ShareBundle?,
        extraBundle: Bundle?
    ) {
        val token = UserPrefs.getUserToken(AppContext.getApplication())
        if (token == null) {
            if (fragmentManager != null) {
                val listener =
                    activity as? ValueListener
                FastLoginDialogHelper.showFastLoginDialogAt(fragmentManager, listener)
            }
            return
        }

        ThirdPartyRouter.share("SERVICE_ROUTER_TIKTOK", activity, bundle, object : ResultCallback {
            private var dismissProgress: (() -> Unit)? = null

            override fun onStart() {
                // The super call runs ResultCallback's default onStart before the progress dialog
                // appears.
                super.onStart()
                fragmentManager?.let {
                    dismissProgress = ProgressDialogs.showProgressDialog(it)
                }
            }

            override fun <T> onSuccess(msg: T, data: Bundle) {
                // Only a non-empty String result is shown as a toast; any other result type gives
                // no message.
                if (msg is String && msg.isNotEmpty()) {
                    ToastUtils.showShort(msg)
                }
                dismissProgress?.invoke()
                dismissProgress = null

                requestCartoonShare(detailInfo.id)
                MessageSender.sendEvent274Or273()
                ShareTrackerHub.reportTiktokShareSuccess(extraBundle?.getBundle("spm_extras"))
            }

            override fun onError(code: Int, msg: String?, data: Bundle) {
                dismissProgress?.invoke()
                dismissProgress = null

                // The toast shows msg, but tracking prefers the SHARE_RESULT_MSG string from data
                // and falls back to msg when that key gives null.
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showShort(msg)
                }
                ShareTrackerHub.reportTiktokShareError(
                    extraBundle?.getBundle("spm_extras"),
                    data.getString("SHARE_RESULT_MSG") ?: msg
                )
            }

            override fun onComplete() {
                super.onComplete()
                dismissProgress?.invoke()
                dismissProgress = null
            }
        })
    }

    /**
     * Builds a request to the share index URL with cartoon_id as a query, enables HTTPS support
     * and starts it through WebTasks, tagged with the SHARE_CARTOON request code and parsed as
     * SimpleResult.
     */
    fun requestCartoonShare(cartoonId: Int) {
        val request = HttpRequest.create(ApiUrls.getShareIndexUrl())
            .addQuery("cartoon_id", cartoonId)
            .setSupportHttps(true)
        WebTasks.fetchAsyncWithFlags(
            request,
            SimpleResult::class.java,
            null,
            RequestCodes.SHARE_CARTOON,
            null
        )
    }

    /**
     * Chooses which tracking events a finished share reports; it is picked once before the share
     * starts and captured by the callback.
     */
    sealed class ShareRoute {
        object DirectRoute : ShareRoute()
        object FallbackRoute : ShareRoute()
    }
}
