/*
 * String hashing and Base64 helpers marked as called from native code. Hashes come back as
 * lowercase hex, and every method returns null for null input.
 */
package com.bravovio.util;

import android.util.Base64;

import com.bravovio.annotations.CalledByNative;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
    /**
     * Lowercase digits, unlike the uppercase table in Md5Utils.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Two characters per byte, high nibble first; the masks keep negative bytes in range, so -1
     * gives "ff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            stringBuilder.append(HEX_DIGITS[(bytes[i] & 0x00F0) >>> 4]);
            stringBuilder.append(HEX_DIGITS[bytes[i] & 0x000F]);
        }
        return stringBuilder.toString();
    }

    @CalledByNative
    public static String md5(String input) {
        String md5 = null;

        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = input.getBytes();
                digest.update(bytes, 0, bytes.length);
                md5 = MessageDigestUtils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                // Nothing to do...
            }
        }

        return md5;
    }

    @CalledByNative
    public static String sha1(String input) {
        String sha1 = null;

        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] bytes = input.getBytes();
                digest.update(bytes, 0, bytes.length);
                sha1 = MessageDigestUtils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                // Nothing to do...
            }
        }

        return sha1;
    }

    @CalledByNative
    public static String base64Encoder(byte[] data) {
        // Flag 0 is Base64.DEFAULT, which pads with '=' and wraps lines every 76 characters.
        return data == null ? null : Base64.encodeToString(data, 0);
    }

    @CalledByNative
    public static byte[] base64Decoder(String data) {
        // Decodes with Base64.DEFAULT; input with bad Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return data == null ? null : Base64.decode(data, 0);
    }
}
