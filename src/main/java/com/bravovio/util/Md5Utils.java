/*
 * Computes MD5 digests of a file, a directory tree or a string as 32-character uppercase hex,
 * returning null when input is missing or cannot be read.
 */
package com.bravovio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Uppercase digits; MessageDigestUtils uses lowercase, so compare results from the two classes
     * ignoring case.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Writes two characters per byte, high nibble first. The masks stop sign extension, so byte -1
     * (0xFF) gives "FF" and 0x3C gives "3C".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0, n = bytes.length; i < n; i++) {
            stringBuilder.append(HEX_DIGITS[(bytes[i] & 0x00F0) >>> 4]);
            stringBuilder.append(HEX_DIGITS[bytes[i] & 0x000F]);
        }
        return stringBuilder.toString();
    }

    /**
     * Directories are walked depth-first, and every regular file feeds the same digest in
     * listFiles order, which has no guaranteed ordering. An empty directory adds nothing.
     */
    private static void updateDigest(MessageDigest digest, File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    updateDigest(digest, child);
                }
            }
            return;
        }

        byte[] buffer = new byte[1024];
        InputStream in = new FileInputStream(file);
        try {
            int numRead;
            // read returns -1 at end of file, which ends the loop.
            while ((numRead = in.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Null for a null or missing file and on read errors; the stream is closed even when reading
     * fails.
     */
    public static String fileMd5(File file) {
        String md5 = null;
        if (file != null && file.exists()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                updateDigest(digest, file);
                md5 = Md5Utils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException | IOException e) {
                // Nothing to do...
            }
        }
        return md5;
    }

    /**
     * Encodes with the platform default charset; null input gives null.
     */
    public static String md5(String input) {
        String md5 = null;
        if (input != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = input.getBytes();
                digest.update(bytes, 0, bytes.length);
                md5 = Md5Utils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                // Nothing to do...
            }
        }
        return md5;
    }
}
