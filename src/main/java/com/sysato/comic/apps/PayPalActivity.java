/*
 * Shows a payment page in a WebView. It reads the token, title and URL from the intent, sets up
 * the views with PayPal listener and client objects, and loads the URL after passing it through
 * HttpRequest.
 */
package com.sysato.comic.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sysato.comic.R;
import com.bravovio.web.HttpRequest;

public class PayPalActivity extends BaseActivity {
	
    View loadingView;

    WebView webView;

    private View errorView;

    private String userToken;

    private String webViewUrl;

    private int titleText;
    
    /**
     * Set by cancelPayment before it stops the page load.
     */
    boolean loadStopped = false;

    public void initViews() {
        setTitle(titleText);
        
        webView = (WebView) findViewById(R.id.web_view);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new PayPalLayoutListener(this));

        loadingView = findViewById(R.id.web_loading_view);
        errorView = findViewById(R.id.web_loading_error_view);
        errorView.setOnClickListener(clickListener);

        hideErrorView();
        initWebView();
        loadPayUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        // Without a token, the layout and the views are never set up; readIntent has already
        // called exitActivity.
        if (userToken == null) {
            return;
        }
        setContentView(R.layout.pay_web_view);
        initViews();
    }
    
    /**
     * Stops any page load still running and closes the activity.
     */
    final void cancelPayment() {
    	loadStopped = true;
    	if (webView != null) {
    		webView.stopLoading();
    	}
    	exitActivity();
    }
    
    private final void initWebView() {
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private final void loadPayUrl() {
    	// webViewUrl is replaced by the rebuilt address before loading, so later reads see the
    	// rebuilt form.
    	webViewUrl = HttpRequest.create(webViewUrl).getUriStr();
        webView.loadUrl(webViewUrl);
    }
    
    private final void hideErrorView() {
    	errorView.setVisibility(View.GONE);
    }
    
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            userToken = intent.getExtras().getString("user_token", null);
            titleText = intent.getExtras().getInt("title_text", 0);
            webViewUrl = intent.getExtras().getString("web_view_url", null);
        }

        // Only the token is required here; the title and the URL are not checked.
        if (userToken == null) {
            exitActivity();
        }
    }
    
    private WebViewClient webViewClient = new PayPalWebViewClient(this);
    
    final void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

    private View.OnClickListener clickListener = new PayPalClickListener(this);

}
