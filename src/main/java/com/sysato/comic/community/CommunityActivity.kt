/*
 * Hosts the community screen: a two-page pager of feed fragments under a styled tab bar, with
 * search, person-center and new-post buttons. Each button that needs an account checks UserSession
 * first and shows the login prompt for guests. Posting is gated in turn by login, user level and
 * agreement before CommunityRouter opens the post editor. A lifecycle PageObserver is attached
 * after the views are wired.
 */
package com.sysato.comic.community

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sysato.comic.R
import app.account2.UserSession
import app.community.CommunityRouter
import app.dock.DockBarItem
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.activity.PersonCenterTabType
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.community.feed.FeedFragments
import app.comic.util2.CommunityAgreementHelper
import com.sysato.comic.page.lifecycle.PageObserver
import com.sysato.comic.view.MangaTabLayout
import com.sysato.comic.view.TabStyle
import org.greenrobot.eventbus.EventBus
import event.LoginSuccessEvent

class CommunityActivity : BaseActivity() {
    private lateinit var pagerAdapter: CommunityPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_square_view)
        setDockBarItem(DockBarItem.DOCK_BAR_ITEM_COMMUNITY)
        findViewById<ImageView>(R.id.search_view).setOnClickListener {
            CommunityRouter.openSearch(this)
        }

        // Opens the current user's person center on the post tab; guests get the login prompt
        // instead.
        findViewById<ImageView>(R.id.mission_view).setOnClickListener {
            if (!UserSession.isLoggedIn()) {
                showLoginPrompt()
            } else {
                CommunityRouter.openPersonCenter(this,
                    UserSession.getInstance().userId,
                    PersonCenterTabType.TYPE_POST.id
                )
            }
        }
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (!UserSession.isLoggedIn())
                showLoginPrompt()
            else {
                // The checks run in order: login, then level, then agreement. A logged-in user at
                // level 4 only sees the level-limit toast. At level 5 or above, a user who has not
                // agreed gets the agreement dialog instead of the editor.
                if (UserSession.getInstance().level >= 5) {
                    if(!CommunityInputHelper.isAgreed())
                        CommunityAgreementHelper.showAgreementDialog(this, supportFragmentManager)
                    else
                        CommunityRouter.openNewSendPosts(this, UserSession.getInstance().userId)
                }
                else
                    ToastUtils.showShort(getString(R.string.community_send_post_level_limit))
            }
        }
        pagerAdapter = CommunityPagerAdapter(supportFragmentManager)
        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.adapter = pagerAdapter
        // The tabs take their titles from the adapter's getPageTitle, so tab order always matches
        // page order.
        findViewById<MangaTabLayout>(R.id.community_fiction_tab).setupWithViewPager(
            findViewById<ViewPager>(
                R.id.view_pager
            ), true
        )
        findViewById<MangaTabLayout>(R.id.community_fiction_tab).setTabStyle(TabStyle.STYLE_COMMUNITY)
        val pager1 = findViewById<ViewPager>(R.id.view_pager)
        // Index 1 is the recommend feed, so the screen opens there rather than on the attention
        // feed at index 0.
        pager1.currentItem = 1
        val observer =
            PageObserver(this, "23")
        this.lifecycle.addObserver(observer)
    }

    /**
     * Posts a LoginSuccessEvent on the default EventBus so that subscribers elsewhere can react to
     * the login.
     */
    fun onLoginSuccess(code: Int) {
        EventBus.getDefault().post(LoginSuccessEvent())
    }

    fun onLoginFailed(code: Int) {}

    /**
     * Position 0 maps to the attention feed, create(true), and every other position to the
     * recommend feed, create(false); getCount limits positions to 0 and 1.
     */
    private inner class CommunityPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                getText(R.string.community_attention_title)
            } else getText(R.string.community_recommend_title)
        }

        override fun getItem(position: Int): Fragment {
            if (position == 0)
                return FeedFragments.create(true)
            return FeedFragments.create(false)
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
