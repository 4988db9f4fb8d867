package download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a target file: {@code with(context).url(u).target(f).download()}.
 * A synchronous download returns the file, or null when it failed; an asynchronous one runs on its
 * own thread and returns null.
 */
public class FileDownloader {
    private String url;
    private File target;
    private boolean overwrite;
    private boolean sync;

    public static FileDownloader with(Context context) {
        return new FileDownloader();
    }

    public FileDownloader url(String url) {
        this.url = url;
        return this;
    }

    public FileDownloader target(File target) {
        this.target = target;
        return this;
    }

    /** Without overwrite, a target file that already holds data is kept and handed back. */
    public FileDownloader overwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    public FileDownloader sync(boolean sync) {
        this.sync = sync;
        return this;
    }

    public File download() {
        if (!sync) {
            new Thread(this::fetch).start();
            return null;
        }
        return fetch();
    }

    private File fetch() {
        if (!overwrite && target.length() > 0) {
            return target;
        }
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return target;
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
