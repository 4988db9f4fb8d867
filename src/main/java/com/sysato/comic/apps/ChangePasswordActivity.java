/*
 * Screen for setting a new password. The submit click hides the keyboard and validates both inputs
 * locally. If they pass, it shows a non-cancelable loading dialog and calls
 * AccountApi.changePassword with the helper. The outcome comes back as a SimpleResult or
 * ServiceError EventBus event on the main thread. Both events dismiss the loading dialog, and only
 * a successful result closes the screen.
 */
package com.sysato.comic.apps;

import org.greenrobot.eventbus.Subscribe;

import app.activity.BaseToolbarActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.login.common.R;
import com.bravovio.web.ServiceError;

import app.account.AccountApi;
import app.comic.util2.SpmReporter;
import app.dialog4.CancelableDialogFragment;
import app.home.model.SimpleResult;

import com.sysato.comic.page.lifecycle.PageObserver;
import com.blankj.utilcode.util.KeyboardUtils;

import org.greenrobot.eventbus.ThreadMode;

import extras.PageSource;

public class ChangePasswordActivity extends BaseToolbarActivity implements PageSource {
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;

    /**
     * The loading dialog is shown before the request is sent, so a quick response can dismiss it.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftInput(v);

            String newPwd = newPasswordInput.getText().toString();
            String confirmPwd = confirmPasswordInput.getText().toString();
            if (!validatePasswords(newPwd, confirmPwd)) {
                return;
            }

            showDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
            AccountApi.changePassword(newPwd, helper);
        }
    };

    /**
     * Checks run in order and stop at the first failure: empty, fewer than 6 characters, then
     * mismatch. For example, abc12 fails on length even when the confirmation matches, and abc123
     * against abc124 fails on mismatch. An empty confirmation is caught by the mismatch check.
     */
    private boolean validatePasswords(String password, String confirmPassword) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(getString(R.string.password_is_empty));
            return false;
        }

        if (password.length() < 6) {
            ToastUtils.showShort(getString(com.bravovio.comic.base.fastlogin.R.string.password_length_limit));
            return false;
        }

        if (!password.equals(confirmPassword)) {
            ToastUtils.showShort(getString(R.string.not_match_hint));
            return false;
        }

        return true;
    }

    /**
     * Both password rows reuse the label and editText ids inside their own layouts, so each lookup
     * is scoped to its layout view.
     */
    private void initViews() {
        submitButton = (TextView) findViewById(R.id.submitBtn);
        View pwdLayout = findViewById(R.id.newPasswordLayout);
        ((TextView) pwdLayout.findViewById(R.id.label)).setText(R.string.left_4);
        newPasswordInput = (EditText) pwdLayout.findViewById(R.id.editText);
        newPasswordInput.setHint(R.string.newPwd);
        View confirmPwdLayout = findViewById(R.id.confirmPasswordLayout);
        ((TextView) confirmPwdLayout.findViewById(R.id.label)).setText(R.string.left_5);
        confirmPasswordInput = (EditText) confirmPwdLayout.findViewById(R.id.editText);
        confirmPasswordInput.setHint(R.string.email_authcode_hint);

        submitButton.setOnClickListener(submitClickListener);
    }

    private static final String DIALOG_TAG_SHOW_LOADING_DIALOG = "show_loading";

    @Override
    protected Fragment createDialogFragment(String s) {
        final Fragment fragment;
        if (DIALOG_TAG_SHOW_LOADING_DIALOG.equals(s)) {
            DialogFragment dialogFragment = new CancelableDialogFragment();
            dialogFragment.setCancelable(false);
            fragment = dialogFragment;
        } else {
            fragment = super.createDialogFragment(s);
        }
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePwdResult(SimpleResult result) {
        dismissDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
        if (result != null) {
            if (result.isSuccess()) {
                ToastUtils.showShort(getString(R.string.edit_password_succeed));
                finish();
            } else {
                ToastUtils.showShort(result.message);
            }
        } else {
            ToastUtils.showShort(getString(R.string.edit_password_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePwdError(ServiceError e) {
        dismissDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
        ToastUtils.showShort(getString(R.string.edit_password_failed));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(com.bravovio.comic.base.fastlogin.R.string.edit_password_title);
        setContentView(R.layout.activity_change_pwd);
        initViews();
        initHelper();
        getLifecycle().addObserver(new PageObserver(this, "30"));
    }

    @Override
    protected void onDestroy() {
        releaseHelper();
        super.onDestroy();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("change_password.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
