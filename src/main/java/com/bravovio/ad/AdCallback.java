/*
 * Outcome callback: onLoaded on success, onFailed with an error string.
 */
package com.bravovio.ad;

public interface AdCallback {
    void onLoaded();
    void onFailed(String error);
}
