/*
 * Lets the user ask for a password-recovery message for an email account, then locks the send
 * button for a short cooldown. The click listener checks the typed address, hides the keyboard,
 * shows a loading dialog the user cannot cancel, and passes the request to AccountApi with the
 * shared helper. The outcome comes back through the @Subscribe handlers on the main thread. A
 * successful result disables the button and starts the 30-second timer, whose onFinish re-enables
 * it. An error event or a null result only dismisses the dialog and shows a failure toast.
 */
package com.sysato.comic.apps;

import org.greenrobot.eventbus.Subscribe;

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
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;
import app.dialog4.CancelableDialogFragment;
import app.validate.EmailValidator;
import keyboard.KeyboardUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.login.common.R;
import com.bravovio.web.ServiceError;

import com.sysato.comic.page.lifecycle.PageObserver;

import extras.PageSource;

import org.greenrobot.eventbus.ThreadMode;

public class FindPasswordActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Tag shared by showDialog, dismissDialog and createDialogFragment; all three must use the
     * same string, or the loading dialog is never built or never found again.
     */
    private static final String DIALOG_LOADING = "show_loading";

    private TextView sendCodeButton;
    private EditText accountInput;

    /**
     * Empty input is rejected before the format check, so each failure gets its own message; only
     * input that passes both checks starts a request.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showShort(getString(R.string.find_pwd_account_empty));
                return;
            }
            if (EmailValidator.isInvalid(account)) {
                ToastUtils.showShort(getString(R.string.find_pwd_account_invalid));
                return;
            }
            KeyboardUtils.hideKeyboard(FindPasswordActivity.this, view);
            // The dialog goes up before the request is sent, so it is already showing when either
            // result handler dismisses it.
            showDialog(DIALOG_LOADING);
            AccountApi.findPassword(account, helper);
        }
    };

    /**
     * Runs for 30 seconds and ticks once a second; millisUntilFinished / 1000 is integer division,
     * so 29600 ms shows as 29.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(getString(R.string.find_pwd_countdown, String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // Restores the label, colour and clickability that onFindPassword changed when it
            // started the countdown.
            sendCodeButton.setText(getString(R.string.find_pwd_send));
            sendCodeButton.setTextColor(getResources().getColor(R.color.find_pwd_send_enabled));
            sendCodeButton.setClickable(true);
        }
    };

    /**
     * Builds the loading dialog by name; setCancelable(false) stops back presses and outside taps
     * from closing it, so only the result handlers remove it. Any other name goes to the base
     * class.
     */
    @Override
    protected Fragment createDialogFragment(String name) {
        if (DIALOG_LOADING.equals(name)) {
            DialogFragment loadingFragment = new CancelableDialogFragment();
            loadingFragment.setCancelable(false);
            return loadingFragment;
        }
        return super.createDialogFragment(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.find_pwd_title);
        setContentView(R.layout.activity_find_pwd);
        initViews9();
        // initHelper has to run before any send click, because the click listener passes helper to
        // AccountApi.
        initHelper();
        getLifecycle().addObserver(new PageObserver(this, "38"));
    }

    private void initViews9() {
        sendCodeButton = findViewById(R.id.sendCodeBtn);

        // The account field is an included layout; its label and edit text are looked up inside
        // that view, not in the whole activity.
        View userRecord = findViewById(R.id.accountLayout);
        TextView inputLabel = userRecord.findViewById(R.id.label);
        inputLabel.setText(R.string.find_pwd_account_label);
        accountInput = userRecord.findViewById(R.id.editText);
        accountInput.setHint(R.string.find_pwd_account_hint);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextView tipsTextView = findViewById(R.id.tipsText);
        // The tips text embeds the toolbar title, which setTitleRes has already set earlier in
        // onCreate.
        tipsTextView.setText(getString(R.string.find_pwd_tips, toolbar.getTitle()));

        sendCodeButton.setOnClickListener(sendCodeClickListener);
    }

    @Override
    protected void onDestroy() {
        releaseHelper();
        super.onDestroy();
        // Cancelling the timer stops any further ticks or onFinish from touching the button after
        // the activity is destroyed.
        countDownTimer.cancel();
    }

    /**
     * A non-null successful result shows a toast with the expiry time formatted as hours, then
     * disables the button and starts the countdown. A non-null failure shows the server's own
     * message, and a null result shows the generic failure text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindPassword(ExpireInfo expireInfo) {
        dismissDialog(DIALOG_LOADING);
        if (expireInfo != null) {
            if (expireInfo.isSuccess()) {
                ToastUtils.showShort(getString(R.string.find_pwd_sent, TimeFormatUtils.formatHours(expireInfo.expireTime)));
                sendCodeButton.setText(getString(R.string.find_pwd_countdown));
                sendCodeButton.setTextColor(getResources().getColor(R.color.find_pwd_send_disabled));
                sendCodeButton.setClickable(false);
                countDownTimer.start();
            } else {
                ToastUtils.showShort(expireInfo.message);
            }
        } else {
            ToastUtils.showShort(getString(R.string.find_pwd_failed));
        }
    }

    /**
     * Every ServiceError event dismisses the loading dialog and shows the generic failure text,
     * without checking which request it came from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ServiceError error) {
        dismissDialog(DIALOG_LOADING);
        ToastUtils.showShort(getString(R.string.find_pwd_failed));
    }

    @Override
    public String getSpmId() {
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
