/*
 * Compresses a string's bytes with DeflaterOutputStream, which produces zlib-format output, and
 * returns the result. It returns null for null or empty input and on an IOException.
 */
package app.storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public abstract class DeflateUtils {

    public static byte[] compress(String text) {
        byte[] compresse = null;
        if (text == null || text.length() <= 0) {
            return null;
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             DeflaterOutputStream gzip = new DeflaterOutputStream(out)) {
            // getBytes() uses the platform default charset.
            gzip.write(text.getBytes());
            // Closing the stream finishes the deflater and flushes its trailing bytes, so
            // toByteArray must come after this call.
            gzip.close();
            compresse = out.toByteArray();
        } catch (IOException e) {
        }
        return compresse;
    }

}
