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

import com.gyf.barlibrary.f;
import com.sysato.comic.R;
import com.sysato.comic.activity.BaseActivity;
import com.sysato.comic.constants.ErrorCode2;
import com.sysato.comic.helpers.RouteHelper;
import com.sysato.comic.logics.AppHelper;
import com.sysato.comic.logics.LoginService;
import com.sysato.comic.logics.SessionInitializer;
import com.sysato.comic.logics.api.UserService;
import com.sysato.comic.logics.push.PushRegistrar;
import com.sysato.comic.models.LoginResult;
import com.sysato.comic.models.RegisterResult;
import com.sysato.comic.models.UserManager;
import com.sysato.comic.models.UserProfileResult;
import com.sysato.comic.utils.ActivityNavigator;
import com.bravovio.web.WebResponse;

/**
 * Register Activity
 */
public class RegisterActivity extends BaseActivity {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private ImageView passwordToggle;
    private ImageView termsCheckBox;

    private String loginFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.register_title_text);
        setContentView(R.layout.activity_register);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                loginFrom = bundle.getString("login_from", null);
            }
        }
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //背景
        f.a(this).a(R.color.manka_green).a(false).b();
        rootView.setFitsSystemWindows(true);
        rootView.setBackgroundResource(R.drawable.register_bg);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        applyTitleBarStyle();
        usernameEdit = (EditText) findViewById(R.id.register_user_name);
        passwordEdit = (EditText) findViewById(R.id.register_user_pwd);
        passwordToggle = (ImageView) findViewById(R.id.register_user_pwd_visible);
        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(registerClickListener);
        //密码显示
        passwordToggle.setOnClickListener(passwordToggleListener);
        //是否接受用户条款
        termsCheckBox = (ImageView) findViewById(R.id.terms_service_image_view);
        termsCheckBox.setSelected(true);
        final TextView termsText = (TextView) findViewById(R.id.terms_service_text_view);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("web_view_url", "http://manga.example/web/clause");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            if (passwordToggle.isSelected()) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordToggle.setSelected(false);
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordToggle.setSelected(true);
            }
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    };

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String username = usernameEdit.getText().toString();
            final String pwd = passwordEdit.getText().toString();
            if (validateInput(username, pwd)) {
                ActivityNavigator.hideKeyboard(RegisterActivity.this, v);
                setDialogId(1002);
                showLoadingDialog((DialogInterface.OnCancelListener) null);
                LoginService.requestLogin(username, pwd, responseListener);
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
        boolean valid;
        if (TextUtils.isEmpty(username)) {
            valid = false;
            showToast(getApplicationContext(), R.string.register_no_name_text);
        } else if (TextUtils.isEmpty(pwd)) {
            valid = false;
            showToast(getApplicationContext(), R.string.register_no_pwd_text);
        } else if (pwd.length() < 6) {
            valid = false;
            showToast(getApplicationContext(), R.string.register_pwd_length_error_text);
        } else if (!termsCheckBox.isSelected()) {
            //未选中条款
            valid = false;
            showToast(getApplicationContext(), R.string.not_select_terms_service);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void goBack() {
        Intent intent = new Intent();
        intent.putExtra("login_from", loginFrom);
        setResult(1012, intent);
        super.goBack();
    }

    @Override
    protected void handleResponse(WebResponse message) {
        if (ErrorCode2.REGISTER == message.code) {//注册
            dismissLoadingDialog();
            if (message.data != null && !destroyed) {
                RegisterResult result = (RegisterResult) message.data;
                if (result.isSuccess() && result.data != null) {
                    UserManager.getInstance().saveUser(this, result.user);
                    UserService.fetchProfile(AppHelper.getUserId(this), "", responseListener);
                    UserService.syncData();
                    RouteHelper.reportRegister(this, "normal", result.data.uid);
                } else {
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                showToast(this, R.string.register_fail_text);
            }
        } else if (ErrorCode2.LOGIN == message.code) {
            dismissLoadingDialog();
            if (message.data != null && !destroyed) {
                LoginResult result = (LoginResult) message.data;
                LoginResult.LoginUserData userData = result.userData;
                if (result.isSuccess() && userData != null) {
                    showToast(this, R.string.login_success_text);
                    UserManager.getInstance().saveUser(RegisterActivity.this, result.data);
                    UserService.fetchProfile(AppHelper.getUserId(RegisterActivity.this), "", responseListener);
                    UserService.syncData();
                } else {
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (ErrorCode2.USER_PROFILE == message.code) {
            dismissLoadingDialog();
            if (message.data != null && !destroyed) {
                UserProfileResult result = (UserProfileResult) message.data;
                UserProfileResult.UserProfileData data = result.data;
                if (result.isSuccess() && data != null) {
                    UserManager.getInstance().reset(this);
                    AppHelper.saveProfile(this, data);
                    com.bravovio.hamipass.HamiPassManager.refresh();
                    LoginService.init(getApplicationContext());
                    SessionInitializer.start();
                    PushRegistrar.register(this);
                    String token = UserManager.getInstance().token;
                    if (TextUtils.isEmpty(result.data.vipExpireTime)) {
                        Intent intent = new Intent();
                        intent.putExtra("user_token", token);
                        intent.putExtra("login_from", loginFrom);
                        setResult(1002, intent);
                        super.goBack();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("user_token", token);
                        int isVip = result.data.vipLevel;
                        intent.putExtra("isVip", 1);
                        intent.putExtra("login_from", loginFrom);
                        setResult(1002, intent);
                        super.goBack();
                        ActivityNavigator.launch(this, RegisterSuccessActivity.class);
                    }
                } else {
                    Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.handleResponse(message);
        }
    }
}
