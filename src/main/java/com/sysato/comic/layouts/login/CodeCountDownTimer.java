/*
 * Counts down a verification-code button for sixty seconds, showing remaining seconds on each
 * half-second tick, then restoring the label and enabling the button.
 */
package com.sysato.comic.layouts.login;

import android.os.CountDownTimer;

import com.sysato.comic.login.gp.R;

public final class CodeCountDownTimer extends CountDownTimer{

    CodeCountDownTimer(LoginView loginView){
        super(60000, 500);
        this.loginView = loginView;
    }

    final LoginView loginView;

    @Override
    public void onFinish() {
        LoginView.getAccountBinding(loginView).codeButton.setText(R.string.get_code);
        LoginView.getAccountBinding(loginView).codeButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds, e.g. 59500 ms displays 59.
        LoginView.getAccountBinding(loginView).codeButton.setText(loginView.getContext().getString(R.string.get_code_countdown, millisUntilFinished / 1000));
    }
}
