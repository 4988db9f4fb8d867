/*
 * Compresses a string's bytes with DEFLATE, in the zlib-wrapped form that DeflaterOutputStream
 * writes by default.
 */
package com.bravovio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class DeflateUtils {

    /**
     * Null or empty input and an IOException all give null; getBytes uses the platform default
     * charset.
     */
    public static byte[] deflate(String str) {
        byte[] output = null;
        if (str != null && str.length() > 0) {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DeflaterOutputStream dos = new DeflaterOutputStream(os);

                dos.write(str.getBytes());
                // close finishes the deflater and writes the final compressed block into os;
                // reading os before that would give truncated data.
                dos.close();

                output = os.toByteArray();
            } catch (IOException e) {
                // Nothing to do...
            }
        }
        return output;
    }
}
