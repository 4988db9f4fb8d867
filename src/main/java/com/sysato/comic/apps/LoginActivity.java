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
import api.RequestCodes;
import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.ProfileResponse;
import app.account2.UserSession;
import app.dormenix.FavoriteSyncTask;
import app.push.PushMessageManager;
import app.user.UserPrefs;
import push.PushApi;
import com.sysato.comic.utils.Utils;
import app.auth.AppConfig;
import com.bravovio.account.AccountSdk;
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
    private boolean dialogCancelled;
    private long lastClickTime;

    /**
     * 请求结果回调
     */
    @Override
    protected void onWebResult(WebResponse t) {
        // A LOGIN reply only stores the token and asks for the profile. The progress dialog stays
        // up until the USER_PROFILE reply ends the login.
        if (RequestCodes.REQUEST_THIRD_PARTY_LOGIN == t.requestCode) {
            // A null result and a dialog the user cancelled both count as failure, so a reply that
            // arrives after a cancel never logs in.
            if (t.result == null || dialogCancelled) {
                // 登录失败
                dismissProgressDialog();
                Toast.makeText(this, R.string.login_fail_text, Toast.LENGTH_SHORT).show();
                return;
            }
            LoginResponse loginResult = (LoginResponse) t.result;
            LoginResponse.LoginData userData = loginResult.data;
            // Both status "success" and non-null user data are needed. Otherwise the server's own
            // message is shown.
            if ("success".equals(loginResult.status) && userData != null) {
                // 登录成功
                UserSession.getInstance().setAccessToken(this, loginResult.accessToken);
                AccountApi.fetchUserInfo(UserPrefs.getIsNewUser(this), "normal", webResultListener);
                PushApi.update();
                return;
            }

            // 登录失败
            dismissProgressDialog();
            Toast.makeText(this, loginResult.message, Toast.LENGTH_SHORT).show();
        } else if (RequestCodes.REQUEST_USER_PROFILE == t.requestCode) {
            // The dialog is dismissed on every profile reply, whether it succeeds or fails.
            dismissProgressDialog();
            if (t.result != null && !dialogCancelled) {
                ProfileResponse profileResult = (ProfileResponse) t.result;
                ProfileResponse.ProfileData profileData = profileResult.data;
                if ("success".equals(profileResult.status) && profileData != null) {
                    // 登录成功
                    UserSession.getInstance().clearCoverAndImage(this);
                    UserSession.getInstance().setProfile(this, profileData);
                    AccountApi.syncLocalAccount(getApplicationContext());
                    FavoriteSyncTask.INSTANCE.requestSync(null, false);
                    Toast.makeText(this, R.string.login_success_text, Toast.LENGTH_SHORT).show();

                    // 清空消息提醒
                    PushMessageManager.clearAllPushMessages(LoginActivity.this);

                    HamiPassManager.refreshAuth(this);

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
                        UserSession.getInstance().clear(getApplicationContext());
                        Toast.makeText(this, profileResult.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, profileResult.message, Toast.LENGTH_SHORT).show();
                }
            }

            // A null profile reply after an account was picked through AccountManager drops the
            // stored profile and shows the account request again.
            if (null == t.result) {
                if (loginInProgress) {
                    UserSession.getInstance().clear(getApplicationContext());
                    AccountSdk.authorize(this, accountCallback);
                } else {
                    loginInProgress = false;
                }
            }
        } else {
            super.onWebResult(t);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.login_title_text);
        setContentView(R.layout.activity_login);
        initViews();

        // On open, a stored account is requested. Picking one logs in with its token directly;
        // cancelling closes the screen with result 1012.
        AccountSdk.authorize(this, accountCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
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
                showDialog("progress_dialog");
                AccountApi.login(userName, userPwd, webResultListener);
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
                showDialog("progress_dialog");

                // 调用后台接口进行第三方登录
                UserInfo userInfo = (UserInfo) object;
                // Platform 4 uses the Google endpoint, which also sends the email. Every other
                // platform uses the Facebook endpoint, which sends expireAt instead.
                if (platform == 4) {
                    AccountApi.loginWithGoogle(userInfo.uid, userInfo.name, userInfo.profileUrl,
                            userInfo.email, userInfo.token, webResultListener);
                } else {
                    AccountApi.loginWithFacebook(userInfo.uid, userInfo.name, userInfo.profileUrl,
                            userInfo.token, userInfo.expireAt, userInfo.email, webResultListener);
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
    private AccountSdk.AuthorizeListener accountCallback = new AccountSdk.AuthorizeListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onResult(ApiUsersAuthorizationResult.AccountInfo account) {
            if (!isFinishing()) {
                // Marks this as an account-based login, so a null profile reply asks for an
                // account again.
                loginInProgress = true;
                showDialog("progress_dialog");
                UserSession.getInstance().setAccessToken(LoginActivity.this, account.access_token);
                AccountApi.fetchUserInfo(UserPrefs.getIsNewUser(LoginActivity.this), "normal", webResultListener);
            }
        }

        @Override
        public void onCancel() {
            if (!isFinishing()) {
                // Uses the same 1012 result as exitActivity. The base exitActivity is called
                // directly; the override would only set 1012 again.
                setResult(1012, getIntent());
                LoginActivity.super.exitActivity();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1000, results 1002 and 1010 are passed on to this screen's caller with their
        // data, and this screen closes. Any other result keeps the login screen open.
        if (requestCode == 1000) {
            if (resultCode == 1002) {
                setResult(1002, data);
                super.exitActivity();
            } else if (resultCode == 1010) {
                setResult(1010, data);
                super.exitActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exitActivity() {
        // Closing through this path always reports 1012. The successful login finishes with
        // RESULT_OK instead.
        setResult(1012, getIntent());
        super.exitActivity();
    }
}
