package app.image;

import android.content.Context;

import java.io.File;

import download.FileDownloader;

/**
 * Loads a picture into a file: {@code with(context).load(url).target(file).build()} returns the
 * file, or null when the download failed. With the cache on, a target that already holds the
 * picture is used as it is.
 */
public class ImageLoader {
    private final Context context;
    private String url;
    private File target;
    private boolean useCache;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader target(File target) {
        this.target = target;
        return this;
    }

    public ImageLoader useCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /** The picture is always kept on disk, in the target file. */
    public ImageLoader useDisk(boolean useDisk) {
        return this;
    }

    public File build() {
        return FileDownloader.with(context).url(url).target(target).overwrite(!useCache).sync(true).download();
    }
}
