/*
 * Looks up the community agreement service through the router on first use and caches it; each
 * method loads it first, then delegates.
 */
package app.comic.util2

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.router.RouterFacade

/**
 *  * 社区协议工具类：检查协议状态与显示协议对话框。
 *  
 */
object CommunityAgreementHelper {
    private var agreementService: AgreementHost? = null

    private fun loadAgreementService() {
        // A failed lookup stays null and is tried again on the next call.
        if (agreementService == null) {
            agreementService = RouterFacade.getService(
                AgreementHost::class.java,
                "community_service_tag"
            )
        }
    }

    fun hasAgreedManga(): Boolean {
        loadAgreementService()
        // With no service available this reports true, as if agreed.
        return agreementService?.hasAgreeMangaAgreement() ?: true
    }

    fun showAgreementDialog(context: Context, fragmentManager: FragmentManager) {
        loadAgreementService()
        agreementService?.showAgreementDialog(context, fragmentManager)
    }
}
