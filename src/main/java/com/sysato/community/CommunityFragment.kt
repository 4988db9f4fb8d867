package com.sysato.community

import app.account2.UserSession
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.apps.PushMessageFragment
import com.sysato.comic.community.CommunityInputHelper
import com.sysato.comic.community.R
import com.sysato.comic.view.MangaSlidingTabLayout
import app.community.CommunityRouter
import app.community.UnreadPostsViewModel
import app.databinding.CommunityHomeBinding
import app.dialog4.ConfirmDialog2
import event.LoginSuccessEvent
import event.LogoutEvent
import extras.PageSource
import app.community.feed.RecommendFeedFragment
import community.forum.ForumSpecialPostsFragment
import app.args.FragmentArgs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import page.ScrollToTopDelegate
import scroll.ScrollToTopable
import page.Toggleable
import app.prefs.PreferenceStore
import app.comic.util2.SpmReporter
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import app.user.UserPrefs

/**
 * Community home screen with three tabs (follow, recommend, cartoon commentary). The starting tab
 * can come from a "ROUTER_URL" argument, and the post button is shown only on the follow and
 * recommend tabs.
 */
class CommunityFragment : PushMessageFragment(), ScrollToTopDelegate, ScrollToTopable, Toggleable, PageSource {
    enum class TabType(val value: String) {
        FOLLOW("follow"),
        RECOMMEND("recommend"),
        CARTOON_COMMENTARY("cartoon_commentary")
    }

    data class TabEntity(val title: CharSequence, val type: TabType)

    private val tabEntities: ArrayList<TabEntity> = ArrayList<TabEntity>()
    private var currentTabType: TabType = TabType.RECOMMEND

    private var binding: CommunityHomeBinding? = null
    private lateinit var tabs: MangaSlidingTabLayout
    private lateinit var searchImageView: ImageView
    private lateinit var personCenterImageView: ImageView
    private lateinit var fab: FloatingActionButton
    private var pagerAdapter: TabPagerAdapter? = null
    private lateinit var viewModel: UnreadPostsViewModel

    override fun getPushType(): String {
        return "forum"
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("community.0.0")
    }

    override fun scrollToTop() {
        val frag: Fragment? = pagerAdapter?.getCurrentFragment()
        if (frag is ScrollToTopable) {
            frag.scrollToTop()
        }
    }


    override fun onNewArguments(b: Bundle?) {
        arguments = b
        if (hasTabRouterPath()) {
            applyRouterTab()
            selectTab(currentTabType)
        }
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    /**
     * Only an exact "/follow", "/recommend" or "/cartoon_commentary" path counts. onNewArguments
     * then leaves the current tab alone for other URLs instead of resetting it to RECOMMEND.
     */
    private fun hasTabRouterPath(): Boolean {
        val routerUrl: String? = arguments?.getString("ROUTER_URL")
        if (routerUrl == null) {
            return false
        }
        val path: String? = Uri.parse(routerUrl).path
        return path == "/" + TabType.FOLLOW.value || path == "/" + TabType.RECOMMEND.value || path == "/" + TabType.CARTOON_COMMENTARY.value
    }

    /**
     * Returns -1 when the type is absent. Positions follow the order of the adds in onCreate:
     * FOLLOW 0, RECOMMEND 1, CARTOON_COMMENTARY 2.
     */
    private fun indexOfTab(tabType: TabType): Int {
        var index = 0
        for (entity: TabEntity in tabEntities) {
            if (entity.type.value == tabType.value) {
                return index
            }
            index++
        }
        return -1
    }

    fun resetTabSelection() {
        tabs.hideMsg(0)
    }

    /**
     * Valid only between onCreateView and onDestroyView. Outside that span it throws.
     */
    private fun getBinding(): CommunityHomeBinding = binding!!

    /**
     * Paired with unregister in onDetach, so login and logout events arrive for the whole attached
     * period.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This order defines pager positions, titles and the fab mapping in onPageSelected. Keep
        // the three in step.
        tabEntities.add(TabEntity(requireContext().getText(R.string.community_tab_follow), TabType.FOLLOW))
        tabEntities.add(TabEntity(requireContext().getText(R.string.community_tab_recommend), TabType.RECOMMEND))
        tabEntities.add(TabEntity(requireContext().getText(R.string.community_tab_cartoon_commentary), TabType.CARTOON_COMMENTARY))
        // Runs before any view exists and only sets currentTabType. onViewCreated applies it
        // through selectTab.
        applyRouterTab()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CommunityHomeBinding.inflate(inflater, container, false)
        return getBinding().getRootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Forwards the hidden state to the current page only. Other pages are not told.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pagerAdapter?.getCurrentFragment()?.onHiddenChanged(hidden)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccessEvent(loginSuccessEvent: LoginSuccessEvent) {
        resetTabSelection()
        syncUnreadPostTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        resetTabSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            ImmersionBar.with(activity).statusBarDarkFont(isDarkStatusBar()).init()
        }
        // Must run before syncUnreadPostTime below, which uses the lateinit viewModel. LiveData
        // delivers only once the view lifecycle is started, so tabs is assigned by then.
        observeViewModel()
        tabs = getBinding().tabLayout
        fab = getBinding().fabButton
        searchImageView = getBinding().rightIcon
        searchImageView.setOnClickListener(View.OnClickListener { view -> onSearchClick(this@CommunityFragment, view) })
        personCenterImageView = getBinding().leftIcon
        personCenterImageView.setOnClickListener(View.OnClickListener { view -> onPersonCenterClick(this@CommunityFragment, view) })
        fab.setOnClickListener(View.OnClickListener { view -> onSendPostClick(this@CommunityFragment, view) })
        pagerAdapter = TabPagerAdapter(requireContext(), getChildFragmentManager())
        getBinding().viewPager.setAdapter(pagerAdapter)
        tabs.setViewPager(getBinding().viewPager)
        // Called before the page listener is added, so the initial fab state comes from the
        // delayed updateFabForTab rather than onPageSelected.
        selectTab(currentTabType)
        getBinding().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                when (tabEntities.get(position).type) {
                    TabType.FOLLOW, TabType.RECOMMEND -> fab.show()
                    TabType.CARTOON_COMMENTARY -> fab.hide()
                }
            }
        })
        val observer = PageStatObserver(requireContext(), "23")
        getViewLifecycleOwner().getLifecycle().addObserver(observer)
        syncUnreadPostTime()
    }

    override fun enable(): Boolean {
        return false
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(UnreadPostsViewModel::class.java)
        // A true value marks the first (follow) tab with a dot. The value is force-unwrapped, so a null emission
        // throws.
        viewModel.getUnreadCountLiveData().observe(getViewLifecycleOwner()) { value ->
            if (value!!) {
                selectFirstTab()
            }
        }
    }

    private inner class TabPagerAdapter constructor(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private var currentFragment: Fragment? = null
        override fun getPageTitle(position: Int): CharSequence {
            return tabEntities.get(position).title
        }

        override fun getItem(position: Int): Fragment {
            return when (tabEntities.get(position).type) {
                TabType.FOLLOW -> ForumSpecialPostsFragment.create()
                TabType.RECOMMEND -> RecommendFeedFragment.newInstance(1)
                TabType.CARTOON_COMMENTARY -> RecommendFeedFragment.newInstance(2)
            }
        }

        fun getCurrentFragment(): Fragment? {
            return currentFragment
        }

        override fun getCount(): Int {
            return tabEntities.size
        }

        /**
         * Records the page the pager treats as current, or null if it is not a Fragment, so
         * scrollToTop and onHiddenChanged reach the visible page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, frag: Any) {
            currentFragment = frag as? Fragment
            super.setPrimaryItem(container, position, frag)
        }
    }

    /**
     * Skipped when logged out. Otherwise it loads posts using the last stored unread time.
     */
    private fun syncUnreadPostTime() {
        if (!UserSession.hasAccessToken()) {
            return
        }
        val time: Int = PreferenceStore.getInt(key = "community_unread_post_last_time")
        viewModel.loadUnreadPosts(time)
    }

    private fun applyRouterTab() {
        val routerUrl: String? = arguments?.getString("ROUTER_URL")
        if (routerUrl == null) {
            return
        }

        val path: String? = Uri.parse(routerUrl).path
        currentTabType = when {
            path == "/" + TabType.FOLLOW.value -> TabType.FOLLOW
            path == "/" + TabType.RECOMMEND.value -> TabType.RECOMMEND
            path == "/" + TabType.CARTOON_COMMENTARY.value -> TabType.CARTOON_COMMENTARY
            else -> TabType.RECOMMEND
        }
    }

    companion object {
        private fun onSearchClick(fragment: CommunityFragment, view: View) {
            SpmReporter.reportClick("community.menu." + "search")
            CommunityRouter.openSearch(fragment.requireContext())
        }

        private fun onPersonCenterClick(fragment: CommunityFragment, view: View) {
            SpmReporter.reportClick("community.menu." + "person_center")
            if (!UserSession.hasAccessToken()) {
                CommunityRouter.showLoginDialog(fragment.getChildFragmentManager())
            } else {
                CommunityRouter.openPersonCenter(fragment.requireContext(), UserSession.getInstance().userId, 4)
            }
        }

        /**
         * Checks run in order: login, then user level, then the agreement. The dialog is shown
         * only to a logged-in user of level 5 or more.
         */
        private fun onSendPostClick(fragment: CommunityFragment, view: View) {
            SpmReporter.reportClick("community.send_post_btn." + "0")
            if (!UserSession.hasAccessToken()) {
                CommunityRouter.showLoginDialog(fragment.getChildFragmentManager())
            } else {
                // minimum user level required to post
                if (UserSession.getInstance().level >= 5) {
                    if (!CommunityInputHelper.isAgreed()) {
                        // Both buttons remove the dialog by the same tag it was added under. Only
                        // the first one opens the agreement.
                        val dialog: ConfirmDialog2 = ConfirmDialog2({
                            FragmentArgs.removeFragmentByTag(fragment.getChildFragmentManager(), "community_agreements_dialog_tag")
                            CommunityRouter.openAgreement(fragment.requireContext())
                        }, {
                            FragmentArgs.removeFragmentByTag(fragment.getChildFragmentManager(), "community_agreements_dialog_tag")
                        })
                        FragmentArgs.addFragmentByTag(fragment.getChildFragmentManager(), dialog, "community_agreements_dialog_tag")
                    } else {
                        CommunityRouter.openNewSendPosts(fragment.requireContext(), UserPrefs.getUserId(fragment.requireContext()))
                    }
                } else {
                    ToastUtils.showShort(fragment.getString(R.string.community_send_post_level_limit))
                }
            }
        }
    }

    private fun selectTab(tabType: TabType) {
        val index: Int = indexOfTab(tabType)
        getBinding().viewPager.setCurrentItem(index)
        // A limit of 2 on each side keeps all three pages alive, so switching tabs does not
        // recreate them.
        getBinding().viewPager.setOffscreenPageLimit(2)

        // show or hide the fab for the selected tab after a short delay
        tabs.postDelayed(Runnable { updateFabForTab(tabType, this@CommunityFragment) }, 100)
    }

    /**
     * Same mapping as onPageSelected. Change both together.
     */
    private fun updateFabForTab(tabType: TabType, fragment: CommunityFragment) {
        when (tabType) {
            TabType.FOLLOW -> {
                fragment.fab.show()
            }

            TabType.RECOMMEND -> {
                fragment.fab.show()
            }

            TabType.CARTOON_COMMENTARY -> {
                fragment.fab.hide()
            }
        }
    }

    private fun selectFirstTab() {
        tabs.showDot(0)
    }
}
