package com.bravovio.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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

    /** A purchase field sent to the server: AES under the MD5 of its salt, in Base64. */
    public static String encrypt(String text, long salt) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(salt).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] bytes = cipher.doFinal((text != null ? text : "").getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
