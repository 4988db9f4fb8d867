/*
 * Screen where the user requests email activation. The send button validates the typed address, a
 * confirm dialog repeats it, and confirming calls AccountApi.activateEmail with the helper while a
 * non-cancelable loading dialog shows. Results arrive as EventBus events on the main thread. On a
 * successful ExpireInfo the button is disabled for a 30-second countdown and the expiry is shown
 * in a toast. A failure message, null info or ServiceError is toasted after the loading dialog is
 * dismissed. initHelper runs in onCreate after the views are built, and releaseHelper runs in
 * onDestroy.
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

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.login.common.R;
import com.bravovio.web.ServiceError;

import app.account.AccountApi;
import app.account2.ExpireInfo;
import app.account2.UserSession;
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;
import app.dialog4.CancelableDialogFragment;

import com.sysato.comic.page.lifecycle.PageObserver;
import app.validate.EmailValidator;

import org.greenrobot.eventbus.ThreadMode;

import extras.PageSource;

public class AuthenticateEmailActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Closes the confirm dialog and sends the request for the email captured at the send click.
     * Then shows the loading dialog, which onActivateEmail or onError later dismisses.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog(DIALOG_TAG_CONFIRM_DIALOG);
            AccountApi.activateEmail(email, helper);
            showDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissDialog(DIALOG_TAG_CONFIRM_DIALOG);
        }
    };

    /**
     * The address read at the last send click; both the confirm dialog message and activateEmail
     * use it.
     */
    private String email;
    private EditText emailInput;
    private TextView sendCodeButton;

    /**
     * The title depends on whether the session already has an email.
     */
    private void showEmailStatusHint() {
        if (UserSession.hasEmail()) {
            setTitleRes(R.string.already_authenticated_hint);
        } else {
            setTitleRes(R.string.activated_hint);
        }
    }

    /**
     * Fills the email row through the shared label and editText ids inside emailLayout and
     * prefills the session email. The tip text embeds the toolbar title, so the title must already
     * be set, which onCreate does by calling showEmailStatusHint first.
     */
    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.sendCode);
        View emailLayout = findViewById(R.id.emailLayout);
        ((TextView) emailLayout.findViewById(R.id.label)).setText(R.string.email_title);
        emailInput = (EditText) emailLayout.findViewById(R.id.editText);
        emailInput.setHint(R.string.email_input_hint);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setText(UserSession.getInstance().email);
        TextView tipText = (TextView) findViewById(R.id.tipText);
        String emailTip = getString(R.string.register_email_tip, toolbar.getTitle());
        tipText.setText(emailTip);

        sendCodeButton.setOnClickListener(sendCodeClickListener);
    }

    /**
     * An empty address and one that EmailValidator rejects each stop with a toast. Only an address
     * that passes both checks opens the confirm dialog.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            email = emailInput.getText().toString();
            if (TextUtils.isEmpty(email)) {
                ToastUtils.showShort(AuthenticateEmailActivity.this.getString(R.string.email_is_empty));
                return;
            }

            if (EmailValidator.isInvalid(email)) {
                ToastUtils.showShort(AuthenticateEmailActivity.this.getString(R.string.email_format_error));
                return;
            }

            showDialog(DIALOG_TAG_CONFIRM_DIALOG);
        }
    };

    /**
     * 30000 ms, so the countdown runs 30 seconds with one tick per second.
     */
    private static final int INTERVALTIME = 30 * 1000;

    /**
     * Each tick shows the remaining whole seconds; for example, millisUntilFinished 29500 displays
     * 29. onFinish restores the send label, color and clickability that a successful activation
     * changed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(INTERVALTIME, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(getString(R.string.can_not_send_for_a_while_hint,
                String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(getString(R.string.send_code_auth));
            sendCodeButton.setTextColor(getResources().getColor(R.color.colorRef6));
            sendCodeButton.setClickable(true);
        }
    };

    private static final String DIALOG_TAG_CONFIRM_DIALOG = "authenticate_email_confirm";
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

    @Override
    protected View createDialogView(String s) {
        final View view;
        if (DIALOG_TAG_CONFIRM_DIALOG.equals(s)) {
            DialogMessageConfirmView confirmView = new DialogMessageConfirmView(this);
            confirmView.setMessage(getString(R.string.authenticate_email_message, email));
            confirmView.setConfirmText(R.string.s_ok);
            confirmView.setConfirmClickListener(confirmClickListener);
            confirmView.setCancelText(R.string.q_cancel);
            confirmView.setCancelClickListener(cancelClickListener);
            view = confirmView;
        } else {
            view = super.createDialogView(s);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivateEmail(ExpireInfo info) {
        dismissDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
        if (info != null) {
            if (info.isSuccess()) {
                sendCodeButton.setTextColor(getResources().getColor(R.color.colorRef8));
                sendCodeButton.setClickable(false);
                countDownTimer.start();
                ToastUtils.showShort(getString(R.string.activate_toast,
                        TimeFormatUtils.formatHours(info.expireTime)));
            } else {
                ToastUtils.showShort(info.message);
            }
        } else {
            ToastUtils.showShort(getString(R.string.error_hint));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ServiceError e) {
        dismissDialog(DIALOG_TAG_SHOW_LOADING_DIALOG);
        ToastUtils.showShort(getString(R.string.error_hint));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showEmailStatusHint();
        setContentView(R.layout.auth_email_layout);
        initViews();
        initHelper();
        getLifecycle().addObserver(new PageObserver(this, "34"));
    }

    @Override
    protected void onDestroy() {
        releaseHelper();
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("auth_email.0.0");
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
