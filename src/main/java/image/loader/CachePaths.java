/*
 * Resolves the image cache directory: both candidate paths are built once when the class loads,
 * each ending in a separator, and getCacheDir picks one on every call by asking AppEnvironment
 * whether internal storage is in use.
 */
package image.loader;

import app.auth.AppEnvironment;

import java.io.File;

public abstract class CachePaths {
    private static final String cacheFolder = "cache" + File.separatorChar;
    private static final String internalCacheDir;
    private static final String externalCacheDir;

    static {
        internalCacheDir = AppEnvironment.INSTANCE.getInternalStorageDir() + File.separator + cacheFolder;
        externalCacheDir = AppEnvironment.INSTANCE.getExternalStorageDir() + File.separator + cacheFolder;
    }

    /**
     * @return 缓存路径
     */
    public static String getCacheDir() {
        return AppEnvironment.INSTANCE.useInternalStorage() ? internalCacheDir : externalCacheDir;
    }

    public static String getCacheFolderName() {
        return "cache";
    }

}
