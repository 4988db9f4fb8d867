/*
 * Provides two stateless helpers. buildHistoryOrder copies a Play Billing purchase's order id and
 * passes its original JSON and signature, together with the purchase time, through
 * SecurityUtils.encrypt. showSslErrorDialog asks the user about a WebView SSL error.
 * PurchaseOrderRequests sends the data, signature and salt of the returned HistoryOrder.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.sysato.comic.models.HistoryOrder;
import com.bravovio.util.SecurityUtils;
import com.bravovio.webview.R;

public abstract class PaymentUtils {
    public static HistoryOrder buildHistoryOrder(Purchase purchase) {
        HistoryOrder purchaserOrder = new HistoryOrder();
        purchaserOrder.orderId = purchase.getOrderId();
        // The salt holds the purchase time as decimal text, the same value passed to encrypt on
        // the next two lines.
        purchaserOrder.salt = String.valueOf(purchase.getPurchaseTime());
        purchaserOrder.data = SecurityUtils.encrypt(purchase.getOriginalJson(), purchase.getPurchaseTime());
        purchaserOrder.signature = SecurityUtils.encrypt(purchase.getSignature(), purchase.getPurchaseTime());
        return purchaserOrder;
    }

    /**
     * Each way out of the dialog (either button or a cancel) calls handler.cancel(), so the load
     * that hit the SSL error never goes ahead; the negative button also goes back when the WebView
     * has history.
     */
    public static void showSslErrorDialog(final WebView webView, final Context context, final SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.f);
        builder.setPositiveButton(com.sysato.comic.base.ui.R.string.f,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        builder.setNegativeButton(com.sysato.comic.base.ui.R.string.d,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });
        // Dismissing without a button, for example with the back key, still answers the handler
        // with cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        builder.show();
    }
}
