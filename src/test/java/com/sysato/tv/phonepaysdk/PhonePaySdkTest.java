package com.sysato.tv.phonepaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sysato.tv.phonepaysdk.activity.CameraActivity;
import com.sysato.tv.phonepaysdk.activity.PaymentActivity;
import com.sysato.tv.phonepaysdk.callback.ScanCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import stubserver.StubServer;
import testsupport.Screens;

/**
 * The phone-pay SDK as the person screen calls it: scan a TV's code with the camera, then pay for
 * what the TV waits for, or redeem a scanned code, as the signed-in reader.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePaySdkTest {
    @Rule
    public final Screens.Session session = new Screens.Session();

    private String token;

    /** Opens the scan screen from a caller that, as the person screen does, submits what is read with the reader's token, and lets it use the camera. */
    private CameraActivity scanFromCaller() {
        token = Screens.loginToken("reader1@comic.example", "reading123");
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhonePaySdk.scan(caller, new ScanCallback() {
            @Override
            public void onSearchKey(String value) {
                PhonePaySdk.submitSearchKey(caller, token, value, "device-1");
            }

            @Override
            public void onBarcode(String value) {
                PhonePaySdk.submitBarcode(caller, value, token);
            }

            @Override
            public void onUrl(String value) {
            }
        });
        CameraActivity scanner = session.started(CameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // It asks for the camera; the reader allows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(3001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        return scanner;
    }

    /** The camera's next preview frame (640x480 NV21, as the sensor lies) shows the code upright and centred on the portrait screen. */
    private static void showToCamera(CameraActivity scanner, BitMatrix code) {
        int width = 640;
        int height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (height - code.getWidth()) / 2;
        int top = (width - code.getHeight()) / 2;
        for (int row = 0; row < code.getHeight(); row++) {
            for (int col = 0; col < code.getWidth(); col++) {
                // upright (row, col) is the sensor's (x = row, y = height - 1 - col)
                frame[(height - 1 - (left + col)) * width + top + row] = code.get(col, row) ? 0 : (byte) 255;
            }
        }
        Camera camera = ReflectionHelpers.getField(scanner.getCameraManager(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTvsQrCodeOpensThePayPageForWhatTheTvWaitsForAndThePagesPaymentClosesIt() throws Exception {
        CameraActivity scanner = scanFromCaller();
        showToCamera(scanner, new MultiFormatWriter().encode("TV-7F3K2", BarcodeFormat.QR_CODE, 160, 160));
        assertTrue(Screens.waitFor(scanner::isFinishing));

        // The TV waits for product 11 (Season pass, 300 coins for a reader without VIP).
        PaymentActivity pay = session.started(PaymentActivity.class);
        assertTrue(Screens.waitFor(() -> findWebView(pay.getWindow().getDecorView()) != null));
        WebView page = findWebView(pay.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://checkout.example/Webpay/payment/index?access_token=" + token));
        assertTrue(url, url.contains("&game_center_product_id=11&product_name=Season+pass+%28TV%29&cost=300&"));
        assertTrue(url, url.contains("&extra_data=device-1&") && url.endsWith("&search_code=TV-7F3K2"));

        // The page tells the app that the payment went through.
        Object bridge = shadowOf(page).getJavascriptInterface("kankan");
        Method completed = bridge.getClass().getMethod("_getCompletedStatus", int.class, String.class);
        completed.setAccessible(true);
        completed.invoke(bridge, 1, "");
        // The bridge hands the call to the main thread.
        assertTrue(Screens.waitFor(() -> pay.isFinishing() && "Paid. The TV has it now.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aScannedBarcodeIsRedeemedForTheReaderOnce() throws Exception {
        CameraActivity scanner = scanFromCaller();
        showToCamera(scanner, new MultiFormatWriter().encode("INVITE-2048", BarcodeFormat.CODE_128, 300, 80));
        assertTrue(Screens.waitFor(scanner::isFinishing));
        assertTrue(Screens.waitFor(() -> "The code is redeemed.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, StubServer.stored("redeem_codes").get(0).get("redeemed_by").getAsInt());

        PhonePaySdk.submitBarcode(Robolectric.buildActivity(Activity.class).setup().get(), "INVITE-2048", token);
        assertTrue(Screens.waitFor(() -> "this code is already used".equals(ShadowToast.getTextOfLatestToast())));
    }
}
