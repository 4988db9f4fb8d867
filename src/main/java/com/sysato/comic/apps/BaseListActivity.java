package com.sysato.comic.apps;

import android.os.Bundle;

import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.sysato.comic.activity.TitleBarActivity;

/**
 * The old list pages' base: a titled page whose views are set up in initViews once its layout is
 * placed, and whose requests (sent with requestListener) answer in onRequestResult.
 */
public abstract class BaseListActivity extends TitleBarActivity {
    protected final ResponseCallback requestListener = webResultListener;

    /** Sets up the page's views once setContentView has placed them. */
    public void initViews() {
    }

    @Override
    public void initView() {
        initViews();
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    protected void onWebResult(WebResponse result) {
        onRequestResult(result.requestCode, result.params, result.result);
    }

    /** A request's answer: its code, the parameters it carries back, the parsed result (null when it failed). */
    protected void onRequestResult(int requestCode, Bundle requestParams, Object result) {
    }
}
