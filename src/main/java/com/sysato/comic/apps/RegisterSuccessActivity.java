package com.sysato.comic.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.activity.BaseActivity;
import com.sysato.comic.layouts.register.RegisterView;

public class RegisterSuccessActivity extends BaseActivity{

    private RegisterView registerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerView = new RegisterView(this);
        setToolbarTitle(R.string.register_title_text);
        setContentView(registerView);
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerView.release();
        registerView.recycle();
    }

    private void initListeners() {
        registerView.setBtnClickListener(buttonClickListener);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goHome();
        }
    };

    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        overridePendingTransition(0,0);
        finish();
    }


}
