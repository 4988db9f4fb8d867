/*
 * Runs the third-party login screen: a Google or Facebook button first records an analytics event,
 * then checks the agreement box, then asks the router for an account and passes it to
 * LoginThreeViewModel. The fragment-scoped view model publishes a LoginResult; the observer stores
 * the user and token through AccountManager, or shows an error. A loading dialog is shown before
 * the view model call and dismissed by the result handlers under the same tag. The register and
 * account-login buttons only switch the page in the activity-scoped LoginActivityViewModel, which
 * other login pages share.
 */
package media.ake.showfun.main.login.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import lib.report.source.ReportSource
import lib.sdk.router.ActivityResultForwarder
import lib.sdk.router.ThirdPartyAccount
import lib.sdk.router.callback.ResultCallback
import base.common.route.Navigator

import media.ake.showfun.i18n.LANGUAGE
import media.ake.showfun.main.R
import media.ake.showfun.main.login.LoginActivityViewModel
import media.ake.showfun.main.login.fragment.entity.LoginResult
import media.ake.showfun.main.login.fragment.viewmodel.LoginThreeViewModel
import media.ake.showfun.manager.AccountManager

import media.ake.showfun.base.BaseFragment
import app.base.core.converter.UserInfoConverter
import app.shared.core.dialog.LoadingDialogs
import common.lib.core.language.LanguageManager
import app.shared.core.loading.LoadingDialogFragment
import media.ake.showfun.analytics.Analytics
import media.ake.showfun.analytics.Analytics.SpmIdFormatter
import app.shared.core.user.agreement.LoginAgreement
import media.ake.app.main.login.LoginPage
import app.common.base.module.account.login.entity.LoginData

/**
 * Implements ReportSource so analytics can read this page's spm id and the spm id of the page that
 * opened it.
 */
class LoginThirdPartyFragment : BaseFragment(), ReportSource {

    /**
     * Read once, on first use, from the arguments set in newInstance; it is null if the fragment
     * was created without them.
     */
    private val fromSpmid by lazy {
        arguments?.getString("from_spmid")
    }

    /**
     * Both are assigned in initViewModel, so any access before onActivityCreated throws an
     * uninitialized-property error.
     */
    private lateinit var activityViewModel: LoginActivityViewModel
    private lateinit var threeViewModel: LoginThreeViewModel
    /**
     * This getter looks the view up again on every access, so it is valid only while the
     * fragment's view exists; requireView throws otherwise.
     */
    private val agreementCheckBox get() = requireView().findViewById<CheckBox>(R.id.login_agreement_check_box)

    override fun getSpmId() = SpmIdFormatter.format("thirdparty_login.0.0")

    /**
     * The value may be null; bundleOf then stores a null string under the key.
     */
    override fun getReportBundle(): Bundle {
        return bundleOf("from_spmid" to fromSpmid)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_three, container, false)
    }

    /**
     * initViewModel must run before initView, because the click paths end in threeViewModel calls
     * whose results only reach the screen once the observer is attached; viewLifecycleOwner is
     * already available here since onCreateView has returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * As a singleton object it keeps no reference to the fragment, and every change of the box
     * goes straight to LoginAgreement, so the next instance starts with the same state.
     */
    private object AgreementCheckListener : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // record agree state
            LoginAgreement.setAgreed(isChecked)
        }
    }

    fun initViewModel() {
        // Scoped to the activity, so setPage calls here are seen by whatever hosts the login
        // pages.
        activityViewModel = ViewModelProvider(requireActivity())[LoginActivityViewModel::class.java]

        // Scoped to this fragment, so its result LiveData is dropped with the fragment; the
        // observer is bound to the view lifecycle and stops when the view is destroyed.
        threeViewModel = ViewModelProvider(this)[LoginThreeViewModel::class.java]
        threeViewModel.result.observe(viewLifecycleOwner, Observer { result ->
            val loginData: LoginData? = result?.data
            // All three conditions must hold: for example isSuccess true with an empty token falls
            // to the error branch, so no partial account is ever saved.
            if (result?.isSuccess == true && loginData?.userInfo != null && !loginData.token.isNullOrEmpty()) {
                // User info is saved before the token; the non-null assertions rely on the checks
                // in the condition above.
                AccountManager.saveUserInfo(UserInfoConverter.convert(loginData.userInfo!!))
                // save the login token
                AccountManager.login(loginData.token!!)
                showLoginSuccess()
            } else {
                // A null result also lands here, with a null message, so the generic failure text
                // is shown.
                showLoginError(result?.message)
            }
        })
    }

    fun initView() {
        // Starts from the stored agreement state rather than a default, then attaches the listener
        // after isChecked is set.
        agreementCheckBox.run {
            isChecked = LoginAgreement.isAgreed()
            setOnCheckedChangeListener(AgreementCheckListener)
        }

        val agreement = getString(R.string.login_agreement)
        val totalLength = agreement.length
        val language = LanguageManager.getAppLanguage()
        // in Chinese only the last four characters are the link
        val focusStart = when (language) {
            LANGUAGE.SIMPLIFIED_CHINESE, LANGUAGE.TRADITIONAL_CHINESE -> {
                totalLength - 4
            }
            else -> {
                0
            }
        }
        // For example, a 10-character Chinese text gives focusStart 6, so the span covers indexes
        // 6 to 10, the last four characters; in every other language focusStart is 0 and the whole
        // text is clickable and underlined.
        val spannableString = SpannableString(agreement)
        spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Navigator.open(widget.context, "http://www.app.example/web/agreement")
                    }

                    // If the fragment is detached, reading resources would throw, so the early
                    // return keeps the default link color set by super.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        if (context == null) {
                            return
                        }
                        ds.color = resources.getColor(R.color.login_agreement_color)
                    }
                },
                focusStart,
                totalLength,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
                UnderlineSpan(),
                focusStart,
                totalLength,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the text
        // would look like a link but not respond.
        requireView().findViewById<TextView>(R.id.login_agreement).let {
            it.text = spannableString
            it.movementMethod = LinkMovementMethod()
        }
        // Register and account login report an event and switch pages without checking the
        // agreement box.
        requireView().findViewById<View>(R.id.login_by_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.report(
                        SpmIdFormatter.format(
                                "thirdparty_login.go_register.0"
                        ),
                        bundleOf(
                                "from_spmid" to fromSpmid
                        )
                )
                openRegister()
            }
        })
        requireView().findViewById<View>(R.id.login_by_account).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.report(
                        SpmIdFormatter.format(
                                "thirdparty_login.go_user_login.0"
                        ),
                        bundleOf(
                                "from_spmid" to fromSpmid
                        )
                )
                openUserLogin()
            }
        })
        requireView().findViewById<View>(R.id.login_by_google).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.report(
                        SpmIdFormatter.format(
                                "thirdparty_login.google.0"
                        ),
                        bundleOf(
                                "from_spmid" to fromSpmid
                        )
                )
                // Reads the box itself, not LoginAgreement, though the listener keeps the two in
                // step; without agreement only the hint toast is shown and no sign-in starts.
                val isAgree = agreementCheckBox.isChecked
                if (!isAgree) {
                    Toast.makeText(context,
                                   R.string.login_no_agree_agreement_hint, Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                // The string key picks the router service; the callback arrives later, possibly
                // after the fragment has left its activity.
                ActivityResultForwarder.forward("SERVICE_ROUTER_GP", activity,
                                                object : ResultCallback<ThirdPartyAccount?> {
                                                    override fun onSuccess(data: ThirdPartyAccount?, extra: Bundle) {
                                                        activity?.let {
                                                            // A null activity, a finishing activity or missing
                                                            // account data all end the attempt silently, with no
                                                            // toast and no loading dialog.
                                                            if (it.isFinishing || data == null) {
                                                                return
                                                            }
                                                            loginWithGoogle(data)
                                                        }
                                                    }

                                                    override fun onError(code: Int, message: String?, extra: Bundle) {
                                                        activity?.let {
                                                            if (it.isFinishing) {
                                                                return
                                                            }
                                                            // The error code is ignored; an empty or null
                                                            // message falls back to the generic third-party
                                                            // sign-in text.
                                                            if (message.isNullOrEmpty()) {
                                                                Toast.makeText(context,
                                                                               R.string.third_party_sign_in_error,
                                                                               Toast.LENGTH_SHORT)
                                                                        .show()
                                                            } else {
                                                                Toast.makeText(context,
                                                                               message,
                                                                               Toast.LENGTH_SHORT)
                                                                        .show()
                                                            }
                                                        }
                                                    }
                                                }
                )
            }
        })
        // Same flow as the Google button, with the Facebook router key and loginWithFacebook.
        requireView().findViewById<View>(R.id.login_by_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Analytics.report(
                        SpmIdFormatter.format(
                                "thirdparty_login.facebook.0"
                        ),
                        bundleOf(
                                "from_spmid" to fromSpmid
                        )
                )
                val isAgree = agreementCheckBox.isChecked
                if (!isAgree) {
                    Toast.makeText(context, R.string.login_no_agree_agreement_hint, Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                // These callbacks mirror the Google ones, including the silent return when the
                // activity is gone or finishing.
                ActivityResultForwarder.forward("SERVICE_ROUTER_FB", activity,
                                                object : ResultCallback<ThirdPartyAccount?> {
                                                    override fun onSuccess(data: ThirdPartyAccount?, extra: Bundle) {
                                                        activity?.let {
                                                            if (it.isFinishing || data == null) {
                                                                return
                                                            }
                                                            loginWithFacebook(data)
                                                        }
                                                    }

                                                    override fun onError(code: Int, message: String?, extra: Bundle) {
                                                        activity?.let {
                                                            if (it.isFinishing) {
                                                                return
                                                            }
                                                            if (message.isNullOrEmpty()) {
                                                                Toast.makeText(context,
                                                                               R.string.third_party_sign_in_error,
                                                                               Toast.LENGTH_SHORT)
                                                                        .show()
                                                            } else {
                                                                Toast.makeText(context,
                                                                               message,
                                                                               Toast.LENGTH_SHORT)
                                                                        .show()
                                                            }
                                                        }
                                                    }
                                                }
                )
            }
        })
    }

    private fun openUserLogin() {
        // Changing the page in the shared view model is what moves the user away from this screen;
        // nothing here replaces the fragment itself.
        activityViewModel.setPage(LoginPage.AccountPage)
    }

    private fun openRegister() {
        activityViewModel.setPage(LoginPage.RegisterPage)
    }

    private fun loginWithGoogle(data: ThirdPartyAccount) {
        // The dialog stays up until the result observer calls showLoginSuccess or showLoginError,
        // which dismiss it by this same tag.
        LoadingDialogs.show(this,
                            LoadingDialogFragment.newInstance(), "LoadingDialogFragment")
        // The repository's order: account, id, name, avatar, token. Google sends no expiry.
        threeViewModel.loginGoogle(
                data.account,
                data.id,
                data.name,
                data.avatar,
                data.token
        )
    }

    /**
     * Uses the same dialog tag as loginWithGoogle, so either result handler can dismiss it.
     */
    private fun loginWithFacebook(data: ThirdPartyAccount) {
        LoadingDialogs.show(this,
                            LoadingDialogFragment.newInstance(), "LoadingDialogFragment")
        // The repository's order: id, name, avatar, token, expires. Facebook sends no account.
        threeViewModel.loginFacebook(
                data.id,
                data.name,
                data.avatar,
                data.token,
                data.expires
        )
    }

    /**
     * Only closes the dialog and shows a toast; the account was already saved in the observer
     * before this runs.
     */
    private fun showLoginSuccess() {
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        Toast.makeText(context, R.string.login_success_text, Toast.LENGTH_SHORT).show()
    }

    private fun showLoginError(message: String?) {
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        // A server message is shown as given; a null or empty one falls back to the generic login
        // failure string.
        if (message.isNullOrEmpty()) {
            Toast.makeText(context, R.string.login_failed_text, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        /**
         * Stores fromSpmid under the same key the lazy field reads, so it survives fragment
         * recreation along with the arguments.
         */
        fun newInstance(fromSpmid: String?): LoginThirdPartyFragment {
            return LoginThirdPartyFragment().apply {
                arguments = bundleOf("from_spmid" to fromSpmid)
            }
        }
    }
}
