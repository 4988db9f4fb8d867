package com.sysato.comic.apps

import app.account.AccountApi
import accountdata.AccountResponse
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import broadcast.LocalBroadcast
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.layouts.login.LoginView
import com.bravovio.account.AccountSdk
import com.bravovio.thirdparty.ThirdPartyAccount
import com.bravovio.thirdparty.ThirdPartyRouter
import com.bravovio.web.ResponseCallback
import com.bravovio.web.WebResponse
import api.RequestCodes
import app.ui.login.LoginActivityBinding
import dialog.LoadingDialogFragment
import eventbus.EventCenter
import events.LoginEvent
import keyboard.KeyboardUtils
import app.font.LanguageUtils
import app.push.PushMessageManager
import notifier.LoginNotifier
import observer.PageStatObserver
import app.comic.PurchaseFlow
import push.PushApi
import app.session.RemoteConfigManager
import routing.Router
import app.analytics.ShareTrackerHub
import spm.SpmPage
import app.comic.util2.AnalyticsEvents
import app.comic.util2.SpmReporter
import app.dormenix.DormeNixSync
import app.dormenix.FavoriteSyncTask
import sync.UserDataSync
import userdata.LoginResult
import userdata.RegisterResult
import userdata.ThirdPartyLoginResult
import app.account2.UserSession
import app.user.UserPrefs
import com.sysato.comic.login.gp.R as LoginR
import com.bravovio.comic.base.fastlogin.R as FastLoginR
import com.bravovio.comic.base.res.R as ResR

class NewLoginActivity : FloatButtonBaseActivity(), SpmPage {

    private lateinit var binding: LoginActivityBinding

    // Set while a login started from the account SDK is in progress; a failed login re-opens the SDK
    private var waitingForAccountLogin = false

    private val googleLoginListener: ResultCallback<ThirdPartyAccount> = object : ResultCallback<ThirdPartyAccount> {

        override fun onSuccess(`object`: ThirdPartyAccount?, args: Bundle) {
            onThirdPartyAccount(`object`, args)
        }

        override fun onError(errorCode: Int, errorMessage: String?, args: Bundle) {
            if (!isFinishing) {
                ToastUtils.u(if (errorMessage.isNullOrEmpty()) getString(FastLoginR.string.third_party_login_failed) else errorMessage)
                if (RemoteConfigManager.isGoogleFailedDialogEnabled()) {
                    val additional = Bundle().apply {
                        putString("type", "google")
                    }
                    SpmReporter.reportEvent("login.thirdparty_failed_dialog.show", additional)
                    AlertDialog.Builder(this@NewLoginActivity)
                        .setTitle(ResR.string.dialog_title_tips)
                        .setMessage(getString(LoginR.string.login_failed_dialog_message))
                        .setPositiveButton(getString(LoginR.string.login_failed_dialog_ok)) { dialog, which ->
                            SpmReporter.reportClick("login.thirdparty_failed_dialog.ok", additional)
                            Router.navigate(this@NewLoginActivity)
                        }
                        .setNegativeButton(ResR.string.cancel) { dialog, which ->
                            SpmReporter.reportClick("login.thirdparty_failed_dialog_cancel.cancel", additional)
                        }
                        .create().show()
                }
            }
        }

        private fun onThirdPartyAccount(caption: ThirdPartyAccount?, extras: Bundle) {
            if (!isFinishing) {
                if (caption != null) {
                    showDialogFragment("show_loading")
                    AccountApi.loginWithGoogle(caption.uid, caption.name, caption.profileUrl, caption.email, caption.token, loginResultHandler)
                } else {
                    onError(-1, "userInfo == null")
                }
            }
        }
    }

    private val facebookLoginListener: ResultCallback<ThirdPartyAccount> = object : ResultCallback<ThirdPartyAccount> {

        override fun onSuccess(`object`: ThirdPartyAccount?, args: Bundle) {
            onThirdPartyAccount(`object`, args)
        }

        override fun onError(errorCode: Int, errorMessage: String?, args: Bundle) {
            ToastUtils.u(errorMessage.let { if (it.isNullOrEmpty()) getString(FastLoginR.string.third_party_login_failed) else it })
            if (RemoteConfigManager.isFacebookFailedDialogEnabled()) {
                val additional = Bundle().apply {
                    putString("type", "facebook")
                }
                SpmReporter.reportEvent("login.thirdparty_failed_dialog.show", additional)
                AlertDialog.Builder(this@NewLoginActivity)
                    .setTitle(ResR.string.dialog_title_tips)
                    .setMessage(getString(LoginR.string.login_failed_dialog_message))
                    .setPositiveButton(getString(LoginR.string.login_failed_dialog_ok)) { dialog, which ->
                        SpmReporter.reportClick("login.thirdparty_failed_dialog.ok", additional)
                        Router.navigate(this@NewLoginActivity)
                    }
                    .setNegativeButton(ResR.string.cancel) { dialog, which ->
                        SpmReporter.reportClick("login.thirdparty_failed_dialog.cancel", additional)
                    }
                    .create()
                    .show()
            }
        }

        private fun onThirdPartyAccount(caption: ThirdPartyAccount?, extras: Bundle) {
            if (!isFinishing) {
                if (caption != null) {
                    showDialogFragment("show_loading")
                    AccountApi.loginWithFacebook(caption.uid, caption.name, caption.profileUrl, caption.token, caption.expireAt, caption.email, loginResultHandler)
                } else {
                    onError(-1, "userInfo == null")
                }
            }
        }
    }

    private val accountLoginListener = object : AccountSdk.AuthorizeListener {

        override fun onResult(data: AccountResponse.AccountInfo) {
            if (!isFinishing) {
                waitingForAccountLogin = true
                UserSession.getInstance().saveAccessToken(this@NewLoginActivity, data.accessToken)
                showDialogFragment("show_loading")
                performLogin("sysato")
            }
        }

        override fun onCancel() {
            if (!isFinishing) {
                setResult(1012, intent)
                finishWithCancel()
            }
        }

        override fun onDismiss() {
        }
    }

    private val loginResultHandler = ResponseCallback { response ->
        handleThirdPartyLoginResult(response)
    }

    private val registerResultHandler = ResponseCallback { response ->
        handleRegisterResult(response)
    }

    private fun isAccountInputValid(account: String?, password: String?): Boolean {
        if (account.isNullOrEmpty()) {
            ToastUtils.u(getString(LoginR.string.login_account_empty))
            return false
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.u(getString(LoginR.string.login_password_empty))
            return false
        }
        return true
    }

    private fun isRegistrationInputValid(account: String?, password: String?, nickname: String?, agree: Boolean): Boolean {
        if (account.isNullOrEmpty()) {
            ToastUtils.u(getString(LoginR.string.register_account_empty))
            return false
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.u(getString(LoginR.string.register_password_empty))
            return false
        }
        if (password.length < 6) {
            ToastUtils.u(getString(FastLoginR.string.password_too_short))
            return false
        }
        if (!agree) {
            ToastUtils.u(getString(LoginR.string.register_agreement_unchecked))
            return false
        }
        if (nickname.isNullOrEmpty()) {
            ToastUtils.u(getString(LoginR.string.register_nickname_empty))
            return false
        }
        return true
    }

    private fun performLogin(loginType: String?) {
        val nameType = UserPrefs.getNameType(this)
        AccountApi.fetchUserInfo(nameType, loginType, ResponseCallback { response -> handleLoginResult(loginType, response) })
    }

    private fun handleLoginResult(loginType: String?, response: WebResponse?) {
        dismissDialogFragment("show_loading")

        val result = response?.data
        if (response == null || result == null) {
            ToastUtils.u(getString(LoginR.string.login_failed))
            return
        }

        if (result is LoginResult) {
            if (result.isSuccess() && result.user != null) {
                UserSession.getInstance().clearLoginState(this)
                UserSession.getInstance().saveUser(this, result.user)

                EventCenter.getDefault().post(LoginEvent())
                PurchaseFlow.refresh()
                UserDataSync.reload()
                AccountApi.onLoggedIn(applicationContext)
                FavoriteSyncTask.sync()
                DormeNixSync.sync { sendLoginHistorySyncBroadcast() }
                ToastUtils.u(getString(LoginR.string.login_success))
                PushMessageManager.register(this)

                if (UserPrefs.getNameType(this) == RequestCodes.NAME_TYPE_INITIAL) {
                    UserPrefs.setNameType(this, RequestCodes.NAME_TYPE_LOGGED_IN)
                }
                if (!TextUtils.isEmpty(loginType)) {
                    ShareTrackerHub.trackLogin(this, loginType!!, result.user.id)
                }

                val eventName = when (loginType) {
                    "sysato" -> "Lanterna"
                    "normal" -> "Account"
                    "facebook" -> "Facebook"
                    "google" -> "Google"
                    else -> throw IllegalArgumentException("Un handle type $loginType")
                }

                AnalyticsEvents.logLogin(eventName)

                PushApi.update()
                LoginNotifier.notifyLogin()

                waitingForAccountLogin = false
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(ResR.anim.activity_close_enter, ResR.anim.activity_close_exit)
            } else {
                UserSession.getInstance().logout(this)
                PurchaseFlow.refresh()
                UserDataSync.reload()
                ToastUtils.u(result.message)
            }
        } else {
            ToastUtils.u(getString(LoginR.string.login_failed))
        }

        if (waitingForAccountLogin) {
            AccountSdk.authorize(this@NewLoginActivity, accountLoginListener)
        } else {
            waitingForAccountLogin = false
        }
    }

    private fun sendLoginHistorySyncBroadcast() {
        val localManager = LocalBroadcast.getInstance(this)
        val intent = Intent("broadcast_action_login_history_sync_finish")
        localManager.sendBroadcast(intent)
    }

    private fun initLoginView() {
        val loginStatus = intent.getStringExtra("login_status") ?: "true"
        val isThreeLogin = loginStatus.toBoolean()

        if (isThreeLogin) {
            binding.loginView.setInitStatus(LoginView.LoginMode.LOGIN_BY_THREE)
        } else {
            binding.loginView.setInitStatus(LoginView.LoginMode.LOGIN_BY_ACCOUNT)
        }
    }

    private fun setupLoginListeners() {
        binding.loginView.setLoginAndRegisterClickListener(object : LoginView.LoginListener {

            override fun onFacebookLogin() {
                ThirdPartyRouter.login("SERVICE_ROUTER_FB", this@NewLoginActivity, facebookLoginListener)
            }

            override fun onGoogleLogin() {
                ThirdPartyRouter.login("SERVICE_ROUTER_GP", this@NewLoginActivity, googleLoginListener)
            }

            override fun login(account: String?, password: String?) {
                if (isAccountInputValid(account, password)) {
                    KeyboardUtils.hideKeyboard(this@NewLoginActivity, binding.loginView)
                    showDialogFragment("show_loading")
                    AccountApi.login(account, password, loginResultHandler)
                }
            }

            override fun signUp(account: String?, password: String?, nickname: String?, agree: Boolean) {
                if (isRegistrationInputValid(account, password, nickname, agree)) {
                    KeyboardUtils.hideKeyboard(this@NewLoginActivity, binding.loginView)
                    showDialogFragment("show_loading")
                    AccountApi.register(account, password, nickname, registerResultHandler)
                }
            }
        })
    }

    private fun setupImmersionBar() {
        ImmersionBar.t0(this)
            .p0()
            .m0(true)
            .H()
    }

    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.r(true)
            actionBar.t(false)
            actionBar.s(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        initLoginView()
        setupImmersionBar()
        setupActionBar()
        setupLoginListeners()
        setupBaseViews()

        if (!LanguageUtils.skipAccountAuthorize()) {
            AccountSdk.authorize(this, accountLoginListener)
        }

        lifecycle.a(PageStatObserver(this, "36"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (!binding.loginView.switchToThreeLogin()) {
                goBack()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleThirdPartyLoginResult(response: WebResponse?) {
        val result = response?.data
        if (response == null || result == null) {
            dismissDialogFragment("show_loading")
            ToastUtils.u(getString(LoginR.string.login_failed))
            return
        }

        if (result is ThirdPartyLoginResult) {
            val loginType = response.params?.getString("type")
            if (result.isSuccess()) {
                if (result.userInfo != null) {
                    UserSession.getInstance().saveAccessToken(this, result.token)
                    performLogin(loginType)
                    if (result.isNewUser == true) {
                        val eventName = when (loginType) {
                            "facebook" -> "Facebook"
                            "google" -> "Google"
                            else -> throw IllegalArgumentException("Un handle type: $loginType")
                        }
                        AnalyticsEvents.logRegister(eventName)
                    }
                } else {
                    dismissDialogFragment("show_loading")
                    ToastUtils.u(result.message)
                }
            } else {
                dismissDialogFragment("show_loading")
                ToastUtils.u(result.message)
            }
        } else {
            dismissDialogFragment("show_loading")
            ToastUtils.u(getString(LoginR.string.login_failed))
        }
    }

    private fun handleRegisterResult(response: WebResponse?) {
        val result = response?.data
        if (response == null || result == null) {
            dismissDialogFragment("show_loading")
            ToastUtils.u(getString(LoginR.string.register_failed))
            return
        }

        if (result is RegisterResult) {
            if (result.isSuccess()) {
                if (result.user != null) {
                    UserSession.getInstance().saveAccessToken(this, result.token)
                    performLogin("normal")
                    ShareTrackerHub.trackRegister(this, "normal", result.user.id)
                    AnalyticsEvents.logRegister("Register")
                } else {
                    dismissDialogFragment("show_loading")
                    ToastUtils.u(result.message)
                }
            } else {
                dismissDialogFragment("show_loading")
                ToastUtils.u(result.message)
            }
        } else {
            dismissDialogFragment("show_loading")
            ToastUtils.u(getString(LoginR.string.register_failed))
        }
    }

    private fun finishWithCancel() {
        super.goBack()
    }

    override fun createDialogFragment(tag: String?): Fragment {
        val fragment: Fragment

        if ("show_loading" == tag) {
            val loadingDialog = LoadingDialogFragment()
            loadingDialog.setCancelable(false)
            fragment = loadingDialog
        } else {
            fragment = super.createDialogFragment(tag)!!
        }

        return fragment
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (binding.loginView.switchToThreeLogin()) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyboardUtils.handleTouch(this, ev, null)
        return super.dispatchTouchEvent(ev)
    }

    override fun getTitle2(): String {
        return SpmReporter.buildMainSpm("login.0.0")
    }
}
