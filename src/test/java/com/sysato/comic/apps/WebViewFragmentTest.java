/*
 * Robolectric tests that open the in-app web page by its route into a GeneralActivity and then
 * drive it through its JavaScript bridges, its web view client and its toolbar. Each test rebuilds
 * the activity from the intent the route recorded, reaches the inner WebView of the QxWebView
 * wrapper, and checks what was loaded, which headers went with it, or which dialog or fragment
 * appeared. The UserSession singleton is shared state: tests set its token and level before a page
 * opens, and tearDown clears it. The main looper is idled after bridge calls so that work posted
 * to the UI thread runs before the assertions.
 */
package com.sysato.comic.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Date;

import api.ApiUrls;
import app.api.AppRouter;
import app.router.RouterFacade;
import app.account2.UserSession;
import app.ui.login.LoginOptionsBinding;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import com.sysato.comic.layouts.forum.WebViewCommentDialog;
import com.sysato.comic.community.CommunityInputHelper;
import com.bravovio.webview.QxWebView;
import com.sysato.comic.R;
import com.sysato.comic.container.GeneralActivity;

/**
 * The in-app web page, opened by its route as AppRouter.openWebView opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * No access_token header goes with this page, as the header test checks, and the route test
     * expects the loaded url to start with it.
     */
    private static final String PAGE = "https://pages.example/event.html?id=3";

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the singleton session after every test so that a token or level set by one test
        // does not carry into the next.
        UserSession.getInstance().clear(application);
    }

    /**
     * The route only starts an activity; Robolectric records its intent, which is built and set up
     * here so the page fragment and web view exist on return.
     */
    private GeneralActivity openPage() {
        AppRouter.openWebView(application, PAGE);
        Intent intent = shadowOf(application).getNextStartedActivity();
        // Fails early if the route reached a screen other than GeneralActivity.
        assertTrue(intent.getComponent().getClassName().endsWith("GeneralActivity"));
        return Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
    }

    /**
     * getMethod finds only public methods, and setAccessible still lets invoke succeed when the
     * bridge's own class is not public.
     */
    private static void call(Object bridge, String name, Class<?> type, Object value) throws Exception {
        Method method = bridge.getClass().getMethod(name, type);
        method.setAccessible(true);
        method.invoke(bridge, value);
    }

    private static WebView webViewOf(GeneralActivity activity) {
        // The view with id w is the QxWebView wrapper, and its first child is the WebView that
        // Robolectric's shadow records loads for.
        return (WebView) ((QxWebView) activity.findViewById(R.id.w)).getChildAt(0);
    }

    /** The page opens its comment input through the "kankan" bridge. */
    private static void popupKeyboard(WebView webView, int callbackId) throws Exception {
        // Robolectric keeps each object added with addJavascriptInterface under its name, so the
        // test calls exactly what the page's script would call.
        Object bridge = shadowOf(webView).getJavascriptInterface("kankan");
        Method method = bridge.getClass().getMethod("_popupKeyboard", int.class, String.class, String.class, boolean.class);
        method.setAccessible(true);
        // The callback id passed here comes back as the first argument of callbackSubmitResult,
        // which is 4 in the first test.
        method.invoke(bridge, callbackId, "Say something", "Send", true);
        // Runs what the bridge posted to the main thread, such as showing the comment dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment commentInput(GeneralActivity activity) {
        // The page fragment sits in android.R.id.content and the comment input is its child under
        // "comment_dialog", so null means no input was shown.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page.getChildFragmentManager().findFragmentByTag("comment_dialog");
    }

    @Test
    public void commentWrittenInThePagesInputGoesBackToThePage() throws Exception {
        UserSession.getInstance().setAccessToken(application, "token-of-reader");
        // Level 5 together with the token and the saved agreement lets the input open, while level
        // 4 gets none in readerBelowLevelFiveGetsNoCommentInput.
        UserSession.getInstance().level = 5;
        // The reader agreed to the community rules before (the start's agreement service asks otherwise).
        CommunityInputHelper.saveAgreement();
        GeneralActivity activity = openPage();
        WebView webView = webViewOf(activity);
        popupKeyboard(webView, 4);

        WebViewCommentDialog input = (WebViewCommentDialog) commentInput(activity);
        ((EditText) input.getView().findViewById(R.id.r)).setText("Nice story");
        input.getView().findViewById(R.id.M).performClick();
        // The submitted text is handed back by loading a javascript: url into the same web view,
        // carrying the callback id and the quoted text.
        assertEquals("javascript: callbackSubmitResult(4, 'Nice story');", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theReadersTokenHeaderGoesOnlyToTheAppsOwnPages() {
        UserSession.getInstance().setAccessToken(application, "token-of-reader");
        // Opens PAGE first and expects no token header, then routes to the app's own ticket page
        // and expects the token there.
        assertEquals(null, shadowOf(webViewOf(openPage())).getLastAdditionalHttpHeaders().get("access_token"));
        AppRouter.openWebView(application, ApiUrls.getMyTicketByTypeUrl());
        GeneralActivity own = Robolectric.buildActivity(GeneralActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        assertEquals("token-of-reader", shadowOf(webViewOf(own)).getLastAdditionalHttpHeaders().get("access_token"));
    }

    @Test
    public void aSignInFromTheSheetOfATurnedScreenReloadsThePageForTheReader() throws Exception {
        // No token is set, so the reader is signed out and the comment input asks for the sign-in
        // sheet instead.
        CommunityInputHelper.saveAgreement();
        AppRouter.openWebView(application, ApiUrls.getMyTicketByTypeUrl());
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        // A signed-out reader's comment input asks for the sign-in sheet; then the screen turns.
        popupKeyboard(webViewOf(controller.get()), 4);
        // recreate stands for the screen turning, so the sheet must be restored as a child of the
        // new page fragment under FAST_LOGIN_DIALOG_TAG.
        GeneralActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = again.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Fragment sheet = page.getChildFragmentManager().findFragmentByTag("FAST_LOGIN_DIALOG_TAG");

        LoginOptionsBinding.bind(sheet.requireView()).hintText.performClick();
        Intent login = shadowOf(again).getNextStartedActivityForResult().intent;
        // The token is set before the sign-in result returns, so the reload it triggers in the
        // recreated activity carries the reader's header.
        UserSession.getInstance().setAccessToken(application, "token-of-reader");
        shadowOf(again).receiveResult(login, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-of-reader", shadowOf(webViewOf(again)).getLastAdditionalHttpHeaders().get("access_token"));
    }

    @Test
    public void aPageWhoseCertificateIsNotTrustedDoesNotLoadOnOk() {
        WebView webView = webViewOf(openPage());
        // A one-element array lets the anonymous handler record which of its two methods was
        // called.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        SslCertificate certificate = new SslCertificate("pages.example", "pages.example", new Date(0), new Date(0));
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_EXPIRED, certificate));
        // The warning dialog's positive button must still end in cancel, so the page with the
        // expired certificate does not load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void readerBelowLevelFiveGetsNoCommentInput() throws Exception {
        UserSession.getInstance().setAccessToken(application, "token-of-reader");
        UserSession.getInstance().level = 4;
        GeneralActivity activity = openPage();
        popupKeyboard(webViewOf(activity), 4);
        assertEquals(null, commentInput(activity));
    }

    @Test
    public void theFeedbackLinkOpensItsPage() {
        // The link the rate-the-app dialog's feedback button routes (GoodCommentUtils.startFeedBack).
        String feedback = ApiUrls.getTitleForType(ApiUrls.ShareType.GO_TO_THE_TROUGH);
        // The page url travels in the web_view_url query parameter of the generic webview route.
        RouterFacade.route(application, "manga://app/webview?web_view_url=" + feedback);
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        // The activity has to stay open instead of finishing right away for this url.
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(webViewOf(activity)).getLastLoadedUrl().startsWith(feedback));
    }

    @Test
    public void routeLoadsThePageAndItsCopyLinkCallPutsTheLinkOnTheClipboard() throws Exception {
        GeneralActivity activity = openPage();
        QxWebView page = activity.findViewById(R.id.w);
        WebView webView = (WebView) page.getChildAt(0);
        // The loaded url is passed as the failure message so a mismatch shows it.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(PAGE));

        Toolbar toolbar = activity.findViewById(R.id.r);
        MenuItem copy = toolbar.getMenu().findItem(R.id.menu_copy_url);
        // The copy item stays hidden until the page asks for it.
        assertFalse(copy.isVisible());

        // The page asks for its copy button through the "community" bridge.
        call(shadowOf(webView).getJavascriptInterface("community"), "_showCopyUrlButton", String.class,
                "https://pages.example/share/3");
        // The bridge posts the menu change to the main thread, so the looper runs it before the
        // item is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        copy = toolbar.getMenu().findItem(R.id.menu_copy_url);
        assertTrue(copy.isVisible());

        // Runs the menu action as if the item were tapped, with no flags, which puts the link the
        // page passed onto the clipboard.
        toolbar.getMenu().performIdentifierAction(R.id.menu_copy_url, 0);
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pages.example/share/3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
