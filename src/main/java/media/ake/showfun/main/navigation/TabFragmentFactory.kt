package media.ake.showfun.main.navigation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.navigation.PlaceholderFragment
import base.common.route.Navigator

/**
 * The screens the ShowFun home opens and the fragments of its tabs, by their showfun:// routes.
 */
object TabFragmentFactory {
    private const val APP = "showfun://app"

    fun openUserCenter(context: Context) {
        Navigator.open(context, "$APP/main/person")
    }

    fun openHistory(context: Context) {
        Navigator.open(context, "$APP/main/history")
    }

    fun showLogin(context: Context, spmId: String, fragmentManager: FragmentManager) {
        Navigator.open(context, "$APP/main/login?from_spmid=$spmId")
    }

    fun createRecommendFragment(context: Context, fragmentManager: FragmentManager): Fragment =
        tab(context, fragmentManager, "$APP/video/recommend_list")

    fun createSpecialFragment(context: Context, fragmentManager: FragmentManager, id: Int): Fragment =
        tab(context, fragmentManager, "$APP/main/hot?group_id=$id")

    fun createCollectFragment(context: Context, fragmentManager: FragmentManager): Fragment =
        tab(context, fragmentManager, "$APP/main/collect")

    private fun tab(context: Context, fragmentManager: FragmentManager, url: String): Fragment =
        Navigator.createFragment(context, fragmentManager, url) ?: PlaceholderFragment()
}
