/*
 * Shows a profile screen for the user whose id arrives as the "user_id" router extra. onCreate
 * builds the toolbar and retry button, then decides once whether the id is the signed-in
 * account's. That flag steers the rest. For your own profile, the cached account is bound at once,
 * later account emissions rebind it, and an edit menu item appears. For anyone else, the view
 * model fetches the profile and its result either fills the views or shows the error panel. The
 * screen also supplies a report bundle and a page identifier for analytics.
 */
package media.ake.showfun.main.person

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.analytics.Analytics
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers

import app.shared.core.db.AccountInfo
import media.ake.showfun.main.navigation.TabFragmentFactory
import media.ake.showfun.analytics.Analytics.SpmIdFormatter
import app.base.core.converter.UserInfoConverter
import app.common.core.util.ImageUtils

import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.main.R
import media.ake.showfun.main.person.model.GetUserInfoResult
import media.ake.showfun.main.person.viewmodel.PersonInfoViewModel
import media.ake.showfun.manager.AccountManager

import lib.report.source.ReportSource

@Routers(
        routers = [Router(scheme = "showfun", host = "app", path = "/main/person/info")],
        desc = "用户信息界面"
)
class PersonInfoActivity : ImmersiveBaseActivity(), ReportSource {

    /**
     * The extra is read as a string and parsed, so "42" gives 42, while a missing intent, missing
     * extra or non-numeric text such as "abc" all give 0.
     */
    private val userIdLazy = lazy {
        try {
            intent?.getStringExtra(ARG_USER_ID)?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            0
        }
    }

    @get:JvmName("userIdArg")
    private val userId by userIdLazy

    // Whether the shown profile belongs to the signed-in account
    private var isSelf = false

    private lateinit var viewModel: PersonInfoViewModel

    private val pageName = "user_info"

    override fun enable(): Boolean {
        return super.enable()
    }

    /**
     * from_user_id is null when no account is signed in; to_user_id is the parsed id, 0 if parsing
     * failed.
     */
    override fun getReportBundle(): Bundle {
        return bundleOf("from_user_id" to AccountManager.getUserInfo()?.id, "to_user_id" to userId)
    }

    override fun getSpmId(): String {
        return SpmIdFormatter.format("$pageName.0.0")
    }

    private fun hideStatus() {
        findViewById<View>(R.id.loading).visibility = View.GONE
        findViewById<View>(R.id.error).visibility = View.GONE
    }

    /**
     * Home closes the screen and returns true. Edit logs a click and opens the edit page, then
     * falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.edit -> {
                val spmId = SpmIdFormatter.format("$pageName.edit.0")
                Analytics.reportClick(spmId)

                TabFragmentFactory.goEdit(this)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The Int id is widened to Long to compare with the account id. With no signed-in account this
     * is always false, and an id of 0 matches only an account whose id is 0.
     */
    private fun checkIsSelf() {
        val localUserId = userId
        val localAccountInfo = AccountManager.getUserInfo()
        isSelf = localAccountInfo != null && localUserId.toLong() == localAccountInfo.id
    }

    /**
     * The edit item is inflated only for your own profile. The findItem check keeps it from being
     * added again each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (isSelf && menu?.findItem(R.id.edit) == null) {
            menuInflater.inflate(R.menu.person_info_menu, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.person_info_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Your own profile binds from the cached account without a loading state, and nothing is bound
     * if that cache is empty. Other profiles show the loading panel until userInfoResultData
     * answers.
     */
    private fun loadData() {
        if (isSelf) {
            AccountManager.getUserInfo()?.let {
                bindAccountInfo(it)
            }
        } else {
            showLoading()
            viewModel.getUserInfoById(userId)
        }
    }

    /**
     * Retry repeats the same request; showLoading hides the error panel while it runs.
     */
    private fun bindRetryClick() {
        findViewById<View>(R.id.error)
                .findViewById<View>(R.id.cl_retry)
                .setOnClickListener {
                    showLoading()
                    viewModel.getUserInfoById(userId)
                }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[PersonInfoViewModel::class.java]

        // Any answer clears both panels first. A failure, or a success with null data, shows the
        // error panel instead of binding.
        viewModel.userInfoResultData.observe(this) { result: GetUserInfoResult ->
            hideStatus()

            if (result.isSuccess && result.data != null) {
                val accountInfo = UserInfoConverter.convert(result.data)
                bindAccountInfo(accountInfo)
            } else {
                showError()
            }
        }

        // Registered only when isSelf is already known, so checkIsSelf must run before this
        // method.
        if (isSelf) {
            viewModel.accountLiveData.observe(this) { accountInfo ->
                if (accountInfo != null) {
                    bindAccountInfo(accountInfo)
                }
            }
        }
    }

    private fun showError() {
        findViewById<View>(R.id.loading).visibility = View.GONE
        findViewById<View>(R.id.error).visibility = View.VISIBLE
    }

    private fun showLoading() {
        findViewById<View>(R.id.loading).visibility = View.VISIBLE
        findViewById<View>(R.id.error).visibility = View.GONE
    }

    /**
     * The order matters: the views must exist before the toolbar and retry click bind to them.
     * isSelf must be set before initViewModel and loadData read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        setContentView(R.layout.activity_person_info)

        setupToolbar()
        bindRetryClick()
        checkIsSelf()
        initViewModel()
        loadData()
    }

    /**
     * An empty or null avatar URL falls back to the default head image. Gender 1 shows the male
     * icon, 2 the female icon, and any other value hides the icon.
     */
    private fun bindAccountInfo(accountInfo: AccountInfo) {
        if (!accountInfo.avatarUrl.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.person_head_image).setImageURI(accountInfo.avatarUrl)
        } else {
            val headImage = findViewById<SimpleDraweeView>(R.id.person_head_image)
            ImageUtils.setImageRes(headImage, R.drawable.ic_user_head_image_default)
        }

        findViewById<TextView>(R.id.person_nick_name).text = accountInfo.nickName

        when (accountInfo.gender) {
            1 -> {
                findViewById<AppCompatImageView>(R.id.person_gender).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.person_gender).setImageResource(R.drawable.ic_gender_male)
            }

            2 -> {
                findViewById<AppCompatImageView>(R.id.person_gender).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.person_gender).setImageResource(R.drawable.ic_gender_female)
            }

            else -> findViewById<AppCompatImageView>(R.id.person_gender).visibility = View.GONE

        }

        findViewById<AppCompatTextView>(R.id.person_id).text =
                getString(R.string.person_id, accountInfo.id)

        findViewById<AppCompatTextView>(R.id.person_intro).text = accountInfo.intro
    }

    companion object {
        private const val ARG_USER_ID = "user_id"
    }
}
