/*
 * The test signs in through AccountApi against the stub server, opens the shop through
 * PaymentNavigator from a caller activity, then builds PayGoogleActivity from the intent that was
 * started. Because answers come on other threads, each step polls with idle, up to 300 rounds,
 * until a reply, an intent or a loaded URL appears. setUp routes the app's requests to the stub
 * server's line before any request is made, and tearDown removes the local account and stops the
 * server.
 */
package com.sysato.comic.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bravovio.web.PriorHostRules;
import com.bravovio.web.WebResponse;
import com.bravovio.webview.QxWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import api.ApiUrls;
import app.account.AccountApi;
import app.account2.LoginResponse;
import app.account2.UserSession;
import app.payment.PaymentNavigator;
import com.sysato.comic.payment.gp.R;
import stubserver.StubServer;

/**
 * The coin shop web page, opened as a signed-in reader opens it (PaymentNavigator, manga://app/pay).
 */
@RunWith(RobolectricTestRunner.class)
public class PayGoogleActivityTest {
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        StubServer.start();
        // The stub server's line is registered and then promoted, so the app's requests go to it.
        PriorHostRules.registerRules(new String[]{StubServer.lineName()}, new String[][]{StubServer.lineRule()});
        PriorHostRules.promoteHost(StubServer.lineName());
    }

    @After
    public void tearDown() {
        AccountApi.clearLocalAccount(application);
        StubServer.stop();
    }

    /**
     * Runs the main looper's queued tasks, then sleeps 20 ms so work on other threads can post its
     * answer; 300 rounds give at least about six seconds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void signIn() {
        AtomicReference<WebResponse> reply = new AtomicReference<>();
        AccountApi.login("reader1@comic.example", "reading123", reply::set);
        // If no reply comes within 300 rounds, reply.get() is still null and the cast below
        // throws.
        for (int i = 0; i < 300 && reply.get() == null; i++) {
            idle();
        }
        UserSession.getInstance().setAccessToken(application, ((LoginResponse) reply.get().data).accessToken);
    }

    @Test
    public void shopPageLoadsAfterItsItemsAndAPurchaseLinkStaysUnpaid() {
        signIn();
        // The shop answers its caller (request code 1000), so it is opened from a screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The shop is not started at once, so the started intent is polled for on the caller's
        // shadow.
        PaymentNavigator.openPayment(caller, ApiUrls.getRechargeRiceUrl(), 0, 0, "wallet", "mine.0.0");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(caller).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(PayGoogleActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so it receives the same extras the
        // navigator set.
        Activity shop = Robolectric.buildActivity(PayGoogleActivity.class, intent).setup().get();

        // The page loads once the shop's item list has come from the server.
        WebView webView = (WebView) ((QxWebView) shop.findViewById(R.id.web_view)).getChildAt(0);
        // The QxWebView wraps the real WebView as its first child, whose shadow records the last
        // loaded URL.
        for (int i = 0; i < 300 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            idle();
        }
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(ApiUrls.getRechargeRiceUrl()));

        // The page's link for item 1 (coins_100) starts a Play purchase; the billing stand-in answers unpaid.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "truecolor://payment/1"));
        // true from shouldOverrideUrlLoading means the app took the truecolor link; after 20
        // rounds no order must be stored.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(StubServer.stored("orders").isEmpty());

        // Leaving tells the caller that nothing was paid.
        shop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity shadow = shadowOf(shop);
        // The result code must be 1005, and pay_success is read with a default of true so the
        // check fails unless the extra is present and false.
        assertEquals(1005, shadow.getResultCode());
        assertFalse(shadow.getResultIntent().getBooleanExtra("pay_success", true));
        assertTrue(shop.isFinishing());
    }
}
