/*
 * Extends the disk loader with a download used when neither cache file yields a bitmap. The
 * response is streamed into the temporary cache file, and the byte count is checked against the
 * reported content length. A complete file is then renamed to the finished "_F" name and decoded
 * from there. If the cache directory or file is unavailable it decodes straight from the network
 * stream instead, and a short download or any exception moves on to the next attempt.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpStreamResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkImageLoader extends DiskBitmapLoader {
    private static NetworkImageLoader networkInstance;

    private NetworkImageLoader() {
    }

    public static NetworkImageLoader getNetworkLoader() {
        if (networkInstance == null) {
            networkInstance = new NetworkImageLoader();
        }
        return networkInstance;
    }

    @Override
    public Bitmap loadImage(String url) {
        Bitmap bitmap = super.loadImage(url);
        if (bitmap != null) {
            return bitmap;
        }

        // Checked once, before the attempts; when false, every attempt decodes without caching.
        boolean isCacheDirAvailable = ensureCacheDir();
        int retryCount = 3;
        // The post-decrement test runs the body for retryCount 3, 2, 1 and 0, so up to four
        // attempts.
        while (retryCount-- >= 0) {
            bitmap = null;
            try {
                HttpRequest req = new HttpRequest(url);
                HttpStreamResponse resp = HttpConnectUtils.connectStream(req);
                if (resp != null && resp.isSuccess()) {
                    InputStream out4Bitmap = resp.inputStream;
                    long fileLen = resp.contentLength;
                    File file = null;
                    OutputStream out4Cache = null;
                    if (isCacheDirAvailable) {
                        String saveToDir = DiskBitmapLoader.getTempPath(url);
                        file = new File(saveToDir);
                        try {
                            // An existing file is overwritten; an existing directory must be
                            // deleted first, and only an empty one can be, otherwise this attempt
                            // skips caching.
                            if (!file.exists() || file.isFile() || file.delete()) {
                                out4Cache = new FileOutputStream(saveToDir);
                            }
                        } catch (IOException ioe) {
                            out4Cache = null;
                        }
                    }

                    if (out4Cache == null) {
                        // Nothing is written to disk on this path, so the next load of the URL
                        // downloads again.
                        bitmap = BitmapFactory.decodeStream(out4Bitmap);
                        out4Bitmap.close();
                        return bitmap;
                    }

                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int read;
                    try {
                        try {
                            do {
                                read = out4Bitmap.read(buffer);
                                if (read > 0) {
                                    total += read;
                                    out4Cache.write(buffer, 0, read);
                                }
                            } while (read != -1);
                        } finally {
                            out4Cache.close();
                        }
                    } finally {
                        out4Bitmap.close();
                    }

                    // Example: a reported length of 5000 with 4096 bytes written starts another
                    // attempt; a length of zero or less skips the check.
                    if (fileLen > 0L && total != fileLen) {
                        continue;
                    }

                    // Rename the file with its correct filename_F so we won't have to download it
                    // again in the future.
                    String saveToDir = DiskBitmapLoader.getCachePath(url);
                    // If the rename fails, null is returned at once without further attempts.
                    if (file.renameTo(new File(saveToDir))) {
                        bitmap = BitmapFactory.decodeFile(saveToDir);
                    }
                    return bitmap;
                }
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }
}
