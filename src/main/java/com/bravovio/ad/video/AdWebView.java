package com.bravovio.ad.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.api.ApiUrlResult;
import com.bravovio.ad.AdListener;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

public class AdWebView extends ViewGroup {

    /**
     * Shorter screen side in pixels, the upper bound on banner width.
     */
    private int screenSize;

    private WebView webView;

    private AdListener adListener;

    private boolean ready;

    public AdWebView(Context context, String key, int skipSeconds, String loc) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);

        ready = false;
        // Stays hidden until the page signals it is ready.
        setVisibility(View.GONE);

        webView = new WebView(context);
        AdQxunUtils.setupWebView(context, webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Visibility is set on every ready signal, but ready lets onAdShown fire only
                    // for the first.
                    if (url.equals("tcad://ready-to-show")) {
                        AdWebView.this.setVisibility(View.VISIBLE);
                        if (!ready) {
                            ready = true;
                            if (adListener != null) {
                                adListener.onAdShown(0);
                            }
                        }
                        return true;
                    } else if (url.startsWith("tcad://clicked/")) {
                        String clickUrl = url.substring(15);
                        // Dropping the three-letter "out" prefix leaves an http or https address,
                        // opened outside the app in a new task; any other target goes to the
                        // listener.
                        if (clickUrl.startsWith("outhttp")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickUrl.substring(3)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                AdWebView.this.getContext().startActivity(intent);
                            } catch (Exception e) {
                                // Do nothing.
                            }
                        } else if (adListener != null) {
                            adListener.onAdClicked(clickUrl);
                        }
                        return true;
                    } else if (url.startsWith("tcad://no-ad-to-show")) {
                        if (adListener != null) {
                            adListener.onAdFailed(0, 0);
                        }
                        return true;
                    }
                }
                // Returning false lets the WebView load any other address itself.
                return false;
            }

        });
        addView(webView);

        // The callback reads adListener when it runs, so a listener set before the response
        // arrives still receives the result.
        AdQxunUtils.requestAd(context, key, skipSeconds, loc, new ResponseCallback() {

            @Override
            public void onResponse(WebResponse response) {
                ApiUrlResult data = null;
                if (response != null && response.result instanceof ApiUrlResult) {
                    data = (ApiUrlResult)response.result;
                    // Needs both a "success" status and a non-empty URL; anything else, including
                    // a null response, is reported as a failure.
                    if ("success".equals(data.status) && !TextUtils.isEmpty(data.url)) {
                        webView.loadUrl(data.url);
                        if (adListener != null) {
                            adListener.onAdReceived(0);
                        }
                        return;
                    }
                }
                if (adListener != null) {
                    adListener.onAdFailed(0, 0);
                }
            }

        });
    }

    @Override
    protected void onLayout(boolean arg0, int left, int top, int right, int bottom) {
        webView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > screenSize) {
            width = screenSize;
        }
        // Width 1080 gives 1080 × 10/64 = 168.75, truncated to 168 px tall.
        int height = (int)(width * (10.0f / 64.0f));
        webView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The height spec is ignored, so the banner keeps its ratio whatever room the parent
        // offers.
        setMeasuredDimension(width, height);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

}
