/*
 * Login screen that signs a user in through the account SDK, Google, Facebook or account and
 * password, and can also register a new account. Every path first stores an access token in
 * UserSession and then calls performLogin, which fetches the profile. handleLoginResult then saves
 * that profile, clears caches, starts syncs, reports analytics and finishes with RESULT_OK. A
 * shared "show_loading" dialog is shown before each request and dismissed by whichever handler
 * ends the chain. waitingForAccountLogin marks logins started from the account SDK, so that a
 * failed profile fetch reopens the SDK authorization.
 */
package com.sysato.comic.apps

import app.account.AccountApi
import com.bravovio.account.model.ApiUsersAuthorizationResult
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import app.dialog4.CancelableDialogFragment
import org.greenrobot.eventbus.EventBus
import event.LoginSuccessEvent
import keyboard.KeyboardUtils
import app.font.LanguageUtils
import app.push.PushMessageManager
import notifier.LoginNotifier
import com.sysato.comic.page.lifecycle.PageObserver
import app.comic.PurchaseFlow
import push.PushApi
import app.session.RemoteConfigManager
import app.analytics.ShareTrackerHub
import extras.PageSource
import app.comic.util2.AnalyticsEvents
import app.comic.util2.SpmReporter
import app.dormenix.ComicCache
import app.dormenix.DormeNixSync
import app.dormenix.FavoriteSyncTask
import app.account2.LoginResponse
import app.account2.ProfileResponse
import app.account2.UserSession
import app.user.UserPrefs
import com.sysato.comic.login.gp.R as LoginR
import com.bravovio.comic.base.fastlogin.R as FastLoginR
import com.bravovio.comic.base.res.R as ResR

/**
 * Registers itself with a PageObserver under page id "36" in onCreate and supplies its spm id
 * through getSpmId.
 */
class NewLoginActivity : FloatButtonBaseActivity(), PageSource {

    /**
     * Inflated in onCreate before any listener is attached, so every callback below can use it.
     */
    private lateinit var binding: LoginActivityBinding

    // Set while a login started from the account SDK is in progress; a failed login re-opens the SDK
    private var waitingForAccountLogin = false

    /**
     * Google sign-in callback: a returned account is sent to loginWithGoogle, and the server reply
     * goes to handleThirdPartyLoginResult through loginResultHandler.
     */
    private val googleLoginListener: ResultCallback = object : ResultCallback {

        override fun <T> onSuccess(`object`: T, args: Bundle) {
            onThirdPartyAccount(`object` as ThirdPartyAccount?, args)
        }

        override fun onError(errorCode: Int, errorMessage: String?, args: Bundle) {
            // Unlike the Facebook listener, both the toast and the dialog are skipped once the
            // activity is finishing.
            if (!isFinishing) {
                ToastUtils.showShort(if (errorMessage.isNullOrEmpty()) getString(FastLoginR.string.third_party_login_failed) else errorMessage)
                // The failure dialog appears only when remote config enables it for Google.
                if (RemoteConfigManager.isGoogleLoginFailedDialogEnabled()) {
                    // The same "type" bundle tags the dialog's show event and both button clicks,
                    // so the three reports can be matched.
                    val additional = Bundle().apply {
                        putString("type", "google")
                    }
                    SpmReporter.reportEvent("login.thirdparty_failed_dialog.show", additional)
                    AlertDialog.Builder(this@NewLoginActivity)
                        .setTitle(ResR.string.dialog_title_tips)
                        .setMessage(getString(LoginR.string.login_failed_dialog_message))
                        .setPositiveButton(getString(LoginR.string.login_failed_dialog_ok)) { dialog, which ->
                            SpmReporter.reportClick("login.thirdparty_failed_dialog.ok", additional)
                            // The OK button moves the user to the account and password form as a
                            // fallback.
                            binding.loginView.switchToAccountLogin(true)
                        }
                        .setNegativeButton(ResR.string.cancel) { dialog, which ->
                            SpmReporter.reportClick("login.thirdparty_failed_dialog.cancel", additional)
                        }
                        .create().show()
                }
            }
        }

        // A null account is treated as a provider failure and sent to onError with code -1, so the
        // user sees the same toast and dialog.
        private fun onThirdPartyAccount(caption: ThirdPartyAccount?, extras: Bundle) {
            if (!isFinishing) {
                if (caption != null) {
                    // Stays visible until handleThirdPartyLoginResult fails or handleLoginResult
                    // finishes the profile fetch.
                    showDialog("show_loading")
                    AccountApi.loginWithGoogle(caption.uid, caption.name, caption.profileUrl, caption.email, caption.token, loginResultHandler)
                } else {
                    onError(-1, "userInfo == null")
                }
            }
        }
    }

    /**
     * Facebook sign-in callback; it mirrors the Google one but also forwards the token expiry to
     * the server.
     */
    private val facebookLoginListener: ResultCallback = object : ResultCallback {

        override fun <T> onSuccess(`object`: T, args: Bundle) {
            onThirdPartyAccount(`object` as ThirdPartyAccount?, args)
        }

        override fun onError(errorCode: Int, errorMessage: String?, args: Bundle) {
            // Falls back to the generic third-party failure text when the provider's message is
            // null or empty.
            ToastUtils.showShort(errorMessage.let { if (it.isNullOrEmpty()) getString(FastLoginR.string.third_party_login_failed) else it })
            // The dialog needs both a running activity and the Facebook remote-config flag.
            if (!isFinishing && RemoteConfigManager.isFacebookLoginFailedDialogEnabled()) {
                val additional = Bundle().apply {
                    putString("type", "facebook")
                }
                SpmReporter.reportEvent("login.thirdparty_failed_dialog.show", additional)
                AlertDialog.Builder(this@NewLoginActivity)
                    .setTitle(ResR.string.dialog_title_tips)
                    .setMessage(getString(LoginR.string.login_failed_dialog_message))
                    .setPositiveButton(getString(LoginR.string.login_failed_dialog_ok)) { dialog, which ->
                        SpmReporter.reportClick("login.thirdparty_failed_dialog.ok", additional)
                        binding.loginView.switchToAccountLogin(true)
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
                    showDialog("show_loading")
                    // The argument order differs from loginWithGoogle: token and expireAt come
                    // before email.
                    AccountApi.loginWithFacebook(caption.uid, caption.name, caption.profileUrl, caption.token, caption.expireAt, caption.email, loginResultHandler)
                } else {
                    onError(-1, "userInfo == null")
                }
            }
        }
    }

    /**
     * Receives the account SDK's authorization result.
     */
    private val accountLoginListener = object : AccountSdk.AuthorizeListener {

        override fun onResult(data: ApiUsersAuthorizationResult.AccountInfo) {
            if (!isFinishing) {
                // Set before the request, so that a failed profile fetch in handleLoginResult
                // reopens the SDK instead of leaving the local form.
                waitingForAccountLogin = true
                // The SDK token goes into the session before the profile fetch, as the server
                // token does on the other paths.
                UserSession.getInstance().setAccessToken(this@NewLoginActivity, data.access_token)
                showDialog("show_loading")
                // "sysato" is reported to analytics as "Lanterna".
                performLogin("sysato")
            }
        }

        override fun onCancel() {
            if (!isFinishing) {
                // Cancelling the SDK closes this screen with result code 1012 and the launching
                // intent.
                setResult(1012, intent)
                finishWithCancel()
            }
        }

        override fun onDismiss() {
        }
    }

    /**
     * Used both by account and password login and by Google and Facebook login.
     */
    private val loginResultHandler = ResponseCallback { response ->
        handleThirdPartyLoginResult(response)
    }

    private val registerResultHandler = ResponseCallback { response ->
        handleRegisterResult(response)
    }

    /**
     * Checks the account before the password; the first empty field shows its own toast and
     * returns false.
     */
    private fun isAccountInputValid(account: String?, password: String?): Boolean {
        if (account.isNullOrEmpty()) {
            ToastUtils.showShort(getString(LoginR.string.login_account_empty))
            return false
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.showShort(getString(LoginR.string.login_password_empty))
            return false
        }
        return true
    }

    /**
     * Checks in a fixed order: account, password, password length, agreement, nickname. Only the
     * first failure is toasted. For example, "abc12" (5 characters) fails the length check, while
     * "abc123" passes it.
     */
    private fun isRegistrationInputValid(account: String?, password: String?, nickname: String?, agree: Boolean): Boolean {
        if (account.isNullOrEmpty()) {
            ToastUtils.showShort(getString(LoginR.string.register_account_empty))
            return false
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.showShort(getString(LoginR.string.register_password_empty))
            return false
        }
        if (password.length < 6) {
            ToastUtils.showShort(getString(FastLoginR.string.password_too_short))
            return false
        }
        if (!agree) {
            ToastUtils.showShort(getString(LoginR.string.register_agreement_unchecked))
            return false
        }
        if (nickname.isNullOrEmpty()) {
            ToastUtils.showShort(getString(LoginR.string.register_nickname_empty))
            return false
        }
        return true
    }

    /**
     * Passes the stored new-user state to the profile fetch, and keeps loginType so
     * handleLoginResult can pick the analytics name.
     */
    private fun performLogin(loginType: String?) {
        val nameType = UserPrefs.getIsNewUser(this)
        AccountApi.fetchUserInfo(nameType, loginType, ResponseCallback { response -> handleLoginResult(loginType, response) })
    }

    private fun handleLoginResult(loginType: String?, response: WebResponse?) {
        // Dismissed first, so every outcome below clears the spinner.
        dismissDialog("show_loading")

        val result = response?.data
        if (response == null || result == null) {
            ToastUtils.showShort(getString(LoginR.string.login_failed))
            return
        }

        // Data of any type other than ProfileResponse counts as a failed login.
        if (result is ProfileResponse) {
            if (result.isSuccess() && result.data != null) {
                // Clears the cached cover and image before the new profile is stored.
                UserSession.getInstance().clearCoverAndImage(this)
                UserSession.getInstance().setProfile(this, result.data)

                // Announces the login, then clears purchase sessions and the comic cache, so
                // nothing from a previous user survives before the syncs start.
                EventBus.getDefault().post(LoginSuccessEvent())
                PurchaseFlow.clearSessions()
                ComicCache.clearAll()
                AccountApi.syncLocalAccount(applicationContext)
                FavoriteSyncTask.requestSync()
                // The login-history broadcast is sent only when this sync reports completion.
                DormeNixSync.startSyncWithListener { sendLoginHistorySyncBroadcast() }
                ToastUtils.showShort(getString(LoginR.string.login_success))
                PushMessageManager.clearAllPushMessages(this)

                // Only the pending state moves to done; any other stored value is left as it is.
                if (UserPrefs.getIsNewUser(this) == RequestCodes.IS_NEW_USER_PENDING) {
                    UserPrefs.setIsNewUser(this, RequestCodes.IS_NEW_USER_DONE)
                }
                // This empty check also covers null, which makes the !! below unable to fail.
                if (!TextUtils.isEmpty(loginType)) {
                    ShareTrackerHub.trackLogin(this, loginType!!, result.data.userId)
                }

                // Maps the login type to its analytics name. Any other value, including null,
                // throws here, after the session and caches above have already been updated.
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

                // Cleared so the check at the end of this method does not reopen the SDK after a
                // success.
                waitingForAccountLogin = false
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(ResR.anim.activity_close_enter, ResR.anim.activity_close_exit)
            } else {
                // On a server-side failure the session is wiped and the caches are cleared, so no
                // partial login remains.
                UserSession.getInstance().clear(this)
                PurchaseFlow.clearSessions()
                ComicCache.clearAll()
                ToastUtils.showShort(result.message)
            }
        } else {
            ToastUtils.showShort(getString(LoginR.string.login_failed))
        }

        // After a failed login that came from the SDK, authorization is offered again. After a
        // success, the flag is already false.
        if (waitingForAccountLogin) {
            AccountSdk.authorize(this@NewLoginActivity, accountLoginListener)
        } else {
            waitingForAccountLogin = false
        }
    }

    /**
     * Uses a local broadcast, so only receivers in this app's process hear that the login-history
     * sync has finished.
     */
    private fun sendLoginHistorySyncBroadcast() {
        val localManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent("broadcast_action_login_history_sync_finish")
        localManager.sendBroadcast(intent)
    }

    private fun initLoginView() {
        // A missing extra defaults to "true". Only "true", in any letter case, selects third-party
        // mode: "TRUE" does, "yes" does not.
        val loginStatus = intent.getStringExtra("login_status") ?: "true"
        val isThreeLogin = loginStatus.toBoolean()

        if (isThreeLogin) {
            binding.loginView.setInitStatus(LoginView.LoginMode.LOGIN_BY_THREE)
        } else {
            binding.loginView.setInitStatus(LoginView.LoginMode.LOGIN_BY_ACCOUNT)
        }
    }

    /**
     * Routes the view's four actions. Every request path shows the loading dialog only after its
     * input has passed validation.
     */
    private fun setupLoginListeners() {
        binding.loginView.setLoginAndRegisterClickListener(object : LoginView.LoginListener {

            override fun onFacebookLogin() {
                // The router key picks the provider, and results come back through
                // facebookLoginListener.
                ThirdPartyRouter.login("SERVICE_ROUTER_FB", this@NewLoginActivity, facebookLoginListener)
            }

            override fun onGoogleLogin() {
                ThirdPartyRouter.login("SERVICE_ROUTER_GP", this@NewLoginActivity, googleLoginListener)
            }

            // The view passes password first, but the validator and AccountApi.login take account
            // first.
            override fun login(password: String?, account: String?) {
                if (isAccountInputValid(account, password)) {
                    KeyboardUtils.hideKeyboard(this@NewLoginActivity, binding.loginView)
                    showDialog("show_loading")
                    AccountApi.login(account, password, loginResultHandler)
                }
            }

            override fun signUp(account: String?, password: String?, nickname: String?, agree: Boolean) {
                if (isRegistrationInputValid(account, password, nickname, agree)) {
                    KeyboardUtils.hideKeyboard(this@NewLoginActivity, binding.loginView)
                    showDialog("show_loading")
                    // Registration replies go to handleRegisterResult, which logs the user in as
                    // "normal".
                    AccountApi.register(account, password, nickname, registerResultHandler)
                }
            }
        })
    }

    private fun setupImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Shows only the up arrow; its tap is handled in onOptionsItemSelected.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before setContentView and before any helper below touches
        // binding.
        binding = LoginActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // The toolbar must be set before setupActionBar, otherwise supportActionBar would be null
        // there.
        setSupportActionBar(binding.toolbar)
        initLoginView()
        setupImmersionBar()
        setupActionBar()
        setupLoginListeners()
        initPushLayout()

        // The SDK authorization opens straight away only for the default language; otherwise the
        // local form is all the user sees.
        if (LanguageUtils.isDefaultLanguage) {
            AccountSdk.authorize(this, accountLoginListener)
        }

        lifecycle.addObserver(PageObserver(this, "36"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // A true return means the view changed mode, so the tap is consumed; false closes the
            // screen.
            if (!binding.loginView.switchToThreeLogin()) {
                closeWithAnimation()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On success it stores the server token and chains into performLogin while leaving the loading
     * dialog up; every failure branch dismisses the dialog itself.
     */
    private fun handleThirdPartyLoginResult(response: WebResponse?) {
        val result = response?.data
        if (response == null || result == null) {
            dismissDialog("show_loading")
            ToastUtils.showShort(getString(LoginR.string.login_failed))
            return
        }

        if (result is LoginResponse) {
            // The login type comes back in the response params, not from this activity.
            val loginType = response.params?.getString("type")
            if (result.isSuccess()) {
                if (result.data != null) {
                    UserSession.getInstance().setAccessToken(this, result.accessToken)
                    performLogin(loginType)
                    // A null isRegister is treated as false. Only newly registered accounts log a
                    // sign-up, and any type other than facebook or google throws here.
                    if (result.isRegister == true) {
                        val eventName = when (loginType) {
                            "facebook" -> "Facebook"
                            "google" -> "Google"
                            else -> throw IllegalArgumentException("Un handle type: $loginType")
                        }
                        AnalyticsEvents.logSignUp(eventName)
                    }
                } else {
                    dismissDialog("show_loading")
                    ToastUtils.showShort(result.message)
                }
            } else {
                dismissDialog("show_loading")
                ToastUtils.showShort(result.message)
            }
        } else {
            dismissDialog("show_loading")
            ToastUtils.showShort(getString(LoginR.string.login_failed))
        }
    }

    /**
     * Same shape as handleThirdPartyLoginResult, but the login type is fixed to "normal" and the
     * failure text is the register one.
     */
    private fun handleRegisterResult(response: WebResponse?) {
        val result = response?.data
        if (response == null || result == null) {
            dismissDialog("show_loading")
            ToastUtils.showShort(getString(LoginR.string.register_failed))
            return
        }

        if (result is LoginResponse) {
            if (result.isSuccess()) {
                if (result.data != null) {
                    UserSession.getInstance().setAccessToken(this, result.accessToken)
                    performLogin("normal")
                    ShareTrackerHub.trackRegister(this, "normal", result.data.userId)
                    AnalyticsEvents.logSignUp("Register")
                } else {
                    dismissDialog("show_loading")
                    ToastUtils.showShort(result.message)
                }
            } else {
                dismissDialog("show_loading")
                ToastUtils.showShort(result.message)
            }
        } else {
            dismissDialog("show_loading")
            ToastUtils.showShort(getString(LoginR.string.register_failed))
        }
    }

    private fun finishWithCancel() {
        // Closing goes through the base class's animated close, so a cancel shares its exit
        // animation.
        super.closeWithAnimation()
    }

    /**
     * The loading dialog cannot be cancelled, so back presses and outside taps cannot hide it
     * while a request runs. Other tags go to the base class, and a null from it throws.
     */
    override fun createDialogFragment(tag: String?): Fragment {
        val fragment: Fragment

        if ("show_loading" == tag) {
            val loadingDialog = CancelableDialogFragment()
            loadingDialog.isCancelable = false
            fragment = loadingDialog
        } else {
            fragment = super.createDialogFragment(tag)!!
        }

        return fragment
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // A back press first tries to return the view to third-party mode; only when that
            // returns false does normal back handling run.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (binding.loginView.switchToThreeLogin()) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch is offered to KeyboardUtils first and then dispatched as usual.
        KeyboardUtils.handleTouch(this, ev, null)
        return super.dispatchTouchEvent(ev)
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("login.0.0")
    }
}
