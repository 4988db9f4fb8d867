package com.sysato.comic.apps;

import eventbus.Subscribe;

import app.activity.BaseToolbarActivity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.AccountApi;
import app.account2.ExpireInfo;
import app.comic.util2.KeyboardUtils2;
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;
import app.dialog4.CancelableDialogFragment;
import validation.AccountValidator;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.login.common.R;
import com.bravovio.web.ServiceError;

import tracking.PageStatObserver;

import extras.PageSource;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for requesting a password-reset code for an account. After a successful request the send
 * button is locked for a 30-second countdown.
 */
public class FindPasswordActivity extends BaseToolbarActivity implements PageSource {
    private static final String DIALOG_LOADING = "show_loading";

    private TextView sendCodeButton;
    private EditText accountInput;

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Empty input and invalid input each get their own toast. The request goes out only
            // after both checks pass.
            String str = accountInput.getText().toString();
            if (TextUtils.isEmpty(str)) {
                ToastUtils.t(getString(R.string.c));
                return;
            }
            if (AccountValidator.isInvalid(str)) {
                ToastUtils.t(getString(R.string.b));
                return;
            }
            // The loading dialog opened here is dismissed only in onFindPassword or onError.
            KeyboardUtils2.hideSoftInput(FindPasswordActivity.this, view);
            showDialog(DIALOG_LOADING);
            AccountApi.findPassword(str, helper);
        }
    };

    /**
     * Runs 30000 ms in 1000 ms ticks. The label shows whole seconds left, for example 29500 ms
     * shows 29.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(getString(R.string.d, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(getString(R.string.f));
            sendCodeButton.setTextColor(getResources().getColor(com.sysato.comic.base.ui.R.color.i));
            sendCodeButton.setClickable(true);
        }
    };

    @Override
    protected Fragment createDialogFragment(String name) {
        if (DIALOG_LOADING.equals(name)) {
            DialogFragment loadingFragment = new CancelableDialogFragment();
            // Not cancelable, so the user cannot dismiss it while the request is pending.
            loadingFragment.setCancelable(false);
            return loadingFragment;
        }
        return super.createDialogFragment(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.v);
        setContentView(R.layout.c);
        initViews9();
        initHelper();
        getLifecycle().addObserver(new PageStatObserver(this, "38"));
    }

    private void initViews9() {
        sendCodeButton = (TextView) findViewById(R.id.i);

        View userRecord = findViewById(R.id.f);
        TextView inputLabel = (TextView) userRecord.findViewById(R.id.h);
        inputLabel.setText(R.string.a);
        accountInput = (EditText) userRecord.findViewById(R.id.g);
        accountInput.setHint(R.string.u);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextView tipsTextView = (TextView) findViewById(R.id.a);
        tipsTextView.setText(getString(R.string.e, toolbar.getTitle()));

        sendCodeButton.setOnClickListener(sendCodeClickListener);
    }

    @Override
    protected void onDestroy() {
        releaseHelper();
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Delivered on the main thread. A null result gets the generic failure toast, and a failed
     * result shows the server's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindPassword(ExpireInfo expireInfo) {
        dismissDialog(DIALOG_LOADING);
        if (expireInfo != null) {
            if (expireInfo.isSuccess()) {
                ToastUtils.t(getString(R.string.w, TimeFormatUtils.formatHours(expireInfo.expireTime)));
                sendCodeButton.setText(getString(R.string.d));
                sendCodeButton.setTextColor(getResources().getColor(com.bravovio.comic.base.res.R.color.h));
                // The button stays unclickable until the countdown's onFinish runs.
                sendCodeButton.setClickable(false);
                countDownTimer.start();
            } else {
                ToastUtils.t(expireInfo.message);
            }
        } else {
            ToastUtils.t(getString(R.string.g));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ServiceError error) {
        dismissDialog(DIALOG_LOADING);
        ToastUtils.t(getString(R.string.g));
    }

    @Override
    public String getTitle2() {
        return SpmReporter.buildMainSpm("login_pwd_forget.0.0");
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
