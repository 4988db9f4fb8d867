package app.shared.base.share

import android.content.Context
import androidx.fragment.app.Fragment
import app.shared.core.share.ShareUtils
import com.bravovio.thirdparty.ShareBundle
import com.bravovio.thirdparty.ThirdPartyRouter
import media.ake.showfun.analytics.Analytics

/**
 * The recommend page's share entries: a link to Facebook (through the comic app's sign-in router),
 * or a text to any app that shares text.
 */
object ShareActions {
    fun shareTo(fragment: Fragment, link: String?, spmId: String) {
        Analytics.report(spmId)
        ThirdPartyRouter.share("SERVICE_ROUTER_FB", fragment.activity,
            ShareBundle.ShareBundleBuilder().setText(link).build(), null)
    }

    fun share(context: Context?, text: String?) {
        if (context != null && !text.isNullOrEmpty()) ShareUtils.shareText(context, text)
    }
}
