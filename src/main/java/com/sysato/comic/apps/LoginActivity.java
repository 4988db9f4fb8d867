package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.config.RequestCodes;
import com.sysato.comic.logics.AppPreferences;
import com.sysato.comic.logics.FavoriteSync;
import com.sysato.comic.logics.PassportApi;
import com.sysato.comic.logics.api.ComicApi;
import com.sysato.comic.logics.push.PushMessageManager;
import com.sysato.comic.models.LoginResult;
import com.sysato.comic.models.UserProfileResult;
import com.sysato.comic.models.UserSession;
import com.sysato.comic.utils.Utils;
import app.auth.AppConfig;
import com.bravovio.account.AccountManager;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.hamipass.HamiPassManager;
import com.bravovio.image.AvatarHelper;
import com.bravovio.image.ImageLoader;
import com.bravovio.thirdparty.ThirdPartyListener;
import com.bravovio.thirdparty.ThirdPartyManager;
import com.bravovio.thirdparty.UserInfo;
import com.bravovio.web.WebResponse;

/**
 * 登录
 */
public class LoginActivity extends TitleBarActivity {
    private ImageView headImage;
    private EditText userNameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView createAccountView;
    private TextView forgetPasswordView;
    private ImageView facebookLoginView;
    private ImageView googleLoginView;

    private boolean loginInProgress;
    private long lastClickTime;

    /**
     * 请求结果回调
     */
    @Override
    protected void onTaskResult(WebResponse t) {
        // A LOGIN reply only stores the token and asks for the profile. The progress dialog stays
        // up until the USER_PROFILE reply ends the login.
        if (RequestCodes.LOGIN == t.requestCode) {
            // A null result and a dialog the user cancelled both count as failure, so a reply that
            // arrives after a cancel never logs in.
            if (t.result == null || dialogCancelled) {
                // 登录失败
                dismissDialog();
                showToastRes(this, R.string.login_fail_text);
                return;
            }
            LoginResult loginResult = (LoginResult) t.result;
            LoginResult.LoginUserData userData = loginResult.userData;
            // Both status "success" and non-null user data are needed. Otherwise the server's own
            // message is shown.
            if ("success".equals(loginResult.status) && userData != null) {
                // 登录成功
                UserSession.getInstance().setAccessToken(this, loginResult.accessToken);
                ComicApi.getUserProfile(resultCallback);
                ComicApi.registerPushToken();
                return;
            }

            // 登录失败
            dismissDialog();
            showToast(this, loginResult.message);
        } else if (RequestCodes.USER_PROFILE == t.requestCode) {
            // The dialog is dismissed on every profile reply, whether it succeeds or fails.
            dismissDialog();
            if (t.result != null && !dialogCancelled) {
                UserProfileResult profileResult = (UserProfileResult) t.result;
                UserProfileResult.UserProfileData profileData = profileResult.userData;
                if ("success".equals(profileResult.status) && profileData != null) {
                    // 登录成功
                    UserSession.getInstance().clearImageUrl(this);
                    AppPreferences.saveUserProfile(this, profileData);
                    PassportApi.syncAccount(getApplicationContext());
                    FavoriteSync.startSync();
                    showToastRes(this, R.string.login_success_text);

                    // 清空消息提醒
                    PushMessageManager.clearAll(LoginActivity.this);

                    HamiPassManager.rebindSubscription();

                    // Cleared before finishing, so a stale flag cannot make a later null reply ask
                    // for an account again.
                    loginInProgress = false;
                    setResult(RESULT_OK, getIntent());
                    finish();
                    // 加个动画效果
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    return;
                } else if ("error".equals(profileResult.status)) {
                    // Only error code -1001 clears the stored profile and shows the message. Other
                    // "error" replies show nothing.
                    if (-1001 == profileResult.errorCode) {
                        AppPreferences.clearUserProfile(getApplicationContext());
                        showToast(this, profileResult.message);
                    }
                } else {
                    showToast(this, profileResult.message);
                }
            }

            // A null profile reply after an account was picked through AccountManager drops the
            // stored profile and shows the account request again.
            if (null == t.result) {
                if (loginInProgress) {
                    AppPreferences.clearUserProfile(getApplicationContext());
                    AccountManager.requestAccount(this, accountCallback);
                } else {
                    loginInProgress = false;
                }
            }
        } else {
            super.onTaskResult(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.login_title_text);
        setContentView(R.layout.activity_login);
        initViews();

        // On open, a stored account is requested. Picking one logs in with its token directly;
        // cancelling closes the screen with result 1012.
        AccountManager.requestAccount(this, accountCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleActivityLayout.setBackgroundResource(R.drawable.login_bg);
        // Color 0 is fully transparent, so login_bg shows through the toolbar.
        toolbar.setBackgroundColor(0);

        headImage = (ImageView) findViewById(R.id.login_head_img);
        userNameInput = (EditText) findViewById(R.id.login_user_name);
        passwordInput = (EditText) findViewById(R.id.login_user_pwd);
        loginButton = (Button) findViewById(R.id.login_btn);
        createAccountView = (TextView) findViewById(R.id.login_create_account);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_pwd);
        facebookLoginView = (ImageView) findViewById(R.id.login_by_facebook);
        googleLoginView = (ImageView) findViewById(R.id.login_by_google);

        loginButton.setOnClickListener(loginClickListener);
        createAccountView.setOnClickListener(registerClickListener);
        forgetPasswordView.setOnClickListener(findPasswordClickListener);
        facebookLoginView.setOnClickListener(facebookClickListener);
        googleLoginView.setOnClickListener(googleClickListener);

        String userHeadImg = UserSession.getInstance().imageUrl;
        ImageLoader.loadImage(
                userHeadImg, AvatarHelper.create(this),
                headImage, R.drawable.person_login_default_head);
    }

    /**
     * 登录点击事件
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset before each attempt, so an earlier cancel does not turn this attempt's reply
            // into a failure.
            dialogCancelled = false;
            // Both fields are trimmed, so whitespace-only input counts as empty and the trimmed
            // password is what gets sent.
            String userName = userNameInput.getText().toString().trim();
            String userPwd = passwordInput.getText().toString().trim();
            if (validateInput(userName, userPwd)) {
                // 登录
                Utils.hideKeyboard(LoginActivity.this, v);
                showProgressDialog(1003);
                setCancelCallback(null);
                PassportApi.loginWithEmail(userName, userPwd, resultCallback);
            }
        }
    };

    /**
     * 验证输入
     */
    private boolean validateInput(String userName, String password) {
        // The name is checked before the password, so at most one toast is shown.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.login_no_name_text, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_no_pwd_text, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * facebook登录点击事件
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The network check comes first, so no third-party flow starts while offline.
            if (!AppConfig.networkAvailable) {
                Toast.makeText(LoginActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            // 登录, 1 为 facebook
            ThirdPartyManager.login(1, LoginActivity.this, thirdPartyCallback);
        }
    };

    /**
     * google登录点击事件
     */
    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppConfig.networkAvailable) {
                Toast.makeText(LoginActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            // Clicks within 1000 ms of the last accepted one are dropped. For example, a click at
            // 5000 ms is accepted, 5800 is dropped and 6100 is accepted. lastClickTime starts at
            // 0, so the first click always passes.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
                // 4 为 google
                ThirdPartyManager.login(4, LoginActivity.this, thirdPartyCallback);
            }
        }
    };

    /**
     * 第三方登录回调
     */
    private ThirdPartyListener thirdPartyCallback = new ThirdPartyListener() {
        @Override
        public void onSuccess(int platform, Object object) {
            // The SDK can report back after the screen has started closing, so nothing is started
            // then.
            if (!isFinishing()) {
                showProgressDialog(1003);

                // 调用后台接口进行第三方登录
                UserInfo userInfo = (UserInfo) object;
                // Platform 4 uses the Google endpoint, which also sends the email. Every other
                // platform uses the Facebook endpoint, which sends expireAt instead.
                if (platform == 4) {
                    PassportApi.loginWithGoogle(userInfo.uid, userInfo.name, userInfo.profileUrl,
                            userInfo.email, userInfo.token, resultCallback);
                } else {
                    PassportApi.loginWithFacebook(userInfo.uid, userInfo.name, userInfo.profileUrl,
                            userInfo.token, userInfo.expireAt, resultCallback);
                }
            }
        }

        @Override
        public void onError(int platform, int errorCode, String errorMsg) {
            // A null or empty SDK message falls back to the generic sign-in error text.
            String errorInfo = TextUtils.isEmpty(errorMsg) ?
                    getString(R.string.third_party_sign_in_error) : errorMsg;
            Toast.makeText(LoginActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 创建账号点击事件
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // login_from is handed on to the register screen, even when it is null.
            String from = getIntent().getStringExtra("login_from");
            Utils.openLoginActivity(LoginActivity.this, RegisterActivity.class, from);
        }
    };

    /**
     * 忘记密码点击事件
     */
    public View.OnClickListener findPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.openActivity(LoginActivity.this, FindPasswordActivity.class);
        }

    };

    /**
     * 账号回调
     */
    private AccountManager.AccountCallback accountCallback = new AccountManager.AccountCallback() {
        @Override
        public void onNoAccount() {

        }

        @Override
        public void onAccountSelected(ApiUsersAuthorizationResult.AccountInfo account) {
            if (!isFinishing()) {
                // Marks this as an account-based login, so a null profile reply asks for an
                // account again.
                loginInProgress = true;
                showProgressDialog(1003);
                UserSession.getInstance().setAccessToken(LoginActivity.this, account.accessToken);
                ComicApi.getUserProfile(resultCallback);
            }
        }

        @Override
        public void onCancelled() {
            if (!isFinishing()) {
                // Uses the same 1012 result as closeActivity. The base closeActivity is called
                // directly; the override would only set 1012 again.
                setResult(1012, getIntent());
                LoginActivity.super.closeActivity();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1000, results 1002 and 1010 are passed on to this screen's caller with their
        // data, and this screen closes. Any other result keeps the login screen open.
        if (requestCode == 1000) {
            if (resultCode == 1002) {
                setResult(1002, data);
                super.closeActivity();
            } else if (resultCode == 1010) {
                setResult(1010, data);
                super.closeActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void closeActivity() {
        // Closing through this path always reports 1012. The successful login finishes with
        // RESULT_OK instead.
        setResult(1012, getIntent());
        super.closeActivity();
    }
}
