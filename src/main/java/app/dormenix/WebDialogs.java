/*
 * Small WebView helpers: a stored flag for the gender hint, a keyboard-hiding call, and an SSL
 * error dialog. The flag reads true until setShowGenderHint writes it. Both dialog buttons cancel
 * the SslErrorHandler, so the page with the certificate error does not load. The negative button
 * and dismissing the dialog also step back in WebView history when there is a page to return to.
 */
package app.dormenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.storage.Preferences;
import com.bravovio.webview.R;

public abstract class WebDialogs {

    public static boolean shouldShowGenderHint(Context context) {
        return Preferences.getBoolean("need_show_gender_hint", true);
    }

    public static boolean hideKeyboard(Context context, View view) {
        InputMethodManager imt = (InputMethodManager) context
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        return imt.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static void onConfirmClick(SslErrorHandler handler,
                                      DialogInterface dialog, int which) {
        handler.cancel();
    }

    private static void onCancelClick(SslErrorHandler handler,
                                     WebView web, DialogInterface dialog, int which) {
        handler.cancel();
        if (web.canGoBack()) {
            web.goBack();
        }
    }

    public static void setShowGenderHint(Context context, boolean show) {
        Preferences.putBoolean("need_show_gender_hint", show);
    }

    public static void showSslErrorDialog(WebView webView, Context context, SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ssl_error_title);
        builder.setPositiveButton(com.sysato.comic.base.ui.R.string.confirm, (dialog, which)
                -> onConfirmClick(handler,dialog,which));
        builder.setNegativeButton(com.sysato.comic.base.ui.R.string.dialog_cancel, (dialog, which)
                -> onCancelClick(handler,webView,dialog,which));
        // Dismissing with back or an outside touch goes through the same path as the negative
        // button, so a cancelled dialog still cancels the handler and goes back.
        builder.setOnCancelListener(dialog
                -> onCancelClick(handler,webView,dialog,DialogInterface.BUTTON_NEGATIVE));
        builder.show();
    }
}
