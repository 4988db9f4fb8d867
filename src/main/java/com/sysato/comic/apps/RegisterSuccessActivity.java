/*
 * Shows a RegisterView whose button opens HomeActivity and finishes this screen with RESULT_OK.
 */
package com.sysato.comic.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.layouts.register.RegisterView;

public class RegisterSuccessActivity extends TitleBarActivity{

    private RegisterView registerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerView is created before setContentView and before initListeners, which attaches
        // the button listener to it.
        registerView = new RegisterView(this);
        setTitleRes(R.string.register_title_text);
        setContentView(registerView);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initListeners() {
        registerView.setRegisterClickListener(buttonClickListener);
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
        // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it closed
        // instead of getting a new copy stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        // Passing zero for both animations removes the transition to home.
        overridePendingTransition(0,0);
        finish();
    }


}
