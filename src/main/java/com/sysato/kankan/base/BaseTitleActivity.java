/*
 * Base activity that puts a title bar layout on screen and exposes its title, back and action
 * views to subclasses. The on-screen back button and the hardware back key both go to goBack,
 * which calls exit and so finish. A subclass can therefore override goBack or exit to intercept
 * leaving the screen.
 */
package com.sysato.kankan.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysato.community.activity.DialogActivity;
import com.sysato.kankan.layout.LayoutTitleBase;
import com.sysato.kankan.layout.R;

public class BaseTitleActivity extends DialogActivity {
    private FrameLayout contentContainer;
    protected LayoutTitleBase titleBar;
    protected TextView titleText;
    protected TextView backButton;
    protected TextView actionText;

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title bar layout is set as the content view before a
        // subclass's onCreate continues.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.community_layout_title_bar);
        titleBar = (LayoutTitleBase) findViewById(R.id.title_base);
        contentContainer = titleBar.contentContainer;
        titleText = titleBar.titleText;
        backButton = titleBar.backButton;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(false);
            }
        });
        actionText = titleBar.actionText;
    }

    protected void setTitleText(int resId) {
        titleText.setText(resId);
    }

    protected void setTitleText(String text) {
        titleText.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void exit() {
        finish();
    }

    /**
     * isFromBackKey is true for the hardware key and false for the title bar button; this base
     * version ignores it.
     */
    protected void goBack(boolean isFromBackKey) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        boolean result = true;
        // Only the first press counts; repeats from a held key are consumed without going back
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
