/*
 * Runs the sign-up screen: it reads the account and the two password fields, validates them, shows
 * a loading dialog and asks RegisterViewModel to register. The view model's result LiveData then
 * drives the outcome. On success it stores the user info and token in AccountManager and shows a
 * success toast; otherwise it shows an error toast. Either way it closes the dialog. The agreement
 * checkbox mirrors the LoginAgreement flag both ways. The from_spmid argument is attached to the
 * click report and the page report bundle.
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
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import lib.report.source.ReportSource
import base.common.route.Navigator

import media.ake.showfun.i18n.LANGUAGE
import media.ake.showfun.main.R
import media.ake.showfun.main.login.LoginActivityViewModel
import media.ake.showfun.main.login.fragment.entity.LoginResult
import media.ake.showfun.main.login.fragment.viewmodel.RegisterViewModel
import media.ake.showfun.manager.AccountManager

import media.ake.showfun.base.BaseFragment
import app.shared.core.user.agreement.LoginAgreement
import app.shared.core.dialog.LoadingDialogs
import common.lib.core.language.LanguageManager
import app.shared.core.loading.LoadingDialogFragment
import media.ake.showfun.analytics.Analytics
import app.base.core.converter.UserInfoConverter

class RegisterFragment : BaseFragment(), ReportSource {
    private lateinit var viewModel: RegisterViewModel


    companion object Factory {
        fun newInstance(fromSpmid:String?) = RegisterFragment().apply {
            arguments = bundleOf(
                "from_spmid" to fromSpmid
            )
        }
    }

    /**
     * Null when the fragment was created without arguments, for example not through newInstance.
     */
    private val fromSpmid by lazy {
        arguments?.getString("from_spmid")
    }


    /**
     * 验证输入框错误
     */
    private fun validateInput(account: String?, pwd: String?, pwdRepeat: String?): Boolean {
        // Checks run in order and stop at the first failure, which shows one toast and returns
        // false.
        if (account.isNullOrEmpty() || account.isBlank()) {
            Toast.makeText(context, R.string.login_account_not_null_text, Toast.LENGTH_SHORT)
                .show()
            return false
        }

        if (pwd.isNullOrEmpty() || pwd.isBlank()) {
            Toast.makeText(context, R.string.login_password_not_null_text, Toast.LENGTH_SHORT)
                .show()
            return false
        }

        // The caller has already trimmed the password, so surrounding spaces do not count: "abcde"
        // (5 characters) is rejected and "abcdef" passes.
        if (pwd.length < 6) {
            Toast.makeText(context, R.string.login_password_hint, Toast.LENGTH_SHORT)
                .show()
            return false
        }

        // Both values arrive trimmed, and a null repeat never equals the non-empty password.
        if (pwd != pwdRepeat) {
            Toast.makeText(context, R.string.register_repeat_password_error, Toast.LENGTH_SHORT)
                .show()
            return false
        }

        // The agreement is checked last, so its toast only appears once all the fields are
        // acceptable.
        val agree = requireView().findViewById<CheckBox>(R.id.register_agreement_check_box).isChecked
        if (!agree) {
            Toast.makeText(context, R.string.login_no_agree_agreement_hint, Toast.LENGTH_SHORT)
                .show()
            return false
        }

        return true
    }


    /**
     * Dismisses the dialog by the same tag that doRegister shows it with, and falls back to the
     * generic failure text when the message is null or empty.
     */
    private fun showError(message: String?) {
        // Hide Progress
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        if (message.isNullOrEmpty()) {
            Toast.makeText(context, R.string.register_failed_text, Toast.LENGTH_SHORT)
                .show()

        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }


    private fun showSuccess() {
        // Hide Progress
        LoadingDialogs.dismiss(this, "LoadingDialogFragment")
        Toast.makeText(context, R.string.register_success_text, Toast.LENGTH_SHORT).show()
    }

    /**
     * 尝试注册
     * @param account String
     * @param pwd String
     */
    private fun doRegister(account: String, pwd: String) {
        // Show Progress
        LoadingDialogs.show(this, LoadingDialogFragment.newInstance(), "LoadingDialogFragment")
        // The outcome arrives later through viewModel.result, whose observer closes the loading
        // dialog.
        viewModel.register(account, pwd)
    }



    private fun initView() {
        requireView().findViewById<CheckBox>(R.id.register_agreement_check_box).apply {
            // Starts from the stored agreement state, and the listener writes every change back to
            // it.
            isChecked = LoginAgreement.isAgreed()
            setOnCheckedChangeListener(
                AgreementCheckListener
            )
        }

        requireView().findViewById<TextView>(R.id.register_btn).setOnClickListener {
            Analytics.report(
                Analytics.formatSpmId("register.register.0"),
                bundleOf("from_spmid" to fromSpmid)
            )
            val account =
                requireView().findViewById<EditText>(R.id.register_account).text?.toString()
                    ?.trim()

            val pwd = requireView().findViewById<EditText>(R.id.register_pwd).text?.toString()
                ?.trim()

            val pwdRepeat =
                requireView().findViewById<EditText>(R.id.register_pwd_repeat).text?.toString()
                    ?.trim()

            if (validateInput(account, pwd, pwdRepeat)) {
                // validateInput returns true only after account and pwd pass its null-or-empty
                // checks, so these assertions hold here.
                doRegister(account!!, pwd!!)
            }
        }

        // 设置用户协议
        val agreement = getString(R.string.login_agreement)
        val len = agreement.length
        // In Chinese the link covers only the last 4 characters of the text; in other languages it
        // covers the whole text. For example, with a length of 20 the span runs from 16 to 20.
        val start = when (LanguageManager.getAppLanguage()) {
            LANGUAGE.TRADITIONAL_CHINESE,
            LANGUAGE.SIMPLIFIED_CHINESE -> len - 4
            else -> 0
        }
        val spannableString = SpannableString(agreement)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Navigator.open(widget.context, "http://www.agreement-host.example/web/agreement")
            }

            // super applies the default link styling first, and the color set after it replaces
            // the default link color.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.login_agreement_color)
            }
        }, start, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE)


        // Underlines the same range as the clickable span.
        spannableString.setSpan(
            UnderlineSpan(),
            start,
            len,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.register_agreement).apply {
            text = spannableString
            // Without a LinkMovementMethod, taps on the TextView would not reach the
            // ClickableSpan.
            movementMethod = LinkMovementMethod()
        }


    }

    private fun initViewModel() {
        val activityViewModel = ViewModelProvider(requireActivity()).get(
            LoginActivityViewModel::class.java)
        viewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)
        // The observer is bound to the view lifecycle, so it is removed when the view is
        // destroyed.
        viewModel.result.observe(viewLifecycleOwner, Observer<LoginResult?> {
            // Success needs isSuccess true, a non-null userInfo and a non-empty token. Any other
            // result, including a null one, goes to showError with its message.
            if (it?.isSuccess == true && it.data?.userInfo != null
                && !it.data?.token.isNullOrEmpty()) {
                // The user info is saved before login is called with the token.
                AccountManager.saveUserInfo(UserInfoConverter.convert(it.data!!.userInfo!!))
                AccountManager.login(it.data!!.token!!)
                showSuccess()
            } else {
                showError(it?.message)
            }

        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView is available, and viewModel is assigned in the
        // same call before any click can reach doRegister.
        initView()
        initViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun enable(): Boolean {
        return super.enable()
    }

    /**
     * Carries the same from_spmid that the register click report sends.
     */
    override fun getReportBundle(): Bundle {
        return bundleOf(
            "from_spmid" to fromSpmid
        )
    }

    override fun getSpmId(): String {
       return Analytics.formatSpmId("register.0.0")
    }


    /**
     * A stateless singleton, so every checkbox that uses it updates the one global agreement flag.
     */
    object AgreementCheckListener: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            LoginAgreement.setAgreed(isChecked)
        }

    }
}
