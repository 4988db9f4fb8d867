/*
 * Shows a full-screen sign-in sheet that offers Facebook or Google login through ThirdPartyRouter,
 * or a full login screen, and reports the outcome to a ValueListener with the stored request code.
 * A provider button starts the provider login. On success, the matching handleThirdPartyAccount
 * shows a non-cancelable loading fragment and calls AccountApi with loginResultListener. That
 * listener first receives the third-party login reply, stores the access token and asks for the
 * user profile. The profile reply then saves the session, clears caches, starts syncs, dismisses
 * the sheet and calls onCountChanged. The failure and cancel paths call onPriceChanged instead,
 * and requestCode and loginCallback are rebuilt from the arguments when the system recreates the
 * fragment.
 */
package com.sysato.comic.layouts.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.RequestCodes
import app.account.AccountApi
import app.account2.LoginResponse
import app.account2.ProfileResponse
import app.account2.UserSession
import app.analytics.ShareTrackerHub
import app.comic.PurchaseFlow
import app.comic.util2.AnalyticsEvents
import app.comic.util2.ClickThrottle
import app.comic.util2.SpmReporter
import app.context.AppContext
import app.dormenix.DormeNixSync
import app.dormenix.FavoriteSyncTask
import app.dormenix.ComicCache
import app.dialog4.CancelableDialogFragment
import app.dialog4.ValueListener
import app.api.AppRouter
import com.sysato.comic.apps.NewLoginActivity
import event.LoginSuccessEvent
import app.font.FontLanguage
import app.font.LanguageUtils
import app.push.PushMessageManager
import app.session.RemoteConfigManager
import app.ui.login.LoginOptionsBinding
import app.user.UserPrefs
import callback.ResultCallback
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.BaseDialogActivity
import com.bravovio.comic.base.fastlogin.R
import com.bravovio.thirdparty.ThirdPartyAccount
import com.bravovio.thirdparty.ThirdPartyRouter
import com.bravovio.web.ResponseCallback
import com.bravovio.web.WebResponse
import org.greenrobot.eventbus.EventBus
import extras.PageSource
import notifier.LoginNotifier
import push.PushApi

class GpFastLoginDialogFragment : DialogFragment(), PageSource {

    companion object {
        /**
         * The request code goes into the arguments so it survives recreation, while the listener
         * is only held in a field; onCreate decides later whether the listener can be restored.
         */
        fun newInstance(loginCallback: ValueListener?, requestCode: Int): GpFastLoginDialogFragment {
            val fragment = GpFastLoginDialogFragment()
            val bundle = Bundle()
            bundle.putInt("login_request_code", requestCode)
            fragment.arguments = bundle
            fragment.loginCallback = loginCallback
            fragment.requestCode = requestCode
            return fragment
        }
    }


    /**
     * Non-null only from onCreateView until onDestroyView; reading binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: LoginOptionsBinding? = null

    private val binding: LoginOptionsBinding
        get() = _binding!!

    /**
     * Every outcome path passes the field requestCode: onCountChanged after a completed login,
     * onPriceChanged after a cancel or failure.
     */
    private var loginCallback: ValueListener? = null

    override fun getSpmId(): String = SpmReporter.buildMainSpm("fast_login.0.0")

    /**
     * This default is used only when the arguments lack "login_request_code".
     */
    private var requestCode: Int = 1000



    /**
     * The parameter shadows the field, so the listener receives this.requestCode, the code given
     * to newInstance, and not the activity request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9999 is the code used when hintText opens NewLoginActivity. Only RESULT_OK closes the
        // sheet there, so a cancelled full login leaves the sheet open.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                dismissAllowingStateLoss()
                loginCallback?.onCountChanged(this.requestCode)
            }
        } else {
            // Any other request code closes the sheet and is reported as a cancel.
            dismissAllowingStateLoss()
            loginCallback?.onPriceChanged(this.requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because the style must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FastLoginStyle)
        // A sheet made again by the system keeps only its arguments: the request code comes from
        // them, and the listener comes back when it was the host that asked for the sheet.
        val host = parentFragment ?: activity
        arguments?.let { args ->
            requestCode = args.getInt("login_request_code", requestCode)
            if (savedInstanceState == null) {
                // Records whether the caller passed the host itself as listener, compared by
                // identity, so the flag travels in the arguments.
                args.putBoolean("login_host_listens", loginCallback === host)
            } else if (args.getBoolean("login_host_listens")) {
                // If the host does not implement ValueListener, the listener stays null after
                // recreation and no outcome is reported.
                loginCallback = host as? ValueListener
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requested before the view is returned, because a window feature cannot be requested
        // after the dialog content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        // make dialog being full screen
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Reassigning the attributes is what applies the MATCH_PARENT width and height to the
        // window.
        window?.attributes = lp
        // attachToParent is false because the dialog attaches the returned root itself.
        _binding = LoginOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The email icon depends on language and orientation. For example, EN in landscape uses
        // fast_login_drawable_2 and ZH in portrait uses fast_login_drawable_3. Other languages
        // keep the layout's own image.
        activity?.applicationContext?.resources?.configuration?.let { configuration ->
            when (LanguageUtils.currentLanguage) {
                FontLanguage.ZH -> {
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        binding.emailIcon.setImageResource(R.drawable.fast_login_drawable_4)
                    } else {
                        binding.emailIcon.setImageResource(R.drawable.fast_login_drawable_3)
                    }
                }
                FontLanguage.EN -> {
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        binding.emailIcon.setImageResource(R.drawable.fast_login_drawable_2)
                    } else {
                        binding.emailIcon.setImageResource(R.drawable.fast_login_drawable_1)
                    }
                }
                else -> {

                }
            }
        }

        binding.middleDivider.setOnClickListener {
            // Taps that ClickThrottle counts as rapid are dropped, so one burst of taps starts
            // only one provider login.
            if (ClickThrottle.isRapidClick()) {
                return@setOnClickListener
            }
            SpmReporter.reportClick(
                "fast_login.thirdparty.fb"
            )
            // The result arrives in facebookLoginListener, whose onSuccess leads into
            // loginResultListener.
            ThirdPartyRouter.login("SERVICE_ROUTER_FB", activity, facebookLoginListener)
        }
        binding.bottomDivider.setOnClickListener {
            if (ClickThrottle.isRapidClick()) {
                return@setOnClickListener
            }
            SpmReporter.reportClick(
                "fast_login.thirdparty.google"
            )
            // Same flow as the Facebook button, but through googleLoginListener and
            // AccountApi.loginWithGoogle.
            ThirdPartyRouter.login("SERVICE_ROUTER_GP", activity, googleLoginListener)
        }

        binding.hintText.setOnClickListener {
            // This button has no rapid-click guard. It is started from the fragment so the result
            // with code 9999 comes back to this fragment's onActivityResult.
            startActivityForResult(Intent(context, NewLoginActivity::class.java).putExtra("login_status", "false"), 9999)

            SpmReporter.reportClick(
                "fast_login.other.0"
            )
        }

        binding.logoImage.setOnClickListener {
            // Acts as the cancel control: it closes the sheet and reports onPriceChanged.
            dismissAllowingStateLoss()
            loginCallback?.onPriceChanged(this.requestCode)

            SpmReporter.reportClick(
                "fast_login.cancel.0"
            )
        }
    }

    /**
     * Works only when the host is a BaseDialogActivity, because the loading fragment lives in that
     * activity's fragment manager. It commits only when a fragment with the tag exists.
     */
    private fun removeFragmentByTag(tag: String) {
        val activity = activity
        if (activity is BaseDialogActivity) {
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            val oldFragment: Fragment? = fragmentManager.findFragmentByTag(tag)
            if (oldFragment != null) {
                transaction.remove(oldFragment)
                transaction.commit()
            }
        }
    }

    /**
     * "show_loading" is the only tag handled; any other tag throws. The loading dialog is not
     * cancelable, so the user cannot close it while a request is pending.
     */
    private fun createFragmentForTag(tag: String): Fragment? {
        when (tag) {
            "show_loading" -> {
                val fragment = CancelableDialogFragment()
                fragment.isCancelable = false
                return fragment
            }
            else -> {
                throw RuntimeException("Un handle tag")
            }
        }
    }

    private fun showFragment(tag: String) {
        replaceFragment(tag, createFragmentForTag(tag))
    }

    /**
     * Any fragment already under the same tag is removed in the same transaction, so at most one
     * loading fragment exists. The transaction is committed only when a new fragment is added.
     */
    private fun replaceFragment(tag: String, fragment: Fragment?) {
        val activity = activity
        if (activity is BaseDialogActivity) {
            val fragmentManager = activity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            val oldFragment: Fragment? = fragmentManager.findFragmentByTag(tag)
            if (oldFragment != null) {
                transaction.remove(oldFragment)
            }

            if (fragment != null) {
                transaction.add(fragment, tag)
                transaction.commit()
            }
        }

    }

    /**
     * Handles two replies in turn: REQUEST_THIRD_PARTY_LOGIN from the provider login and
     * REQUEST_USER_PROFILE from refreshLoginWithType. The isAdded check drops replies that arrive
     * after the fragment has left its host.
     */
    private val loginResultListener = object : ResponseCallback {
        override fun onResponse(response: WebResponse?) {
            if (!isAdded) return
            if (response != null && context != null) {
                val requestCode = response.requestCode
                if (RequestCodes.REQUEST_THIRD_PARTY_LOGIN == requestCode) {
                    val data = response.data
                    if (data != null) {
                        val loginResponse = data as LoginResponse
                        val loginData = loginResponse.data
                        // The "type" extra is expected to be "facebook" or "google"; the mappings
                        // below throw for any other value.
                        val loginType: String? = response.extras.getString("type")
                        if (loginResponse.isSuccess && loginData != null) {
                            // The token is stored before the profile request is issued. The
                            // loading fragment stays up until the profile reply arrives.
                            UserSession.getInstance()
                                .setAccessToken(AppContext.getApplication(), loginResponse.accessToken)

                            // Passing this same listener routes the profile reply back into this
                            // onResponse.
                            AccountApi.refreshLoginWithType(
                                UserPrefs.getIsNewUser(AppContext.getApplication()),
                                loginType,
                                this
                            )

                            val isNewUser = loginResponse.isRegister
                            // isRegister may be null; the sign-up event is logged only when it is
                            // true.
                            if (isNewUser != null) {
                                if (isNewUser) {
                                    val type = if ("facebook" == loginType) {
                                        "Facebook"
                                    } else if ("google" == loginType) {
                                        "Google"
                                    } else {
                                        throw IllegalArgumentException("Un handle type: $loginType")
                                    }
                                    AnalyticsEvents.logSignUp(type)
                                }
                            }
                            PushApi.registerFcmToken()
                        } else {
                            // Login rejected: the loading fragment is dropped, the server message
                            // is shown and a cancel is reported, but the sheet stays open so the
                            // user can try again.
                            removeFragmentByTag("show_loading")
                            if (context != null) {
                                ToastUtils.showShort(loginResponse.message)
                            }
                            loginCallback?.onPriceChanged(this@GpFastLoginDialogFragment.requestCode)
                        }
                    } else {
                        // No reply body: same handling as a rejection, with the generic
                        // login_failed text.
                        removeFragmentByTag("show_loading")
                        if (context != null) {
                            ToastUtils.showShort(getString(com.sysato.comic.login.gp.R.string.login_failed))
                        }
                        loginCallback?.onPriceChanged(this@GpFastLoginDialogFragment.requestCode)
                    }
                } else if (RequestCodes.REQUEST_USER_PROFILE == requestCode) {
                    // The loading fragment is removed first, whatever the outcome of the profile
                    // request.
                    removeFragmentByTag("show_loading")
                    val data = response.data
                    if (data != null) {
                        val profileResponse = data as ProfileResponse
                        val profile = profileResponse.data
                        val loginType = response.extras.getString("type")
                        if (profileResponse.isSuccess && profile != null) {
                            // The old cover and image are cleared before the new profile is saved.
                            // Purchase sessions and the comic cache are then emptied, so nothing
                            // from a previous account remains before LoginSuccessEvent is posted.
                            UserSession.getInstance().clearCoverAndImage(AppContext.getApplication())
                            UserSession.getInstance()
                                .setProfile(AppContext.getApplication(), profile)
                            PurchaseFlow.clearSessions()
                            ComicCache.clearAll()
                            EventBus.getDefault().post(LoginSuccessEvent())

                            AccountApi.syncLocalAccount(AppContext.getApplication())

                            FavoriteSyncTask.requestSync()
                            // The broadcast is sent only when DormeNix history sync finishes, not
                            // right away.
                            DormeNixSync.startSyncWithListener {
                                val intent = Intent("broadcast_action_login_history_sync_finish")
                                LocalBroadcastManager.getInstance(AppContext.getApplication())
                                    .sendBroadcast(intent)
                            }
                            if (context != null) {
                                ToastUtils.showShort(getString(com.sysato.comic.login.gp.R.string.login_success))
                            }
                            PushMessageManager.clearAllPushMessages(AppContext.getApplication())
                            val isNewUser =
                                UserPrefs.getIsNewUser(AppContext.getApplication())
                            // Only the pending state moves to done; any other stored value is left
                            // as it is.
                            if (isNewUser == RequestCodes.IS_NEW_USER_PENDING) {
                                UserPrefs.setIsNewUser(
                                    AppContext.getApplication(),
                                    RequestCodes.IS_NEW_USER_DONE
                                )
                            }
                            // Tracking is skipped when the type is null or empty.
                            if (!TextUtils.isEmpty(loginType)) {
                                ShareTrackerHub.trackLogin(
                                    AppContext.getApplication(),
                                    loginType,
                                    profile.userId
                                )
                            }
                            // As in the sign-up mapping, any other type throws here, before the
                            // sheet is dismissed.
                            val t: String = if ("facebook" == loginType) {
                                "Facebook"
                            } else if ("google" == loginType) {
                                "Google"
                            } else {
                                throw IllegalArgumentException("Un handle type $loginType")
                            }
                            AnalyticsEvents.logLogin(t)

                            LoginNotifier.notifyLogin()

                            dismissAllowingStateLoss()
                            // Success is reported only after the sheet is dismissed.
                            loginCallback?.onCountChanged(this@GpFastLoginDialogFragment.requestCode)
                        } else if ("error" == profileResponse.status) {
                            // Only error code -1001 clears the stored session, purchase sessions
                            // and comic cache and shows the message. Every "error" status reports
                            // a cancel.
                            if (-1001 == profileResponse.errorCode) {
                                UserSession.getInstance().clear(AppContext.getApplication())
                                PurchaseFlow.clearSessions()
                                ComicCache.clearAll()
                                ToastUtils.showShort(profileResponse.message)
                            }
                            loginCallback?.onPriceChanged(this@GpFastLoginDialogFragment.requestCode)
                        } else {
                            // Any other unsuccessful status shows the server message and reports a
                            // cancel. As in all the profile failure branches, the sheet stays
                            // open.
                            ToastUtils.showShort(profileResponse.message)
                            loginCallback?.onPriceChanged(this@GpFastLoginDialogFragment.requestCode)
                        }
                    } else {
                        loginCallback?.onPriceChanged(this@GpFastLoginDialogFragment.requestCode)
                    }
                }
            }
        }
    }

    private val googleLoginListener = object : ResultCallback {
        // The generic data is cast to ThirdPartyAccount; a null value passes through and is
        // ignored in handleThirdPartyAccount.
        override fun <T> onSuccess(data: T, ext: Bundle) {
            handleThirdPartyAccount(data as ThirdPartyAccount?, ext)
        }

        override fun onError(code: Int, msg: String?, ext: Bundle) {
            // Nothing is shown once the fragment has no context. An empty message falls back to
            // third_party_login_failed.
            if (context != null) {
                ToastUtils.showShort(
                        if (TextUtils.isEmpty(msg)) {
                            getString(R.string.third_party_login_failed)
                        } else {
                            msg
                        }
                )

                // The follow-up dialog appears only when remote config enables it for Google. Its
                // show, OK and cancel reports share one bundle with type "google", and OK opens
                // the full login through AppRouter.
                if (RemoteConfigManager.isGoogleLoginFailedDialogEnabled()) {
                    val reportBundle = Bundle().apply {
                        putString("type", "google")
                    }

                    SpmReporter.reportEvent(
                            "fast_login.thirdparty_failed_dialog.show", reportBundle
                    )
                    AlertDialog.Builder(context)
                            .setTitle(com.bravovio.comic.base.res.R.string.dialog_title_tips)
                            .setMessage(getString(com.sysato.comic.login.gp.R.string.login_failed_dialog_message))
                            .setPositiveButton(getString(com.sysato.comic.login.gp.R.string.login_failed_dialog_ok)) { dialog: DialogInterface?, which: Int ->
                                SpmReporter.reportClick(
                                        "fast_login.thirdparty_failed_dialog.ok",
                                        reportBundle
                                )
                                AppRouter.openLogin(context)
                            }
                            .setNegativeButton(com.bravovio.comic.base.res.R.string.cancel) { dialog, which ->
                                SpmReporter.reportClick(
                                        "fast_login.thirdparty_failed_dialog.cancel",
                                        reportBundle
                                )
                            }
                            .create().show()
                }
            }
        }

        private fun handleThirdPartyAccount(data: ThirdPartyAccount?, ext: Bundle?) {
            // A missing account does nothing: no loading is shown and no outcome is reported.
            if (!isAdded) return
            if (data != null) {
                showFragment("show_loading")
                // The reply goes to loginResultListener, where the REQUEST_THIRD_PARTY_LOGIN
                // branch picks it up.
                AccountApi.loginWithGoogle(data.uid, data.name, data.profileUrl, data.email, data.token, loginResultListener)
            }
        }
    }

    /**
     * Mirrors googleLoginListener, but the failure dialog uses its own remote-config flag and
     * "facebook" as the reported type.
     */
    private val facebookLoginListener = object : ResultCallback {
        override fun <T> onSuccess(data: T, ext: Bundle) {
            handleThirdPartyAccount(data as ThirdPartyAccount?, ext)
        }

        override fun onError(code: Int, msg: String?, ext: Bundle) {
            if (context != null) {
                ToastUtils.showShort(
                        if (TextUtils.isEmpty(msg)) {
                            getString(R.string.third_party_login_failed)
                        } else {
                            msg
                        }
                )
                if (RemoteConfigManager.isFacebookLoginFailedDialogEnabled()) {
                    val reportBundle = Bundle().apply {
                        putString("type", "facebook")
                    }

                    SpmReporter.reportEvent("fast_login.thirdparty_failed_dialog.show", reportBundle)
                    AlertDialog.Builder(context)
                            .setTitle(com.bravovio.comic.base.res.R.string.dialog_title_tips)
                            .setMessage(getString(com.sysato.comic.login.gp.R.string.login_failed_dialog_message))
                            .setPositiveButton(getString(com.sysato.comic.login.gp.R.string.login_failed_dialog_ok)) { dialog: DialogInterface?, which: Int ->
                                SpmReporter.reportClick(
                                        "fast_login.thirdparty_failed_dialog.ok",
                                        reportBundle
                                )
                                AppRouter.openLogin(context)
                            }
                            .setNegativeButton(com.bravovio.comic.base.res.R.string.cancel) { dialog, which ->
                                SpmReporter.reportClick(
                                        "fast_login.thirdparty_failed_dialog.cancel",
                                        reportBundle
                                )
                            }
                            .create().show()
                }
            }
        }

        private fun handleThirdPartyAccount(data: ThirdPartyAccount?, ext: Bundle?) {
            if (!isAdded) return
            if (data != null) {
                showFragment("show_loading")
                // Unlike the Google call, this also passes expireAt, and the order is token,
                // expireAt, email.
                AccountApi.loginWithFacebook(data.uid, data.name, data.profileUrl, data.token, data.expireAt, data.email, loginResultListener)
            }
        }
    }
}
