package com.bravovio.util;

/**
 * Signatures of the app's requests.
 */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** The "sign" of a request: the MD5 of its URL and its query. */
    public static String createSign(String url, String query) {
        return Md5Utils.md5(url + "?" + (query != null ? query : ""));
    }
}
