/*
 * Loads a URL's bitmap from the on-disk cache, where each URL maps to two files named by the MD5
 * of its path: a finished file with an "_F" suffix and an unsuffixed temporary download. loadImage
 * prefers the finished file. Only when a temporary file exists does it request the URL and compare
 * the reported content length with the file size, renaming a complete download to the finished
 * name. NetworkImageLoader writes its downloads to these same paths.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.storage.HashUtils;

import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpStreamResponse;

import java.io.File;

public class DiskBitmapLoader implements ImageTaskManager.BitmapLoader {
    private static DiskBitmapLoader instance;

    protected DiskBitmapLoader() {  }

    public static String getCachePath(String url) {
        StringBuilder sb = new StringBuilder(CachePaths.getCacheDir());
        String urlPart = url;
        int idx = url.indexOf('/', 8);
        if (idx >= 0) {
            urlPart = url.substring(idx + 1);
        }
        sb.append(HashUtils.md5(urlPart));
        sb.append("_F");
        return sb.toString();
    }

    protected static String getTempPath(String url) {
        StringBuilder sb = new StringBuilder(CachePaths.getCacheDir());
        String urlPart = url;
        int idx = url.indexOf('/', 8);
        if (idx >= 0) {
            urlPart = url.substring(idx + 1);
        }
        sb.append(HashUtils.md5(urlPart));
        return sb.toString();
    }

    public static DiskBitmapLoader getInstance() {
        if (instance == null) {
            instance = new DiskBitmapLoader();
        }
        return instance;
    }

    @Override
    public Bitmap loadImage(String url) {
        Bitmap bitmap = null;
        String oldLoc = DiskBitmapLoader.getCachePath(url);
        File oldFile = new File(oldLoc);
        if (oldFile.exists()) {
            bitmap = BitmapFactory.decodeFile(oldLoc);
            if (bitmap != null) {
                return bitmap;
            }
            // An undecodable finished file is deleted so a later network load can replace it.
            oldFile.delete();
            return null;
        }

        String saveLoc = DiskBitmapLoader.getTempPath(url);
        File saveFile = new File(saveLoc);
        if (!saveFile.exists()) {
            return null;
        }
        long saveFileLen = saveFile.length();

        HttpRequest req = new HttpRequest(url);
        HttpStreamResponse resp = HttpConnectUtils.connectStream(req);
        if (resp != null && resp.isSuccess() && resp.contentLength > 0L) {
            if (saveFileLen == resp.contentLength && saveFile.renameTo(oldFile)) {
                bitmap = BitmapFactory.decodeFile(oldLoc);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return null;
        }
        // When the request fails or reports no length, the temporary file is decoded as it stands.
        bitmap = BitmapFactory.decodeFile(saveLoc);
        return bitmap;
    }

    /**
     * NetworkImageLoader skips disk caching when this returns false.
     */
    protected boolean ensureCacheDir() {
        File file = new File(CachePaths.getCacheDir());
        if ((file.exists() && file.isDirectory()) || file.mkdirs()) {
            return true;
        } else {
            return false;
        }
    }

}
