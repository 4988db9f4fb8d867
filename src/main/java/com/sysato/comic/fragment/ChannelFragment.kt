/*
 * Shows channel tabs over a ViewPager of ChannelTagFragment pages, with a gender toggle and a
 * search button. onCreate and onLoadData copy the "channel_id" and "sub_channel_id" arguments into
 * CategoryPrefs, and onActivityCreated sizes the loading view and calls loadChannels. The tab list
 * arrives through two EventBus subscribers: getChannelTabs takes a ChannelInfo, and onRequestError
 * falls back to ChannelApi's cached list; each either stores tabs and calls showTabs or shows the
 * empty view. CategoryPrefs holds the selected channel: readChannelArguments writes it,
 * findSelectedTabIndex reads it, and onChannelSelected writes it back.
 */
package com.sysato.comic.fragment

import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import binding.channel.ChannelBinding
import api.RequestCodes
import app.analytics.ShareTrackerHub
import app.api2.ChannelApi
import app.callback.IntCallback
import app.comic.util2.CategoryPrefs
import app.comic.util2.Logger
import app.comic.util2.SpmReporter
import app.event.GenderChangeEvent
import app.font.LanguageUtils
import app.navigation.SearchNavigator
import app.settings.UserSettings
import callback.ResponseCallback
import channel.tag.ChannelTagFragment
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.apps.PushMessageFragment
import com.sysato.comic.view.TabStyle
import com.bravovio.comic.base.res.R
import com.bravovio.web.ServiceError
import extras.PageSource
import model.ChannelInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import page.Refreshable
import scroll.ScrollToTopable
import page.Toggleable

class ChannelFragment : PushMessageFragment(), Refreshable,
    ScrollToTopable, Toggleable, PageSource {

    private var binding: ChannelBinding? = null

    private val pageName = "channel"
    /**
     * -1 means no channel is known yet. The delayed report reads this field when it runs, not when
     * it is posted, so it reports the latest selection.
     */
    private var selectedChannelId: Int = -1
    private var tabs: Array<ChannelInfo.Item>? = null
    private var pagerAdapter: PagerAdapter2? = null

    // Reports the shown channel once the page selection has settled
    private val uploadPageShowTask: Runnable = Runnable {
        Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadCategoryPageShow :$selectedChannelId")
        context?.let { ShareTrackerHub.trackSpecialChannel(it, selectedChannelId) }
    }

    /**
     * Throws outside the onCreateView to onDestroyView window, because onDestroyView sets binding
     * to null.
     */
    private val requireBinding get() = binding!!

    /**
     * Reloads the stored id into selectedChannelId and returns the first tab with that id. For
     * example, stored id 7 with tab ids [3, 7, 9] gives 1; no match, or no tabs, gives 0, the
     * first tab.
     */
    private fun findSelectedTabIndex(): Int {
        selectedChannelId = context.let { CategoryPrefs.getCategoryContentId(it) }
        val tabs = tabs
        if (tabs != null) {
            for (i in tabs.indices) {
                if (tabs[i].id == selectedChannelId) {
                    return i
                }
            }
        }
        return 0
    }

    private fun postSelectedChannel(gender: Int) {
        EventBus.getDefault().post(GenderChangeEvent(gender))
    }

    private fun getActionBarHeight(): Int {
        val tv = TypedValue()
        // resolveAttribute returns false when the theme has no actionBarSize, and then 0 is
        // subtracted in onActivityCreated.
        if (context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true) == true) {
            return TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        return 0
    }

    private fun loadChannels() {
        showLoadingState()
        ChannelApi.loadRankCategories(ResponseCallback())
    }

    /**
     * contentView acts as the empty view (showEmptyState shows it and tapping it reloads), so
     * hiding both views leaves only the tabs and pager.
     */
    private fun hideLoadingAndEmpty() {
        requireBinding.loadingView.visibility = View.GONE
        requireBinding.contentView.visibility = View.GONE
    }

    /**
     * Each id is written to CategoryPrefs once and then set to null in the arguments, so later
     * calls from onLoadData skip it and keep the user's newer choice. A non-numeric id is stored
     * as -1.
     */
    private fun readChannelArguments() {
        var arguments = arguments
        if (arguments != null) {
            val channelId = arguments.getString("channel_id")
            if (channelId != null) {
                CategoryPrefs.setCategoryContentId(
                    context,
                    channelId.toIntOrNull() ?: -1
                )
                this.arguments?.putString("channel_id", null)
            }
        }
        arguments = this.arguments
        if (arguments != null) {
            val subChannelId = arguments.getString("sub_channel_id")
            if (subChannelId != null) {
                CategoryPrefs.setCategorySubId(
                    context,
                    subChannelId.toIntOrNull() ?: -1
                )
                this.arguments?.putString("sub_channel_id", null)
            }
        }
    }

    private fun setupGenderButton() {
        // In the default language the toggle stays hidden and gets no click listener.
        if (LanguageUtils.helper.isDefaultLanguage) {
            requireBinding.iconFirst.visibility = View.GONE
            return
        }

        requireBinding.iconFirst.visibility = View.VISIBLE
        val gender = context.let { UserSettings.getUserGender(it) }
        updateGenderIcon(gender)
        requireBinding.iconFirst.setOnClickListener { v ->
            val currentGender = (v.tag as? Int) ?: 1
            val newGender = if (currentGender == 1) {
                SpmReporter.reportClick(
                    "$pageName.gender.0",
                    bundleOf("from" to 1, "to" to 2)
                )
                context.let { ShareTrackerHub.trackSpecialGender(it, "female") }
                2
            }
            else {
                SpmReporter.reportClick(
                    "$pageName.gender.0",
                    bundleOf("from" to 2, "to" to 1)
                )
                context.let { ShareTrackerHub.trackSpecialGender(it, "male") }
                1
            }
            val message = if (newGender == 2) R.string.gender_female_toast else R.string.gender_male_toast
            ToastUtils.showShort(getString(message))
            // The new gender is saved before the GenderChangeEvent is posted.
            context.let { UserSettings.setUserGender(it, newGender) }
            updateGenderIcon(newGender)
            postSelectedChannel(newGender)
        }
    }

    private fun updateGenderIcon(gender: Int) {
        if (gender == 1) {
            requireBinding.iconFirst.setImageResource(R.drawable.ic_gender_male)
        }
        else {
            requireBinding.iconFirst.setImageResource(R.drawable.ic_gender_female)
        }
        // The click listener and onHiddenChanged compare the stored gender against this tag.
        requireBinding.iconFirst.tag = gender
    }

    /**
     * The adapter gets the tabs before the tab strip is bound, so the strip is built from the
     * loaded list. setCurrentItem without animation fires onPageSelected, which stores the id and
     * schedules the report; when the index is already current, the same work is done here.
     */
    private fun showTabs() {
        hideLoadingAndEmpty()
        pagerAdapter?.setTabs(tabs)
        val index = findSelectedTabIndex()
        requireBinding.tabLayout.setViewPager(requireBinding.viewPager)
        requireBinding.tabLayout.setTabStyle(TabStyle.STYLE_BLACK)
        if (requireBinding.viewPager.currentItem == index) {
            onChannelSelected(index)
        }
        requireBinding.viewPager.setCurrentItem(index, false)
    }

    private fun onChannelSelected(position: Int) {
        tabs?.let {
            // A position outside the list leaves the stored id unchanged, but the report is still
            // rescheduled.
            if (it.size > position) {
                selectedChannelId = tabs?.get(position)?.id ?: -1
                CategoryPrefs.setCategoryContentId(context, selectedChannelId)
            }
        }

        // Removing the pending report before posting a new one means fast swiping reports only the
        // channel that is still selected 2000 ms after the last selection.
        requireBinding.viewPager.removeCallbacks(uploadPageShowTask)
        requireBinding.viewPager.postDelayed(uploadPageShowTask, 2000)
    }

    private fun showEmptyState() {
        requireBinding.loadingView.visibility = View.GONE
        requireBinding.contentView.visibility = View.VISIBLE
    }

    private fun showLoadingState() {
        requireBinding.loadingView.visibility = View.VISIBLE
        requireBinding.contentView.visibility = View.GONE
    }

    override fun getPushType(): String = "channel"

    override fun scrollToTop() {
        // currentFragment is set in setPrimaryItem, so it stays null until the pager has laid out
        // a page.
        val fragment = pagerAdapter?.currentFragment
        if (fragment is ScrollToTopable) {
            fragment.scrollToTop()
        }
    }

    /**
     * If tabs are already loaded, the strip is rebuilt and the stored sub id goes to the current
     * page when that page implements IntCallback, with no new request. Otherwise the list is
     * requested again.
     */
    override fun onLoadData(bundle: Bundle?) {
        this.setArguments(bundle)
        readChannelArguments()
        if (tabs != null) {
            showTabs()
            val fragment = pagerAdapter?.currentFragment
            if (fragment is IntCallback) {
                fragment.onEvent(context.let { CategoryPrefs.getCategorySubId(it) })
                return
            }
        }
        loadChannels()
    }

    /**
     * Runs on the main thread so it can touch views. A null result or null tabs shows the empty
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getChannelTabs(result: ChannelInfo?) {
        val resultTabs = result?.tabs
        if (resultTabs != null) {
            tabs = resultTabs
            showTabs()
        }
        else {
            showEmptyState()
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The loading view fills the screen below the status bar and action bar. For example, a
        // height of 1920 with a 63 px status bar and a 147 px action bar gives 1710 px.
        val params = requireBinding.loadingView.layoutParams
        params.width = resources.displayMetrics.widthPixels
        params.height = resources.displayMetrics.heightPixels -
                ImmersionBar.getStatusBarHeight(requireActivity()) -
                getActionBarHeight()
        requireBinding.loadingView.layoutParams = params
        setupGenderButton()
        loadChannels()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readChannelArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering here and unregistering in onDestroyView limits the subscribers to the time
        // when binding is set.
        EventBus.getDefault().register(this)
        binding = ChannelBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Drops a pending report so it cannot run after the view is gone.
        requireBinding.viewPager.removeCallbacks(uploadPageShowTask)
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val currentGender = context.let { UserSettings.getUserGender(it) }
            // A missing tag counts as -1 and always differs from the stored gender. Only a
            // difference refreshes the icon and reposts the event, which picks up a gender changed
            // elsewhere while this page was hidden.
            if (currentGender != (requireBinding.iconFirst.tag as? Int ?: -1)) {
                updateGenderIcon(currentGender)
                postSelectedChannel(currentGender)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(e: ServiceError) {
        // Only errors with the SPECIAL_CATEGORY code are handled here, and the cached list takes
        // the place of the failed load.
        if (e.code == RequestCodes.SPECIAL_CATEGORY) {
            val cached = ChannelApi.getCachedCategoryList()
            val cachedTabs = cached?.tabs
            if (cachedTabs != null) {
                tabs = cachedTabs
                showTabs()
            }
            else {
                showEmptyState()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            ImmersionBar.with(it).statusBarDarkFont(
                isImmersiveEnabled()
            ).init()
        }
        // Tapping the empty view retries the load.
        requireBinding.contentView.setOnClickListener { loadChannels() }

        // Using childFragmentManager ties the pages to this fragment.
        pagerAdapter = PagerAdapter2(childFragmentManager)
        requireBinding.viewPager.adapter = pagerAdapter
        requireBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                onChannelSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        requireBinding.iconSecond.setOnClickListener {
            SpmReporter.reportClick("$pageName.search.0")
            SearchNavigator.INSTANCE.openSearch(context, null)
        }
    }

    override fun getSpmId(): String = SpmReporter.buildMainSpm("$pageName.0.0")

    override fun isImmersiveEnabled(): Boolean = true

    override fun enable(): Boolean = false

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. Returning null
     * from saveState means no page state is saved for restoration.
     */
    private class PagerAdapter2(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var tabs: Array<ChannelInfo.Item>? = null

        var currentFragment: Fragment? = null
            private set

        override fun getItem(position: Int): Fragment {
            // Tag id 0 is used when no tabs are set.
            val tagId = tabs?.get(position)?.id ?: 0
            return ChannelTagFragment.newInstance(tagId, position)
        }

        fun setTabs(tabs: Array<ChannelInfo.Item>?) {
            this.tabs = tabs
            notifyDataSetChanged()
        }

        /**
         * The pager has no pages until setTabs gets a list.
         */
        override fun getCount(): Int = tabs?.size ?: 0

        override fun getPageTitle(position: Int): CharSequence? = tabs?.get(position)?.title

        /**
         * Records the page the pager treats as current, which scrollToTop and onLoadData read.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
            currentFragment = fragment as? Fragment
            super.setPrimaryItem(container, position, fragment)
        }

        override fun saveState(): Parcelable? = null
    }
}
