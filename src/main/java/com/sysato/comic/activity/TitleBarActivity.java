/*
 * Wraps each subclass page in a shared layout with a toolbar. Every setContentView overload loads
 * activity_title_bar_view, finds the toolbar and frames, places the caller's content in
 * custom_content_view, turns on the up button, then calls initPushMessageView and the initView
 * hook. The title is read only while the toolbar is built, so setTitleRes or parseOrder must run
 * before setContentView.
 */
package com.sysato.comic.activity;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.sysato.comic.R;
import com.sysato.comic.apps.BaseActivity;

/**
 * 带Toolbar标题栏的Activity基类
 */
public class TitleBarActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected FrameLayout titleBarFrameLayout;
    protected FrameLayout customContentView;
    protected View titleActivityLayout;

    /**
     * A value above zero wins over titleText; zero means no resource title.
     */
    private int titleRes;
    private String titleText;

    /** Hands the answers of the page's requests to onWebResult. */
    protected final ResponseCallback webResultListener = this::onWebResult;

    @Override
    public void setContentView(@LayoutRes int resId) {
        // The shared frame goes in first, so the toolbar and content frame exist before the page's
        // own layout is added.
        super.setContentView(R.layout.activity_title_bar_view);

        initToolbar();
        // Must run before the inflate, since customContentView stays null until it is looked up
        // here.
        initViews();
        LayoutInflater.from(this).inflate(resId, customContentView, true);

        setupTitleBar();
        initPushMessageView();
        // Runs after the content is attached, so subclasses can find their views here.
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_title_bar_view);

        initToolbar();
        initViews();
        customContentView.addView(view);

        setupTitleBar();
        initPushMessageView();
        initView();
    }

    /** Sets up the page's views once setContentView(View) has placed them. */
    public void initView() {
    }

    /** An answer to a request sent with webResultListener. */
    protected void onWebResult(WebResponse result) {
    }

    /** Clears the actions on the right of the title bar. */
    protected void hideRightButton() {
        // Removes every item in the toolbar menu, not only those on the right.
        toolbar.getMenu().clear();
    }

    protected void dismissProgressDialog() {
        dismissDialog("progress_dialog");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.activity_title_bar_view);

        initToolbar();
        initViews();
        customContentView.addView(view, params);

        setupTitleBar();
        initPushMessageView();
        initView();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // With titleRes 0 and titleText "Comics" the toolbar shows "Comics"; with both set, the
        // resource is shown.
        if (titleRes > 0) {
            toolbar.setTitle(titleRes);
        } else if (!TextUtils.isEmpty(titleText)) {
            toolbar.setTitle(titleText);
        }

        // Done after the title is set so that getSupportActionBar returns this toolbar in
        // setHomeButtonEnabled.
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        customContentView = findViewById(R.id.custom_content_view);
        titleActivityLayout = findViewById(R.id.title_activity_layout);
        titleBarFrameLayout = findViewById(R.id.title_bar_frame_layout);
    }

    protected void setupTitleBar() {
        setHomeButtonEnabled();
    }

    protected void setHomeButtonEnabled() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        // The up arrow enabled in setHomeButtonEnabled reports this id.
        if (itemId == android.R.id.home) {
            exitActivity();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setTitleRes(int name) {
        titleRes = name;
    }

    public void parseOrder(String title) {
        // Only takes effect at the next setContentView, and only when titleRes is not above zero.
        titleText = title;
    }
}
