/*
 * Collects a user name and password, checks them locally, and sends a register request through
 * AccountApi with webResultListener, whose answers come back to onWebResult. A successful register
 * answer stores the access token and asks for the user's profile. A successful profile answer
 * stores the profile, refreshes the related services and finishes with result code 1002, the token
 * and loginFrom. loginFrom is read once from the launching intent and sent back in every result
 * intent. Leaving through exitActivity reports code 1012 instead.
 */
package com.sysato.comic.apps;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import api.RequestCodes;
import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.ProfileResponse;
import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.dormenix.FavoriteSyncTask;
import app.user.UserPrefs;
import keyboard.KeyboardUtils;
import push.PushApi;
import com.bravovio.web.WebResponse;

/**
 * Register Activity
 */
public class RegisterActivity extends TitleBarActivity {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private ImageView passwordToggle;
    /**
     * An ImageView used as a checkbox: selected means the terms are accepted. initViews starts it
     * selected, and validateInput refuses to register while it is unselected.
     */
    private ImageView termsCheckBox;

    /**
     * Copied from the launching intent's "login_from" extra and returned unchanged in every result
     * intent; it stays null when the intent or its extras lack it.
     */
    private String loginFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.register_title_text);
        setContentView(R.layout.activity_register);

        // Both the intent and its extras can be null, so each is checked before login_from is
        // read.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loginFrom = bundle.getString("login_from", null);
            }
        }
        // Runs after setContentView, because every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //背景
        ImmersionBar.with(this).statusBarColor(R.color.manka_green).fitsSystemWindows(false).init();
        // ImmersionBar is told not to fit system windows, so the title layout fits them itself.
        titleActivityLayout.setFitsSystemWindows(true);
        titleActivityLayout.setBackgroundResource(R.drawable.register_bg);
        // A transparent toolbar lets the register_bg background set just above show behind the
        // title bar.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setupTitleBar();
        usernameEdit = (EditText) findViewById(R.id.register_user_name);
        passwordEdit = (EditText) findViewById(R.id.register_user_pwd);
        passwordToggle = (ImageView) findViewById(R.id.register_user_pwd_visible);
        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(registerClickListener);
        //密码显示
        passwordToggle.setOnClickListener(passwordToggleListener);
        //是否接受用户条款
        termsCheckBox = (ImageView) findViewById(R.id.terms_service_image_view);
        // The terms start out accepted; the user has to deselect them to be blocked at validation.
        termsCheckBox.setSelected(true);
        final TextView termsText = (TextView) findViewById(R.id.terms_service_text_view);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, WebViewActivity.class);
                // Opens the terms page in WebViewActivity, which is given the address through the
                // "web_view_url" extra.
                intent.putExtra("web_view_url", "http://manga.example/web/clause");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the accepted state, which validateInput reads when register is
                // pressed.
                v.setSelected(!v.isSelected());
            }
        });
    }

    /**
     * 密码显示监听
     */
    private View.OnClickListener passwordToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means the password is shown as plain text. Each click switches between
            // masked and plain text, and the selected state follows the switch.
            if (passwordToggle.isSelected()) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordToggle.setSelected(false);
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordToggle.setSelected(true);
            }
            // Puts the cursor back at the end of the text after the display mode changes.
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String username = usernameEdit.getText().toString();
            final String pwd = passwordEdit.getText().toString();
            // The keyboard is hidden, the progress dialog shown and the request sent only when
            // validation passes. A failed check has already shown its own toast.
            if (validateInput(username, pwd)) {
                KeyboardUtils.hideKeyboard(RegisterActivity.this, v);
                showDialog("progress_dialog");
                // The answer reaches onWebResult through webResultListener, and that method
                // dismisses the progress dialog.
                AccountApi.register(username, pwd, username, webResultListener);
            }
        }
    };

    /**
     * Validate user input.
     *
     * @param username The user name
     * @param pwd      The user password
     * @return true if all valid, else return false
     */
    private boolean validateInput(String username, String pwd) {
        // The checks run in a fixed order and stop at the first failure, so only one toast
        // appears: empty name, empty password, password under 6 characters, then terms not
        // accepted. For example, name "abc" with password "12345" fails on length, and the terms
        // are never checked.
        boolean valid;
        if (TextUtils.isEmpty(username)) {
            valid = false;
            Toast.makeText(getApplicationContext(), R.string.register_no_name_text, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            valid = false;
            Toast.makeText(getApplicationContext(), R.string.register_no_pwd_text, Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            valid = false;
            Toast.makeText(getApplicationContext(), R.string.register_pwd_length_error_text, Toast.LENGTH_SHORT).show();
        } else if (!termsCheckBox.isSelected()) {
            //未选中条款
            valid = false;
            Toast.makeText(getApplicationContext(), R.string.not_select_terms_service, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void exitActivity() {
        // Leaving without finishing registration returns code 1012 with loginFrom. This is
        // distinct from the 1002 sent after a successful register and profile load.
        Intent intent = new Intent();
        intent.putExtra("login_from", loginFrom);
        setResult(1012, intent);
        super.exitActivity();
    }

    @Override
    protected void onWebResult(WebResponse message) {
        // The register answer arrives under REQUEST_THIRD_PARTY_LOGIN. Its progress dialog is
        // dismissed first, whatever the outcome.
        if (RequestCodes.REQUEST_THIRD_PARTY_LOGIN == message.requestCode) {//注册
            dismissProgressDialog();
            // A null payload or a destroyed activity shows the generic failure toast. An answer
            // the server marked unsuccessful shows the server's own message instead.
            if (message.data != null && !isDestroyed()) {
                LoginResponse result = (LoginResponse) message.data;
                if (result.isSuccess() && result.data != null) {
                    // The token is saved before the profile request. That request goes out through
                    // the same listener, and the REQUEST_USER_PROFILE branch below reads its
                    // ProfileResponse.
                    UserSession.getInstance().setAccessToken(this, result.accessToken);
                    AccountApi.fetchUserInfo(UserPrefs.getIsNewUser(this), "normal", webResultListener);
                    FavoriteSyncTask.INSTANCE.requestSync(null, false);
                    ShareTrackerHub.trackRegister(this, "normal", result.data.userId);
                } else {
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.register_fail_text, Toast.LENGTH_SHORT).show();
            }
        } else if (RequestCodes.REQUEST_USER_PROFILE == message.requestCode) {
            dismissProgressDialog();
            // Unlike the register branch, a null payload or a destroyed activity here shows no
            // toast; only the dialog is dismissed.
            if (message.data != null && !isDestroyed()) {
                ProfileResponse result = (ProfileResponse) message.data;
                ProfileResponse.ProfileData data = result.data;
                if (result.isSuccess() && data != null) {
                    // The stored cover and image are cleared before the new profile is saved.
                    UserSession.getInstance().clearCoverAndImage(this);
                    UserSession.getInstance().setProfile(this, data);
                    com.bravovio.hamipass.HamiPassManager.refreshAuth(this);
                    AccountApi.syncLocalAccount(getApplicationContext());
                    PushApi.update();
                    // Reads the token that the register branch stored in UserSession.
                    String token = UserSession.getInstance().accessToken;
                    // A vipExpireTime of 0 only returns 1002 with the token. Any other value also
                    // puts isVip 1 into the result and opens RegisterSuccessActivity.
                    if (result.data.vipExpireTime == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("user_token", token);
                        intent.putExtra("login_from", loginFrom);
                        setResult(1002, intent);
                        // super.exitActivity is called directly, so this class's override, which
                        // would set result 1012, is bypassed and 1002 stays the result.
                        super.exitActivity();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("user_token", token);
                        int isVip = result.data.vip;
                        intent.putExtra("isVip", 1);
                        intent.putExtra("login_from", loginFrom);
                        setResult(1002, intent);
                        super.exitActivity();
                        // The success screen is started from this activity right after the exit
                        // call.
                        startActivity(new Intent(this, RegisterSuccessActivity.class));
                    }
                } else {
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Answers for any other request code go to the base class.
            super.onWebResult(message);
        }
    }
}
