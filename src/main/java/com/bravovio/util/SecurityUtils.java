package com.bravovio.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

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

    /** The ShowFun server's public key (X.509, Base64): only its server reads what is sealed with it. */
    private static final String SHOWFUN_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5PUZ4thGQJyuBoEZTdF8SvD+DBCzg9jSR6wee8BY/JHZ7CxlsXVsUIT6vDR3xRUm6aTggzSiJbjeZtp6fQk5R/E1FKYvWLRSgmYiqE8ie7WlLHTa9++oIfjH6kGY4gZtxWMpCaB55tSMZSR+u5KFTfmeo5kfw+DkL5Co6oLwNtQIDAQAB";

    /**
     * A ShowFun account payload sealed for its server: the JSON [data] with the request's
     * timestamp, RSA (PKCS#1) in blocks under the server's public key, in Base64.
     */
    public static String getRsaString(String data, long timestamp) {
        try {
            byte[] plain = new JSONObject(data).put("timestamp", timestamp).toString().getBytes(StandardCharsets.UTF_8);
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(SHOWFUN_PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += 117) {
                out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
