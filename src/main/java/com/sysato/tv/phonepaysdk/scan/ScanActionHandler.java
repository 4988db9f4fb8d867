package com.sysato.tv.phonepaysdk.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sysato.tv.phonepaysdk.callback.ScanCallback;

/** Hands what the scan screen reads, or its prompt button's action, to the caller of PhonePaySdk.scan. */
public class ScanActionHandler {
    private static final ScanActionHandler INSTANCE = new ScanActionHandler();

    private ScanCallback callback;

    public static ScanActionHandler getInstance() {
        return INSTANCE;
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** The prompt's action is a web address. */
    public void handleAction(String action) {
        if (callback != null) {
            callback.onUrl(action);
        }
    }

    /** A barcode; a QR code holding a web address; else a QR code holding a TV's search key. */
    void handleResult(Result result) {
        if (callback == null) {
            return;
        }
        String text = result.getText();
        if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            callback.onBarcode(text);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            callback.onUrl(text);
        } else {
            callback.onSearchKey(text);
        }
    }
}
