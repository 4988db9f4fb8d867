/*
 * Builds the older web page activity from an intent under Robolectric and checks, through the
 * WebView's shadow, the url and header it loaded with the reader's token. It also checks the share
 * button its JavaScript bridge turns on, and that the page closes on back or when no url is given.
 * tearDown takes a page still open through pause, stop and destroy, then clears the session token
 * so the next test starts signed out.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import app.account2.UserSession;
import com.bravovio.webview.QxWebView;
import com.sysato.comic.R;

/** The older web page, opened as the person screen opens its feedback page: an intent with the page's url. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that tearDown must destroy; the other test handles its own controller.
     */
    private ActivityController<WebViewActivity> page;

    @After
    public void tearDown() {
        if (page != null) page.pause().stop().destroy();
        UserSession.getInstance().clear(application);
    }

    @Test
    public void thePageLoadsWithTheReadersTokenShowsTheShareButtonItAsksForAndClosesOnBack() throws Exception {
        UserSession.getInstance().setAccessToken(application, "token-of-reader");
        Intent intent = new Intent(application, WebViewActivity.class);
        // The url carries an empty access_token parameter, which the page fills in with the
        // reader's token, as the assertion below shows.
        intent.putExtra("web_view_url", "https://pages.example/web/feedbacks/index?access_token=&lang=en");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        // The real WebView is the first child of the QxWebView wrapper.
        WebView webView = (WebView) ((QxWebView) page.get().findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("https://pages.example/web/feedbacks/index?access_token=token-of-reader&lang=en", shadowOf(webView).getLastLoadedUrl());
        // The token goes both into the url's query and into an access_token request header.
        assertEquals("token-of-reader", shadowOf(webView).getLastAdditionalHttpHeaders().get("access_token"));

        // Calls the bridge registered as "community" by reflection, as the page's script would;
        // setAccessible lets the call through even if the bridge's class isn't public.
        Object bridge = shadowOf(webView).getJavascriptInterface("community");
        Method share = bridge.getClass().getMethod("_showShareButton", String.class, String.class, String.class, String.class);
        share.setAccessible(true);
        share.invoke(bridge, "Feedback", "Tell us", "https://pages.example/cover.png", "https://pages.example/web/feedbacks/index");
        // Runs the main looper so any work the bridge posted there is done before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shareButton = page.get().findViewById(R.id.web_title_right_view);
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        assertEquals("Share", shareButton.getText().toString());
        assertTrue(shareButton.hasOnClickListeners());

        // Back on a page with no history closes it.
        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void withoutAnAddressThePageClosesQuietly() {
        // As the system does for a page that finishes in onCreate, it is neither started nor resumed.
        ActivityController<WebViewActivity> bare = Robolectric.buildActivity(WebViewActivity.class, new Intent(application, WebViewActivity.class)).create();
        assertTrue(bare.get().isFinishing());
        // Destroyed here because the page field stays null in this test, so tearDown skips it.
        bare.destroy();
    }
}
