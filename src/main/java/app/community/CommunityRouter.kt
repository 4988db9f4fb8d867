package app.community

import android.content.Context
import app.router.RouterFacade

/**
 * Opens the community's pages through the app's router.
 */
object CommunityRouter {
    /** The community rules page, where the reader accepts them. */
    @JvmStatic
    fun openAgreement(context: Context) {
        RouterFacade.route(context, "manga://app/community/agreement")
    }
}
