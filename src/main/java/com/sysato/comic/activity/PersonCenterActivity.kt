/*
 * Shows a user's profile page: a collapsing header filled from a view model, and a tab pager of
 * per-user fragments. onCreate reads the user id and a starting tab id, builds the tab list, wires
 * the views, then asks PersonCenterViewModel for the profile. It observes the view model's
 * loading, empty and success states and a toast stream, and each success result is bound into the
 * header views. Login and logout events arrive over EventBus, and they rebuild the tabs, the pager
 * and the action button, because whether the page belongs to the viewer can change. The app bar
 * offset switches the toolbar between expanded and collapsed styles.
 */
package com.sysato.comic.activity

import app.account2.UserSession
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.args.ActivityExtras
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.apps.fragments.person.entity.PersonCenterUserInfo
import com.sysato.comic.mine.R
import com.sysato.comic.view.TabStyle
import app.mine.binding.MineFragmentBinding
import image.loader.ImageLoaderContext
import image.loader.ImageTaskManager
import person.center.PersonCenterMedalFragment
import person.center.PersonCenterRecentlyFragment
import person.center.PersonCenterTrendFragment
import person.center.PersonCenterWatchedFragment
import app.result.Action
import app.api.AppRouter
import app.comic.util2.SpmReporter
import extras.PageSource
import event.LoginSuccessEvent
import event.LogoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.user.follow.PersonCenterViewModel

class PersonCenterActivity : FloatButtonBaseActivity(), PageSource {
    private lateinit var binding: MineFragmentBinding
    /**
     * Id of the profile shown; it stays 0 when neither the extras nor the saved state carry
     * "user_id".
     */
    private var userId = 0
    /**
     * A tab id, not a pager index; initViews turns it into an index with indexOfTab.
     */
    private var position = 0
    private lateinit var viewModel: PersonCenterViewModel
    /**
     * Whether the app bar has scrolled past the collapse threshold, so the toolbar, status bar and
     * more-icon styles switch only when the threshold is crossed.
     */
    private var isCollapsed = false
    /**
     * Kept from the last bound profile so the collapsing toolbar can show it when the header
     * collapses.
     */
    private var nickname: String? = null
    /**
     * Set by bindUserInfo from the profile; it picks which menu showMoreMenu inflates.
     */
    private var isBlack = false

    /**
     * Ordered tab list shared by initTabs and TabPagerAdapter; it must be filled before an adapter
     * is attached.
     */
    private val tabTypes: ArrayList<PersonCenterTabType> = ArrayList()


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        title = ""
        binding = MineFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        userId = ActivityExtras.getIntExtra(this, bundle, "user_id", 0)
        position = ActivityExtras.getIntExtra(this, bundle, "position", 0)
        setupToolbar(binding.toolbar)
        setBackIconColor(com.bravovio.comic.base.res.R.color.m)
        // initTabs must run before initViews, which attaches the adapter that reads tabTypes, and
        // initViewModel must run before loadUserInfo, which reads the lateinit viewModel.
        initTabs()
        initViews()
        initViewModel()
        updateFollowButton()
        loadUserInfo()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onLoginSuccessEvent(event: LoginSuccessEvent) = onUserChanged(1)

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) = onUserChanged(0)

    override fun getSpmId(): String? = SpmReporter.buildMainSpm("person_center.0.0")

    /**
     * Passing true adds userId to the view model's black list and false removes it; without an
     * access token it only shows a login prompt.
     */
    private fun updateFollow(follow: Boolean) {
        if (UserSession.hasAccessToken()) {
            if (follow) {
                viewModel.addToBlackList(userId)
            } else {
                viewModel.removeFromBlackList(userId)
            }
        } else {
            showLoginPrompt()
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same keys onCreate reads, so the page and tab survive recreation.
        outState.putString("user_id", userId.toString())
        outState.putString("position", position.toString())
    }

    /**
     * The viewer changed, so isSelf may have flipped; the tab list, the adapter, the action button
     * and the profile are all rebuilt and reloaded.
     */
    override fun onUserChanged(value: Int) {
        super.onUserChanged(value)
        initTabs()
        binding.viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        binding.tabLayout.setViewPager(binding.viewPager)
        updateFollowButton()
        loadUserInfo()
    }

    /**
     * 是否自己
     */
    private val isSelf: Boolean
        get() = userId == UserSession.getInstance().userId

    /**
     * Called by the follow button with the inverse of its selected state, so a selected button
     * unfollows and an unselected one follows; without a token it prompts login.
     */
    private fun updateLike(like: Boolean) {
        if (UserSession.hasAccessToken()) {
            if (like) {
                viewModel.followUser(userId)
            } else {
                viewModel.unFollowUser(userId)
            }
        } else {
            showLoginPrompt()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Linear search for a tab id, returning its index or -1. With the another-user list TREND,
     * RECENTLY, WATCHED, POST, MEDAL, WATCHED's id gives 2; on one's own page RECENTLY is absent,
     * so it gives 1.
     */
    private fun indexOfTab(value: Int): Int {
        var index = 0
        for (type in tabTypes) {
            if (type.id == value) {
                return index
            }
            index++
        }
        return -1
    }

    private fun loadUserInfo() {
        viewModel!!.loadUserInfo(userId)
    }

    private fun openChatPage() {
        AppRouter.openFans(this, userId)
    }

    private fun openFansPage() {
        AppRouter.openFollow(this, userId)
    }

    /**
     * Only acts when the page belongs to the signed-in user.
     */
    private fun openEditPage() {
        if (isSelf) {
            AppRouter.openLevel(this)
        }
    }

    /**
     * Used on success, so neither the header container nor the content container stays visible
     * once data is bound.
     */
    private fun hideStatusViews() {
        binding.headerContainer.visibility = View.GONE
        binding.contentContainer.visibility = View.GONE
    }

    /**
     * RECENTLY is added only for other users' pages, so the index of every later tab differs by
     * one between the two cases.
     */
    private fun initTabs() {
        tabTypes.clear()
        tabTypes.add(PersonCenterTabType.TYPE_TREND)
        if (!isSelf) {
            tabTypes.add(PersonCenterTabType.TYPE_RECENTLY)
        }
        tabTypes.add(PersonCenterTabType.TYPE_WATCHED)
        tabTypes.add(PersonCenterTabType.TYPE_POST)
        tabTypes.add(PersonCenterTabType.TYPE_MEDAL)
    }

    private fun initViews() {
        ImmersionBar.with(this).statusBarDarkFont(false).transparentStatusBar().init()
        binding.viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        binding.tabLayout.setViewPager(binding.viewPager)
        val index = indexOfTab(position)
        if (index != -1) {
            // An unknown tab id leaves the pager on its first tab.
            binding.tabLayout.currentTab = index
        }
        binding.tabLayout.setTabStyle(TabStyle.STYLE_PERSON_CENTER)
        // The threshold is four fifths of the scroll range: with totalScrollRange 500, threshold
        // is 400, so offset -401 collapses and -400 counts as expanded. The isCollapsed checks
        // make each branch run once per crossing, not on every offset callback.
        binding.appBar.addOnOffsetChangedListener { layout, offset ->
            val abs = Math.abs(offset)
            val threshold = layout.totalScrollRange * 4 / 5
            if (abs > threshold) {
                if (!isCollapsed) {
                    isCollapsed = true
                    updateFollowButton()
                    binding.collapsingToolbar.title = nickname
                    // The collapsed state uses a dark back icon and dark status bar text over the
                    // toolbar; the else branch restores the light style set in onCreate.
                    setBackIconColor(com.bravovio.account.R.color.a)
                    ImmersionBar.with(this@PersonCenterActivity).statusBarDarkFont(true).init()
                }
            } else if (isCollapsed) {
                isCollapsed = false
                updateFollowButton()
                binding.collapsingToolbar.title = ""
                setBackIconColor(com.bravovio.comic.base.res.R.color.m)
                ImmersionBar.with(this@PersonCenterActivity).statusBarDarkFont(false).init()
            }
        }
        // This container is the one shown on the empty state, so tapping it retries the load.
        binding.contentContainer.setOnClickListener { loadUserInfo() }
        binding.countText.setOnClickListener { updateLike(!it.isSelected) }
        binding.banner1Image.setOnClickListener { openEditPage() }
        binding.descriptionText.setOnClickListener { openEditPage() }
        binding.statusText.setOnClickListener { openFansPage() }
        binding.dateText.setOnClickListener { openFansPage() }
        binding.subtitleText.setOnClickListener { openChatPage() }
        binding.authorText.setOnClickListener { openChatPage() }
        binding.titleText.setOnClickListener {
            // Request code 100 is matched in onActivityResult to reload the profile after a
            // successful edit.
            AppRouter.openEditProfile(this@PersonCenterActivity, 100)
        }
        binding.arrowIcon.setOnClickListener { showMoreMenu(it) }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(PersonCenterViewModel::class.java)
        // Loading shows the header container and hides the content container; EmptyState2 does the
        // reverse, and SuccessState hides both and binds the data.
        viewModel.personCenterUserInfo.observe(this,
            Observer { action: Action? ->
                if (action is Action.Loading) {
                    showContentState()
                } else if (action is Action.EmptyState2) {
                    showErrorState()
                } else if (action is Action.SuccessState) {
                    hideStatusViews()
                    bindUserInfo(action.data as PersonCenterUserInfo)
                }
            })
        viewModel.toastMessage.observe(this, Observer { messageResId: Int ->
            ToastUtils.showShort(
                getString(
                    messageResId
                )
            )
        })
    }

    private fun showErrorState() {
        binding.headerContainer.visibility = View.GONE
        binding.contentContainer.visibility = View.VISIBLE
    }

    private fun showContentState() {
        binding.headerContainer.visibility = View.VISIBLE
        binding.contentContainer.visibility = View.GONE
    }

    private fun showMoreMenu(view: View) {
        val popupMenu = PopupMenu(
            this,
            view
        )
        // isBlack comes from the last bound profile, so before the first success the plain menu is
        // used.
        if (isBlack) {
            popupMenu.menuInflater.inflate(R.menu.person_center_more_unblock, popupMenu.menu)
        } else {
            popupMenu.menuInflater.inflate(R.menu.person_center_more, popupMenu.menu)
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.a) {
                updateFollow(true)
            } else if (item.itemId == R.id.i1) {
                updateFollow(false)
            } else if (item.itemId == R.id.j1) {
                AppRouter.openCommunityReport(this@PersonCenterActivity, userId)
            }
            true
        }
    }

    private fun bindUserInfo(info: PersonCenterUserInfo) {
        val isBlackTemp = info.is_black
        // A null is_black counts as not blacklisted.
        isBlack = isBlackTemp ?: false

        if (TextUtils.isEmpty(info.bg_image)) {
            binding.coverImage.setImageURI("res://drawable/" + R.drawable.mine_person_center_cover)
        } else {
            binding.coverImage.setImageURI(info.bg_image)
        }
        ImageTaskManager.loadBitmapWithKey(
            info.image, ImageLoaderContext.getKey(this),
            binding.badgeIcon, com.sysato.comic.base.ui.R.drawable.g0
        )
        if (info.cover_frame_url != null) {
            binding.avatarImage.visibility = View.VISIBLE
            binding.avatarImage.setImageURI(info.cover_frame_url)
        } else {
            // INVISIBLE rather than GONE keeps the frame's space in the layout.
            binding.avatarImage.visibility = View.INVISIBLE
        }
        // Roles 1 to 3 each have a badge; any other value, including null, hides it.
        when (info.role) {
            1 -> {
                binding.shareIcon.visibility = View.VISIBLE
                binding.shareIcon.setImageDrawable(resources.getDrawable(R.drawable.mine_role_1))
            }

            2 -> {
                binding.shareIcon.visibility = View.VISIBLE
                binding.shareIcon.setImageDrawable(resources.getDrawable(R.drawable.mine_role_2))
            }

            3 -> {
                binding.shareIcon.visibility = View.VISIBLE
                binding.shareIcon.setImageDrawable(resources.getDrawable(R.drawable.mine_role_3))
            }

            else -> {
                binding.shareIcon.visibility = View.GONE
            }
        }
        nickname = info.nickname
        binding.moreText.text = info.nickname
        // Re-applies the title for the current collapse state, since the offset listener only
        // updates it on a threshold crossing.
        if (isCollapsed) {
            binding.collapsingToolbar.title = nickname
        } else {
            binding.collapsingToolbar.title = ""
        }
        // 0 maps to male and 1 to female; any other value or null hides the icon.
        when (info.sex) {
            0 -> {
                binding.bottomIcon.visibility = View.VISIBLE
                binding.bottomIcon.setImageResource(R.drawable.mine_sex_male)
            }

            1 -> {
                binding.bottomIcon.visibility = View.VISIBLE
                binding.bottomIcon.setImageResource(R.drawable.mine_sex_female)
            }

            else -> {
                binding.bottomIcon.visibility = View.GONE
            }
        }
        if (info.title_image.isNullOrEmpty()) {
            binding.banner1Image.visibility = View.GONE
        } else {
            binding.banner1Image.visibility = View.VISIBLE
            binding.banner1Image.setImageURI(info.title_image)
        }
        binding.descriptionText.text = getString(R.string.mine_level_format, info.level)
        // A null level is treated as 0, so it gets the low colour; level 5 and above gets the high
        // colour.
        if ((info.level ?: 0) >= 5) {
            binding.descriptionText.setTextColor(resources.getColor(R.color.mine_level_high))
        } else {
            binding.descriptionText.setTextColor(resources.getColor(R.color.mine_level_low))
        }
        val medals = info.medals
        // The first three medals go to banner2, banner4 and banner3 in that order, and slots
        // without a medal are hidden. With two medals, banner2 and banner4 show and banner3 hides.
        // A null list leaves all three as they were.
        if (medals != null) {
            if (medals.size >= 1) {
                val medal = medals[0]
                binding.banner2Image.visibility = View.VISIBLE
                binding.banner2Image.setImageURI(medal.image)
            } else {
                binding.banner2Image.visibility = View.GONE
            }
            if (medals.size >= 2) {
                val medal = medals[1]
                binding.banner4Image.visibility = View.VISIBLE
                binding.banner4Image.setImageURI(medal.image)
            } else {
                binding.banner4Image.visibility = View.GONE
            }
            if (medals.size >= 3) {
                val medal = medals[2]
                binding.banner3Image.visibility = View.VISIBLE
                binding.banner3Image.setImageURI(medal.image)
            } else {
                binding.banner3Image.visibility = View.GONE
            }
        }
        binding.ratingText.text = info.intro
        // Nobody follows themselves, so the button is hidden on one's own page. Otherwise its
        // selected state mirrors is_followed, and a null is treated as not followed.
        if (isSelf) {
            binding.countText.visibility = View.GONE
        } else {
            binding.countText.visibility = View.VISIBLE
            val isFollowTemp = info.is_followed
            binding.countText.isSelected = isFollowTemp == true
            binding.countText.text =
                if (info.is_followed == true) getString(R.string.mine_followed) else getString(R.string.mine_follow)
        }
        // Null counts show as "0".
        binding.dateText.text = info.follows_num?.toString() ?: "0"
        binding.authorText.text = info.fans_num?.toString() ?: "0"
    }

    /**
     * One's own page shows the edit entry, while other pages show the more-menu icon. Its dark or
     * light variant follows isCollapsed, so the offset listener calls this on each crossing.
     */
    private fun updateFollowButton() {
        if (isSelf) {
            binding.titleText.visibility = View.VISIBLE
            binding.arrowIcon.visibility = View.GONE
        } else {
            binding.titleText.visibility = View.GONE
            binding.arrowIcon.visibility = View.VISIBLE
            if (isCollapsed) {
                binding.arrowIcon.setImageResource(R.drawable.mine_more_dark)
            } else {
                binding.arrowIcon.setImageResource(R.drawable.mine_more_light)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the edit-profile result is handled here; other request codes go to the base class.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                loadUserInfo()
                ToastUtils.showShort(getString(R.string.mine_profile_saved))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the visible fragment is resumed. The adapter reads tabTypes live, so onUserChanged
     * builds a new one after changing the list.
     */
    private inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Maps the tab type at this index to its fragment, each created for userId.
         */
        override fun getItem(position: Int): Fragment {
            when (tabTypes!![position]) {
                PersonCenterTabType.TYPE_TREND -> {
                    return PersonCenterTrendFragment.newInstance(userId)
                }

                PersonCenterTabType.TYPE_RECENTLY -> {
                    return PersonCenterRecentlyFragment.newInstance(userId)
                }

                PersonCenterTabType.TYPE_WATCHED -> {
                    return PersonCenterWatchedFragment.newInstance(userId)
                }

                PersonCenterTabType.TYPE_POST -> {
                    return AppRouter
                        .createPersonCenterFragment(this@PersonCenterActivity, supportFragmentManager, userId)
                }

                PersonCenterTabType.TYPE_MEDAL -> {
                    return PersonCenterMedalFragment.newInstance(userId)
                }
            }
        }

        /**
         * FragmentPagerAdapter tags fragments by this id. Using the tab type's id keeps fragments
         * tied to their type even when RECENTLY shifts the indices.
         */
        override fun getItemId(position: Int): Long {
            return tabTypes[position].id.toLong()
        }

        override fun getCount(): Int {
            return tabTypes!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getString(tabTypes!![position].titleId)
        }
    }
}
