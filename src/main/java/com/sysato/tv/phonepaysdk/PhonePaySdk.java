package com.sysato.tv.phonepaysdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.sysato.tv.phonepaysdk.activity.CameraActivity;
import com.sysato.tv.phonepaysdk.activity.PaymentActivity;
import com.sysato.tv.phonepaysdk.api.PaymentApi;
import com.sysato.tv.phonepaysdk.callback.ScanCallback;
import com.sysato.tv.phonepaysdk.config.AppConfig;
import com.sysato.tv.phonepaysdk.model.ApiRedeemCodeResult;
import com.sysato.tv.phonepaysdk.model.ApiSearchPayment;
import com.sysato.tv.phonepaysdk.scan.ScanActionHandler;

/**
 * The phone-pay SDK's entry: scan a TV's code with the phone, pay for what the TV asks for in the
 * SDK's pay page, or redeem a scanned code for the signed-in reader.
 */
public class PhonePaySdk {

    /** Opens the scan screen; what it reads goes to the callback. */
    public static void scan(Activity activity, ScanCallback callback) {
        ScanActionHandler.getInstance().setCallback(callback);
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    /** Finds the payment the TV showing this key waits for and opens its pay page for the reader. */
    public static void submitSearchKey(final Activity activity, final String token, String key, final String deviceId) {
        AppConfig.appKey = activity.getPackageName();
        AppConfig.gameCenterAppKey = activity.getPackageName();
        AppConfig.appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        AppConfig.referrer = activity.getPackageName();
        AppConfig.accessToken = token;
        AppConfig.searchCode = key;
        PaymentApi.searchPayment(key, (int) (System.currentTimeMillis() / 1000), new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                ApiSearchPayment search = response != null && response.data instanceof ApiSearchPayment
                        ? (ApiSearchPayment) response.data : null;
                if (search != null && "success".equals(search.status) && search.result > 0) {
                    Intent intent = new Intent(activity, PaymentActivity.class);
                    intent.putExtra(PaymentActivity.PRODUCT_ID, search.result);
                    intent.putExtra(PaymentActivity.EXTRA_DATA, deviceId);
                    intent.putExtra(PaymentActivity.ACCESS_TOKEN, token);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, R.string.phonepay_no_payment, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Redeems a scanned code for the reader; a toast tells how it went. */
    public static void submitBarcode(final Activity activity, String barcode, String token) {
        PaymentApi.redeemCode(barcode, token, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                ApiRedeemCodeResult result = response != null && response.data instanceof ApiRedeemCodeResult
                        ? (ApiRedeemCodeResult) response.data : null;
                if (result != null && result.isSuccess()) {
                    Toast.makeText(activity, R.string.phonepay_redeemed, Toast.LENGTH_SHORT).show();
                } else if (result != null && !TextUtils.isEmpty(result.message)) {
                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.phonepay_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
