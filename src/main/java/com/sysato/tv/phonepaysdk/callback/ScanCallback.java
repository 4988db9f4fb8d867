package com.sysato.tv.phonepaysdk.callback;

/**
 * What a scan found, handed to the caller of PhonePaySdk.scan: a TV's payment search key (a QR code
 * that is no web address), a barcode, or a web address.
 */
public interface ScanCallback {
    void onSearchKey(String value);

    void onBarcode(String value);

    void onUrl(String value);
}
