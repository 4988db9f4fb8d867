/*
 * Computes MD5 digests as uppercase hex strings, either for a string or for a file. md5File passes
 * the root to updateDigest, which walks a directory recursively and feeds every regular file into
 * one shared digest. A directory's hash is therefore the hash of all file contents joined in
 * listing order, with no file names included. Both public methods return null for null input, a
 * missing file, or a caught exception.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String rawText) {
        if (rawText == null) {
            return null;
        }
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on platforms with different defaults.
            byte[] bytes = rawText.getBytes();
            digest.update(bytes, 0, bytes.length);
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return result;
        }
        return result;
    }

    public static String md5File(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            updateDigest(digest, file);
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            return result;
        }
        return result;
    }

    private static void updateDigest(MessageDigest digest, File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, and such a directory then
            // adds nothing to the digest.
            if (files == null) {
                return;
            }
            // The result depends on the order in which listFiles returns entries, and the File API
            // does not specify that order.
            for (File f : files) {
                updateDigest(digest, f);
            }
        } else {
            byte[] bytes = new byte[1024];
            InputStream in = new FileInputStream(file);
            try {
                int size = 0;
                // read returns -1 at end of file, which ends the loop.
                while ((size = in.read(bytes)) > 0) {
                    digest.update(bytes, 0, size);
                }
            } finally {
                in.close();
            }
        }
    }

    private static String toHex(byte[] buff) {
        int size = buff.length;
        StringBuilder result = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            // Masking first turns the signed byte into 0 to 255. Example: byte -61 is 0xC3; 0xC3 &
            // 240 = 192, and 192 >>> 4 = 12 gives 'C', while 0xC3 & 15 = 3 gives '3', producing
            // "C3".
            result.append(HEX_DIGITS[(buff[i] & 240) >>> 4]);
            result.append(HEX_DIGITS[buff[i] & 15]);
        }
        return result.toString();
    }

}
