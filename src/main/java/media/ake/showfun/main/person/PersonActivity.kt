/*
 * Builds the personal center list in one ItemAdapter: a header row, which shows account info when
 * logged in and a login prompt otherwise, then fixed action rows. Click callbacks are registered
 * for each item type. Each reports an spm id under the "user_profile" page key, then navigates,
 * logs out, shares or switches language. Two LiveData observers patch rows in place: the message
 * summary sets the unread flag on the Message row, and account info either replaces the header row
 * or rebuilds the list. refreshAccountInfo must run after initViewModel, or its isInitialized
 * check skips the refresh.
 */
package media.ake.showfun.main.person

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import media.ake.showfun.analytics.Analytics
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import platform.support.thread.UiHandler
import lib.report.source.ReportSource
import platform.support.web.WebNavigator
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R
import media.ake.showfun.main.person.dialog.LanguageChooseDialogFragment
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.viewmodel.AccountInfoViewModel
import app.common.core.config.AppConfig
import app.shared.core.config.ConfigCache
import app.shared.core.db.AccountInfo
import app.common.core.event.LanguageChangeEvent
import media.ake.showfun.util.exhaustive
import app.shared.core.feature.person.binder.AccountInfoBinder
import app.shared.core.feature.person.binder.LoginBinder
import app.shared.core.feature.person.binder.ProfileBinder
import app.shared.core.feature.person.item.LoginItem
import app.shared.core.feature.person.item.ProfileItem
import media.ake.showfun.main.navigation.TabFragmentFactory
import app.shared.core.share.ShareUtils
import app.common.core.message.LoginHelper
import app.shared.core.recycler.ItemAdapter
import media.ake.showfun.analytics.Analytics.SpmIdFormatter
import base.common.route.Navigator
import app.shared.core.util.UrlBuilder
import org.greenrobot.eventbus.EventBus

/**
 * Show Fun 用户个人中心页面
 */
@Routers(
        desc = "Show Fun 用户个人中心页面",
        routers = [Router(
                scheme = "showfun",
                host = "app",
                path = "/main/person"
        )]
)
class PersonActivity : ImmersiveBaseActivity(), ReportSource {

    /**
     * Prefix of every spm id reported here, e.g. "user_profile.feedback.0" for the feedback row.
     */
    private val pageKey = "user_profile"

    /**
     * Its mutable items list is the only record of the rows; the index lookups below scan it, and
     * observers edit it before notifying.
     */
    private val adapter = ItemAdapter()

    private lateinit var accountInfoViewModel: AccountInfoViewModel

    /**
     * Page-level spm id, built from "user_profile.0.0" through SpmIdFormatter.
     */
    override fun getSpmId(): String = SpmIdFormatter.format("$pageKey.0.0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)
        title = ""
        initToolbar()
        initView()
        initViewModel()
        populateItems()
        refreshAccountInfo()
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.person_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initView() {
        adapter.apply {
            register(AccountInfo::class, AccountInfoBinder {
                Analytics.report(SpmIdFormatter.format("$pageKey.user_info.0"))
                TabFragmentFactory.openUserInfo(this@PersonActivity, it)
            })
            register(LoginItem::class, LoginBinder {
                Analytics.report(SpmIdFormatter.format("$pageKey.not_logged_in.0"))
                // The login flow receives as fromSpm the same spm id that was just reported.
                val fromSpm = SpmIdFormatter.format("$pageKey.not_logged_in.0")
                TabFragmentFactory.login(this@PersonActivity, fromSpm = fromSpm, fragmentManager = supportFragmentManager)
            })
            register(ProfileItem::class, ProfileBinder {
                when (it) {
                    is ProfileItem.Feedback -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.feedback.0"))
                        val url = "http://feedback.example/web/feedbacks/index"
                        WebNavigator.openUrl(this@PersonActivity, url)
                    }
                    is ProfileItem.Message -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.message.0"))
                        TabFragmentFactory.openMessages(this@PersonActivity)
                    }
                    is ProfileItem.AboutUs -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.about_us.0"))
                        TabFragmentFactory.openAboutUs(this@PersonActivity)
                    }
                    is ProfileItem.Logout -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.logout.0"))
                        AccountManager.logout()
                    }
                    is ProfileItem.ShareLink -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.share_link_btn.0"))
                        val shareContent = resources.getString(R.string.invite_friends_content)
                        val config = AppConfig
                        // A null or empty configured share URL falls back to the fixed invite
                        // link; otherwise shareUrl() is read a second time for the value.
                        val shareUrl = if (config.shareUrl().isNullOrEmpty()) {
                            "https://invite.example/app"
                        } else {
                            config.shareUrl()
                        }
                        ShareUtils.shareText(this@PersonActivity, "$shareContent $shareUrl")
                    }
                    is ProfileItem.SwitchLanguage -> {
                        Analytics.report(SpmIdFormatter.format("$pageKey.switch_language.0"))
                        // The callback runs with the chosen language. It resets the config cache,
                        // broadcasts the change, then opens the splash route 200 ms later instead
                        // of at once.
                        LanguageChooseDialogFragment.newInstance {
                            Analytics.report(SpmIdFormatter.format("$pageKey.switch_language.${it.value}"))
                            ConfigCache.reset()
                            // "this" is the adapter here, so the event carries the adapter's class name
                            EventBus.getDefault().post(LanguageChangeEvent(this.javaClass.name, it.value))
                            UiHandler.postDelayed({
                                Navigator.navigate(applicationContext, UrlBuilder.build(applicationContext, "showfun://app/splash"))
                            }, 200L)
                        }.show(supportFragmentManager, "language")
                    }
                }.exhaustive
            })
        }
        findViewById<RecyclerView>(R.id.person_recycler).apply {
            layoutManager = LinearLayoutManager(this@PersonActivity, RecyclerView.VERTICAL, false)
            adapter = this@PersonActivity.adapter
        }
        // The safe call attaches no observer when the summary LiveData is null.
        LoginHelper.messageSummaryLiveData()?.observe(this, {
            // findUserInfoIndex returns the position of the Message row, or -1 when there is none.
            val index = findUserInfoIndex()
            if (index >= 0) {
                val item = adapter.items[index]
                if (item is ProfileItem.Message) {
                    item.isUnread = it.unreadCount > 0
                    // payload 0: only the unread state of the message item changed
                    adapter.notifyItemChanged(index, 0)
                }
            }
        })
    }

    private fun initViewModel() {
        val viewModelProvider = ViewModelProvider(this)
        accountInfoViewModel = viewModelProvider.get(AccountInfoViewModel::class.java)
        // Four cases: a header row exists and the value is non-null, so the row is swapped in
        // place; it exists and the value is null, so the list is rebuilt; there is no AccountInfo
        // row and the value is non-null, so the list is rebuilt; there is no row and the value is
        // null, so nothing changes.
        accountInfoViewModel.getAccountInfo().observe(this, {
            val index = findAccountInfoIndex()
            if (index >= 0) {
                if (it != null) {
                    adapter.items[index] = it
                    // payload 1: only the account info item changed
                    adapter.notifyItemChanged(index, 1)
                } else {
                    populateItems()
                }
            } else {
                if (it != null) {
                    populateItems()
                }
            }
        })
    }

    /**
     * Rebuilds every row from the current login state. When logged in there are 7 rows, with
     * Logout last. When logged out there are 6 rows, starting with LoginItem and with no Logout.
     */
    private fun populateItems() {
        adapter.items.clear()
        if (AccountManager.isLoggedIn()) {
            // If getUserInfo returns null, an empty AccountInfo still fills the header slot, so
            // findAccountInfoIndex finds it at 0 and later updates replace it in place.
            adapter.items.add(AccountManager.getUserInfo() ?: AccountInfo())
            adapter.items.add(ProfileItem.Feedback)
            adapter.items.add(ProfileItem.Message)
            adapter.items.add(ProfileItem.AboutUs)
            adapter.items.add(ProfileItem.SwitchLanguage)
            adapter.items.add(ProfileItem.ShareLink)
            adapter.items.add(ProfileItem.Logout)
        } else {
            adapter.items.add(LoginItem())
            adapter.items.add(ProfileItem.Feedback)
            adapter.items.add(ProfileItem.Message)
            adapter.items.add(ProfileItem.AboutUs)
            adapter.items.add(ProfileItem.SwitchLanguage)
            adapter.items.add(ProfileItem.ShareLink)
        }
        // The whole list was replaced, so the full data set is invalidated rather than single
        // positions.
        adapter.notifyDataSetChanged()
    }

    private fun findUserInfoIndex(): Int {
        // Linear scan that returns the first match.
        for (i in adapter.items.indices) {
            if (adapter.items[i] is ProfileItem.Message) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns -1 when logged out, because LoginItem then holds the header slot; the account
     * observer uses that to choose a rebuild.
     */
    private fun findAccountInfoIndex(): Int {
        for (i in adapter.items.indices) {
            if (adapter.items[i] is AccountInfo) {
                return i
            }
        }
        return -1
    }

    private fun refreshAccountInfo() {
        // The refresh only runs when logged in, and its result comes back through the observer
        // registered in initViewModel.
        if (::accountInfoViewModel.isInitialized && AccountManager.isLoggedIn()) {
            accountInfoViewModel.updateAccountInfo()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initToolbar closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
