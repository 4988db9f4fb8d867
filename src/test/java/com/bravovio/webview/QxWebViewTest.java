/*
 * Builds the web view wrapper on a Robolectric activity and reaches its JavaScript bridge,
 * registered under the name kankan, through the shadow WebView. The bridge's methods are called by
 * reflection, as page script would call them. Their effects are checked through a client that each
 * test installs.
 */
package com.bravovio.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;

import api.RequestCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QxWebViewTest {

    @Test
    public void pageLoadsAndItsBridgeCallReachesTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrapper holds the real WebView as its first child, and that child is what the tests
        // read.
        QxWebView page = new QxWebView(activity, null);
        final String[] history = new String[1];
        page.setQxWebClient(new QxWebClient() {
            @Override
            public void setHistory(int historyId, int mode, String name, String url, String cover, String release,
                    int progress) {
                history[0] = historyId + " " + name + " " + progress;
            }
        });
        page.loadUrl("https://pages.example/story.html");

        WebView webView = (WebView) page.getChildAt(0);
        assertEquals("https://pages.example/story.html", shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("kankan");
        // Looked up by name and by exact parameter types; setAccessible lets the call through even
        // if the bridge class is not public.
        Method setHistory = bridge.getClass().getMethod("_setHistory", int.class, int.class, String.class,
                String.class, String.class, String.class, int.class);
        setHistory.setAccessible(true);
        setHistory.invoke(bridge, 7, 1, "Moon Stories", "https://pages.example/7", "", "", 42);
        assertEquals("7 Moon Stories 42", history[0]);
    }

    @Test
    public void theBridgeGivesTheReadersTokenOnlyToTheAppsOwnPages() throws Exception {
        QxWebView page = new QxWebView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        page.setQxWebClient(new QxWebClient() {
            @Override
            public String getToken() {
                return "token-of-reader";
            }
        });
        WebView webView = (WebView) page.getChildAt(0);
        Object bridge = shadowOf(webView).getJavascriptInterface("kankan");
        Method property = bridge.getClass().getMethod("_getWebviewProperty", String.class);
        property.setAccessible(true);
        // Runs the client's page-load callbacks once, before the loads below.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl("https://pages.example/story.html");
        shadowOf(Looper.getMainLooper()).idle();
        // A page outside the app's base URL gets an empty string for the token.
        assertEquals("", property.invoke(bridge, "token"));
        // A URL under RequestCodes.webBaseUrl gets the token from the installed client.
        page.loadUrl(RequestCodes.webBaseUrl + "event");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-of-reader", property.invoke(bridge, "token"));
    }
}
