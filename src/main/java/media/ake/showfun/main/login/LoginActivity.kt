/*
 * Login screen that hosts three pages in a ViewPager2: register, third-party login and account
 * login. The start page comes from the login_page intent extra. LoginActivityViewModel drives page
 * switches, and a pager callback keeps the toolbar title in step. The screen finishes with
 * RESULT_OK once AccountInfoViewModel reports a logged-in status. It finishes with RESULT_CANCELED
 * on back, on skip, or on up from the third-party page.
 */
package media.ake.showfun.main.login

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import media.ake.showfun.util.exhaustive
import media.ake.app.main.login.LoginPage
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R
import media.ake.showfun.main.login.fragment.LoginAccountFragment
import media.ake.showfun.main.login.fragment.LoginThirdPartyFragment
import media.ake.showfun.main.login.fragment.RegisterFragment
import media.ake.showfun.viewmodel.AccountInfoViewModel
import thirdparty.login.callback.ActivityResultDispatcher

/**
 * 登录页: showfun://app/main/login (base.common.route.Navigator).
 */
class LoginActivity : ImmersiveBaseActivity() {

    /**
     * Title for each pager position. Its size is the pager item count, so it must keep the same
     * length and order as pages.
     */
    private val toolbarTitles = arrayOf(
        R.string.register_title,
        R.string.login_title,
        R.string.login_title
    )
    private val pages = arrayOf(LoginPage.RegisterPage, LoginPage.ThirdPartyPage, LoginPage.AccountPage)
    private val fromSpmid by lazy {
        intent?.getStringExtra("from_spmid")
    }
    /**
     * A missing or unrecognized login_page opens the third-party page at index 1. For example,
     * account opens index 2.
     */
    private val defaultIndex by lazy {
        when (intent?.getStringExtra("login_page")) {
            "register" -> 0
            "account" -> 2
            else -> 1
        }
    }
    private lateinit var viewModel: LoginActivityViewModel
    private lateinit var accountInfoViewModel: AccountInfoViewModel
    private lateinit var pagerAdapter: LoginPagerAdapter

    /**
     * Releasing the back key always finishes as cancelled and consumes the event, so the
     * page-by-page logic in navigateBack only runs from the toolbar up button.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each result goes to ActivityResultDispatcher first, then to the default handling.
        ActivityResultDispatcher.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The title is set from defaultIndex here; later changes come from the pager page
        // callback.
        title = getTitleAt(defaultIndex)
        setupToolbar()
        setupViewModels()
        setupViewPager()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                navigateBack()
                true
            }
            R.id.skip -> {
                // The analytics page name follows the page currently shown. For example, position
                // 0 reports register.skip.0.
                val page = pagerAdapter.getPage(findViewById<ViewPager2>(R.id.login_view_pager).currentItem)
                val pageName = when (page) {
                    LoginPage.RegisterPage -> "register"
                    LoginPage.ThirdPartyPage -> "thirdparty_login"
                    LoginPage.AccountPage -> "user_login"
                }
                Analytics.report(
                    Analytics.formatSpmId("$pageName.skip.0"),
                    bundleOf("from_spmid" to fromSpmid)
                )
                finishWithResult(false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Clearing before inflating stops repeated prepares from adding the menu items twice.
        menu?.clear()
        menuInflater.inflate(R.menu.login_menu, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun finishWithResult(loginSuccess: Boolean) {
        // Returns the launching intent as result data; only a successful login gives RESULT_OK.
        setResult(if (loginSuccess) RESULT_OK else RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Out-of-range positions give an empty title instead of throwing.
     */
    private fun getTitleAt(position: Int) =
        if (position in toolbarTitles.indices) {
            resources.getString(toolbarTitles[position])
        } else {
            ""
        }

    private fun navigateBack() {
        val page = pagerAdapter.getPage(findViewById<ViewPager2>(R.id.login_view_pager).currentItem)
        // The register and account pages step back to the third-party page; only the third-party
        // page closes the screen.
        val result = when (page) {
            LoginPage.RegisterPage -> viewModel.setPage(LoginPage.ThirdPartyPage)
            LoginPage.ThirdPartyPage -> finishWithResult(false)
            LoginPage.AccountPage -> viewModel.setPage(LoginPage.ThirdPartyPage)
        }
        result.exhaustive
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.login_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewModels() {
        viewModel = ViewModelProvider(this).get(LoginActivityViewModel::class.java)
        // Maps each page to its pager index and moves the pager, which then updates the toolbar
        // title through onPageSelected when the position changes.
        viewModel.page.observe(this) { page ->
            val index = when (page) {
                LoginPage.RegisterPage -> 0
                LoginPage.ThirdPartyPage -> 1
                LoginPage.AccountPage -> 2
            }
            index.exhaustive
            findViewById<ViewPager2>(R.id.login_view_pager).currentItem = index
        }

        accountInfoViewModel = ViewModelProvider(this).get(AccountInfoViewModel::class.java)
        // Only a status with loggedIn true finishes the screen; null or logged-out values are
        // ignored.
        accountInfoViewModel.getLoginStatus().observe(this) { loginStatus ->
            if (loginStatus?.loggedIn == true) {
                // 登录成功
                finishWithResult(true)
            }
        }
    }

    private fun setupViewPager() {
        pagerAdapter = LoginPagerAdapter(this@LoginActivity)
        findViewById<ViewPager2>(R.id.login_view_pager).apply {
            adapter = pagerAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    this@LoginActivity.findViewById<Toolbar>(R.id.login_toolbar).title = getTitleAt(position)
                }
            })
            // A limit of 2 keeps all three pages alive from any position, so fragment state
            // survives switching.
            offscreenPageLimit = 2
            // Jumps to the start page without animation.
            setCurrentItem(defaultIndex, false)
        }
    }

    inner class LoginPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        override fun createFragment(position: Int): Fragment {
            val page = getPage(position)
            return when (page) {
                LoginPage.RegisterPage -> RegisterFragment.newInstance(fromSpmid)
                LoginPage.ThirdPartyPage -> LoginThirdPartyFragment.newInstance(fromSpmid)
                LoginPage.AccountPage -> LoginAccountFragment.newInstance(fromSpmid)
            }
        }

        override fun getItemCount() = toolbarTitles.size

        /**
         * An index outside pages throws; the pager only passes positions below getItemCount, which
         * is the size of toolbarTitles.
         */
        fun getPage(position: Int) = pages[position]
    }
}
