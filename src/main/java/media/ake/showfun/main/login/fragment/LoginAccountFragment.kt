/*
 * Runs the account login screen: it reads and checks the account and password, shows a loading
 * dialog while the view model logs in, and acts on the observed result by storing the user info
 * and token or showing an error toast. Views are wired before the view models are fetched, and
 * both happen in onActivityCreated. The loading dialog is shown and dismissed under the same tag.
 * A clickable span on the register prompt switches the activity-scoped view model to the register
 * page, and every analytics report carries the from_spmid argument.
 */
package media.ake.showfun.main.login.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider

import media.ake.showfun.main.R
import media.ake.showfun.main.login.LoginActivityViewModel
import media.ake.showfun.main.login.fragment.viewmodel.LoginAccountViewModel
import media.ake.showfun.manager.AccountManager

import media.ake.showfun.base.BaseFragment
import app.shared.core.loading.LoadingDialogFragment
import app.shared.core.dialog.LoadingDialogs
import media.ake.app.main.login.LoginPage
import media.ake.showfun.analytics.Analytics
import app.base.core.converter.UserInfoConverter

import lib.report.source.ReportSource

class LoginAccountFragment : BaseFragment(), ReportSource {

    private lateinit var mViewModel: LoginAccountViewModel
    /**
     * Fetched from the activity's provider, so it is the same instance the hosting activity and
     * its other fragments get.
     */
    private lateinit var mLoginActivityViewModel: LoginActivityViewModel

    /**
     * Read once on first use; it is null when the fragment has no arguments or the key is absent.
     */
    private val mFromSpmid: String? by lazy {
        arguments?.getString("from_spmid")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The click listener set here uses mViewModel, which initViewModel assigns in this same
        // call before any click can be delivered.
        initView()
        initViewModel()
    }

    fun initView() {
        setupRegisterText()
        requireView().findViewById<TextView>(R.id.login_btn).setOnClickListener {
            Analytics.report(
                Analytics.SpmIdFormatter.format("user_login.login.0"),
                bundleOf("from_spmid" to mFromSpmid)
            )

            // Trimmed, so input of only spaces becomes empty and fails validation.
            val account = requireView().findViewById<EditText>(R.id.login_account).text?.toString()?.trim()
            val pwd = requireView().findViewById<EditText>(R.id.login_pwd).text?.toString()?.trim()
            // A true result means both values are non-null and non-blank, so the !! statements
            // below cannot throw and they smart-cast both values to String.
            if (validateCredentials(account, pwd)) {
                account!!
                pwd!!
                doLogin(account, pwd)
            }
        }
    }

    fun initViewModel() {
        mLoginActivityViewModel = ViewModelProvider(requireActivity()).get(LoginActivityViewModel::class.java)
        mViewModel = ViewModelProvider(this).get(LoginAccountViewModel::class.java)

        // The observer is tied to the view lifecycle, so results stop arriving after
        // onDestroyView.
        mViewModel.result.observe(viewLifecycleOwner) { result ->
            if (result != null && result.isSuccess && result.data?.userInfo != null && !result.data.token.isNullOrEmpty()) {
                AccountManager.saveUserInfo(UserInfoConverter.convert(result.data.userInfo))
                AccountManager.login(result.data.token!!)
                showLoginSuccess()
            } else {
                showLoginErrorMessage(result?.message)
            }
        }
    }

    private fun validateCredentials(account: String?, pwd: String?): Boolean {
        var validated = true
        when {
            // The account is checked first, so when both fields are blank only the account toast
            // appears.
            account.isNullOrEmpty() || account.isBlank() -> {
                Toast.makeText(context, R.string.login_account_not_null_text, Toast.LENGTH_SHORT).show()
                validated = false
            }
            pwd.isNullOrEmpty() || pwd.isBlank() -> {
                Toast.makeText(context, R.string.login_password_not_null_text, Toast.LENGTH_SHORT).show()
                validated = false
            }
        }
        return validated
    }

    private fun doLogin(account: String, pwd: String) {
        // The tag must match the one used by dismiss in both result handlers, or the dialog stays
        // open.
        LoadingDialogs.show(
            this,
            LoadingDialogFragment.newInstance(),
            "LoadingDialogFragment"
        )
        mViewModel.login(account, pwd)
    }

    private fun showLoginErrorMessage(message: String?) {
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        // A null or empty server message falls back to the generic failure string.
        if (message.isNullOrEmpty()) {
            Toast.makeText(context, R.string.login_failed_text, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoginSuccess() {
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        Toast.makeText(context, R.string.login_success_text, Toast.LENGTH_SHORT).show()
    }

    /**
     * This page-level id differs from the ids reported for the login button and the register link.
     */
    override fun getSpmId(): String {
        return Analytics.SpmIdFormatter.format("user_login.0.0")
    }

    override fun getReportBundle(): Bundle {
        return bundleOf("from_spmid" to mFromSpmid)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun goToRegister() {
        mLoginActivityViewModel.setPage(LoginPage.RegisterPage)
    }

    private fun setupRegisterText() {
        val registerText = resources.getString(R.string.login_no_account_text_register)
        // The span covers the last registerText.length characters, which lines up with the
        // register text only when the format string puts it at the end.
        val clickText = resources.getString(R.string.login_no_account_text, registerText)
        val link = SpannableString(clickText)
        // Only the trailing register text is clickable
        link.setSpan(
            RegisterLinkSpan(), link.length - registerText.length, link.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val loginRegister = requireView().findViewById<TextView>(R.id.login_register)
        // Without this movement method the ClickableSpan would not receive taps.
        loginRegister.movementMethod = LinkMovementMethod.getInstance()
        loginRegister.text = link
    }

    inner class RegisterLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            Analytics.report(
                Analytics.SpmIdFormatter.format("user_login.go_register.0"),
                bundleOf("from_spmid" to mFromSpmid)
            )
            goToRegister()
        }

        override fun updateDrawState(ds: TextPaint) {
            // Fragment resources throw when the fragment is not attached, so styling is skipped in
            // that case.
            if (!this@LoginAccountFragment.isAdded) return
            super.updateDrawState(ds)
            ds.color = resources.getColor(R.color.login_agreement_color)
            ds.isUnderlineText = false
        }
    }

    companion object {

        /**
         * The value is stored under the key that mFromSpmid reads, and it may be null.
         */
        fun newInstance(fromSpmid: String?): LoginAccountFragment {
            val fragment = LoginAccountFragment()
            fragment.arguments = bundleOf("from_spmid" to fromSpmid)
            return fragment
        }

    }
}
